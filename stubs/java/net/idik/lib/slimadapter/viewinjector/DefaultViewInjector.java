/*
 * A small replacement of SlimAdapter (net.idik.lib.slimadapter) for this build, with only the members the app uses.
 */
package net.idik.lib.slimadapter.viewinjector;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The injector of one row view. Looked-up views are kept, so each id is searched once per row.
 */
public class DefaultViewInjector implements IViewInjector {

    private final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public DefaultViewInjector(View itemView) {
        mItemView = itemView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return (T) view;
    }

    @Override
    public IViewInjector text(int id, int res) {
        TextView view = findViewById(id);
        view.setText(res);
        return this;
    }

    @Override
    public IViewInjector text(int id, CharSequence charSequence) {
        TextView view = findViewById(id);
        view.setText(charSequence);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        TextView view = findViewById(id);
        view.setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }

    @Override
    public IViewInjector longClicked(int id, View.OnLongClickListener listener) {
        findViewById(id).setOnLongClickListener(listener);
        return this;
    }

    @Override
    public IViewInjector image(int id, int res) {
        ImageView view = findViewById(id);
        view.setImageResource(res);
        return this;
    }

    @Override
    public IViewInjector background(int id, int res) {
        findViewById(id).setBackgroundResource(res);
        return this;
    }

    @Override
    public <T extends View> IViewInjector with(int id, Action<T> action) {
        T view = findViewById(id);
        action.action(view);
        return this;
    }
}
