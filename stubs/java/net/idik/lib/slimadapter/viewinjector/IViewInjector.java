/*
 * A small replacement of SlimAdapter (net.idik.lib.slimadapter) for this build, with only the members the app uses.
 */
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

/**
 * Sets up the views of one row by id. Every setter returns this injector, so calls chain. An id
 * that is not in the row gives null from findViewById, and the setters then fail on it.
 */
public interface IViewInjector {

    /** Work on a view of the row, typed as the caller needs. */
    interface Action<T extends View> {
        void action(T view);
    }

    /** The view with this id in the row, or null when the row has none. */
    <T extends View> T findViewById(int id);

    /** Text from a string resource. */
    IViewInjector text(int id, int res);

    IViewInjector text(int id, CharSequence charSequence);

    /** @param color a colour value (0xAARRGGBB), not a resource id */
    IViewInjector textColor(int id, int color);

    IViewInjector visible(int id);

    IViewInjector gone(int id);

    /** @param visibility View.VISIBLE, View.INVISIBLE or View.GONE */
    IViewInjector visibility(int id, int visibility);

    IViewInjector clicked(int id, View.OnClickListener listener);

    IViewInjector longClicked(int id, View.OnLongClickListener listener);

    /** Image from a drawable resource, on an ImageView. */
    IViewInjector image(int id, int res);

    /** Background from a drawable or colour resource. */
    IViewInjector background(int id, int res);

    <T extends View> IViewInjector with(int id, Action<T> action);
}
