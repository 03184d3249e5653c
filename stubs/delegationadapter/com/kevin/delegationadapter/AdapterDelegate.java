// Stand-in for the DelegationAdapter library (com.kevin.delegationadapter), written from the project's callers.
package com.kevin.delegationadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/** One kind of row: DelegationAdapter gives it the items for which isForViewType is true (by default, items of type T). */
public abstract class AdapterDelegate<T, VH extends RecyclerView.ViewHolder> {
    private Class<?> itemClass;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position, T item);

    public boolean isForViewType(Object item, int position) {
        if (itemClass == null) itemClass = resolveItemClass();
        return itemClass.isInstance(item);
    }

    // Follows the generic superclasses up to AdapterDelegate to find what T stands for.
    private Class<?> resolveItemClass() {
        Map<TypeVariable<?>, Type> vars = new HashMap<>();
        for (Class<?> c = getClass(); c != AdapterDelegate.class; c = c.getSuperclass()) {
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            Type s = c.getGenericSuperclass();
            if (s instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) s).getActualTypeArguments();
                TypeVariable<?>[] params = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < args.length; i++) next.put(params[i], vars.getOrDefault(args[i], args[i]));
            }
            vars = next;
        }
        Type t = vars.get(AdapterDelegate.class.getTypeParameters()[0]);
        if (t instanceof ParameterizedType) t = ((ParameterizedType) t).getRawType();
        return t instanceof Class ? (Class<?>) t : Object.class;
    }
}
