package com.vellarex.ibd.base.model.base;

/** Told when the user taps a page status view; 3 asks for a retry. */
public interface UiStatusListener {
    void onUiStatusListener(int uiStatus);
}
