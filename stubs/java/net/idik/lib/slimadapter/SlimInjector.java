/*
 * A small replacement of SlimAdapter (net.idik.lib.slimadapter) for this build, with only the members the app uses.
 */
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Binds one data item of type T to its row. SlimAdapter reads T from the implementing class's
 * declaration (e.g. an anonymous {@code new SlimInjector<ToMsg>() {...}}) to pick the row layout,
 * so T must be written out there, not left to a lambda.
 */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
