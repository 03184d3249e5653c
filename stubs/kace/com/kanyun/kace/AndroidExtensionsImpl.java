// Stand-in for the Kace runtime (com.kanyun.kace), written from the project's callers: caches each
// looked-up view by id for as long as the owner's root view stays the same.
package com.kanyun.kace;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

public class AndroidExtensionsImpl implements AndroidExtensions {
    private final SparseArray<View> cache = new SparseArray<>();
    private View cachedRoot;

    @Override
    public <T extends View> T findViewByIdCached(AndroidExtensionsBase owner, int id, Class<T> viewClass) {
        View root = rootOf(owner);
        if (root != cachedRoot) {
            cache.clear();
            cachedRoot = root;
        }
        View view = cache.get(id);
        if (view == null && root != null) {
            view = root.findViewById(id);
            if (view != null) cache.put(id, view);
        }
        return viewClass.cast(view);
    }

    static View rootOf(Object owner) {
        if (owner instanceof Activity) return ((Activity) owner).getWindow().getDecorView();
        if (owner instanceof Fragment) return ((Fragment) owner).getView();
        if (owner instanceof Dialog) return ((Dialog) owner).getWindow() == null ? null : ((Dialog) owner).getWindow().getDecorView();
        if (owner instanceof View) return (View) owner;
        return null;
    }
}
