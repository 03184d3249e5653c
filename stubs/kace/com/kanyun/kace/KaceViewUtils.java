// Stand-in for the Kace runtime (com.kanyun.kace), written from the project's callers: uncached lookup.
package com.kanyun.kace;

import android.view.View;

public final class KaceViewUtils {
    private KaceViewUtils() {
    }

    public static <T extends View> T findViewById(View view, int id, Class<T> viewClass) {
        return viewClass.cast(view.findViewById(id));
    }
}
