// Stand-in for the Kace runtime (com.kanyun.kace), written from the project's callers: cached view lookup.
package com.kanyun.kace;

import android.view.View;

public interface AndroidExtensionsBase {
    <T extends View> T findViewByIdCached(AndroidExtensionsBase owner, int id, Class<T> viewClass);
}
