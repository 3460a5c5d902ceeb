/*
 * Base MVP fragment that subscribes to the event bus but handles no events, and passes presenter
 * errors straight to its superclass. Subclasses override doEvent to react to events.
 */
package com.syvalio.qd.ui.base;

import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.ui.BaseMvpFragment;
import com.selrivex.devkit.ui.BasePresenter;

public abstract class AppBaseMvpFragment<T extends BasePresenter> extends BaseMvpFragment<T> {

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
    }

    @Override
    public void doEvent(Event event) {
    }

}
