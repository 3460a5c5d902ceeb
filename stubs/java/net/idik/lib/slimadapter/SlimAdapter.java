/*
 * A small replacement of SlimAdapter (net.idik.lib.slimadapter) for this build, with only the members the app uses.
 */
package net.idik.lib.slimadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are chosen by the class of each data item: register maps a
 * data class to a row layout and the injector that binds it. The list given to updateData is kept
 * as it is (not copied), so callers may change it and then call the notify methods.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    private final List<Class<?>> mDataTypes = new ArrayList<>();
    private final List<Integer> mLayouts = new ArrayList<>();
    private final List<SlimInjector<Object>> mInjectors = new ArrayList<>();
    private List<?> mData;

    protected SlimAdapter() {
    }

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Rows whose item is of the injector's data type (or a subtype) use layoutRes and are bound by
     * injector. A later registration of the same type replaces the earlier one.
     */
    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        Class<?> type = dataTypeOf(injector);
        int index = mDataTypes.indexOf(type);
        if (index >= 0) {
            mLayouts.set(index, layoutRes);
            mInjectors.set(index, (SlimInjector<Object>) injector);
        } else {
            mDataTypes.add(type);
            mLayouts.add(layoutRes);
            mInjectors.add((SlimInjector<Object>) injector);
        }
        return this;
    }

    public SlimAdapter attachTo(RecyclerView... recyclerViews) {
        for (RecyclerView recyclerView : recyclerViews) {
            recyclerView.setAdapter(this);
        }
        return this;
    }

    /**
     * Shows data (kept by reference) and redraws every row.
     */
    public SlimAdapter updateData(List<?> data) {
        mData = data;
        notifyDataSetChanged();
        return this;
    }

    public List<?> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The view type is the index of the registration for the item's class: the exact class first,
     * else the first registered supertype.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        if (item == null) {
            throw new IllegalStateException("SlimAdapter: null item at position " + position);
        }
        int index = mDataTypes.indexOf(item.getClass());
        if (index < 0) {
            for (int i = 0; i < mDataTypes.size(); i++) {
                if (mDataTypes.get(i).isInstance(item)) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            throw new IllegalStateException("SlimAdapter: no layout registered for " + item.getClass().getName());
        }
        return index;
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayouts.get(viewType), parent, false);
        return new SlimViewHolder(itemView, mInjectors.get(viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    /**
     * Reads T of SlimInjector&lt;T&gt; from the injector's class or its superclasses. A
     * parameterised T (e.g. List&lt;String&gt;) counts as its raw class.
     */
    private static Class<?> dataTypeOf(SlimInjector<?> injector) {
        for (Class<?> c = injector.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> supers = new ArrayList<>();
            for (Type t : c.getGenericInterfaces()) {
                supers.add(t);
            }
            supers.add(c.getGenericSuperclass());
            for (Type t : supers) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    if (p.getRawType() instanceof Class && SlimInjector.class.isAssignableFrom((Class<?>) p.getRawType())) {
                        Type arg = p.getActualTypeArguments()[0];
                        if (arg instanceof Class) {
                            return (Class<?>) arg;
                        }
                        if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                            return (Class<?>) ((ParameterizedType) arg).getRawType();
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("SlimAdapter: can't read the data type of " + injector.getClass().getName()
                + "; declare it as new SlimInjector<Type>() {...}");
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {
        private final SlimInjector<Object> mInjector;
        private final IViewInjector mViewInjector;

        SlimViewHolder(View itemView, SlimInjector<Object> injector) {
            super(itemView);
            mInjector = injector;
            mViewInjector = new DefaultViewInjector(itemView);
        }

        void bind(Object data) {
            mInjector.onInject(data, mViewInjector);
        }
    }
}
