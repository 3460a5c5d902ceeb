package com.syvalio.qd.ui.util;

import android.view.View;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.selrivex.devkit.util.UIUtil;

import java.util.List;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * The "nothing here" placeholder row of the lists. A list gets one EmptyEntity, and the screen's
 * SlimAdapter shows it with R.layout.item_empty (ids layout_empty, tv_empty) through
 * setItem.
 */
public class EmptyListFiller {

    /**
     * Appends the placeholder; the caller clears the list first when it replaces the content.
     * Every caller passes imgRes 0 (no picture) and a text; paddingTop is in px.
     */
    @SuppressWarnings("unchecked")
    public static void fill(List list, int imgRes, int paddingTop, int textRes) {
        list.add(new EmptyEntity(imgRes, paddingTop, textRes));
    }

    /**
     * Adds the default placeholder (no picture, 32 dp from the top, "empty_data") only when the list
     * has no rows.
     */
    public static void fillWhenEmpty(List list) {
        if (list.isEmpty()) {
            fill(list, 0, UIUtil.dip2Px(32), R.string.empty_data);
        }
    }

    public static void setItem(final EmptyEntity entity, IViewInjector injector) {
        injector.with(R.id.layout_empty, new IViewInjector.Action<View>() {
            @Override
            public void action(View view) {
                view.setPadding(view.getPaddingLeft(), entity.paddingTop, view.getPaddingRight(), view.getPaddingBottom());
            }
        });
        injector.text(R.id.tv_empty, entity.textResId);
    }
}
