/*
 * A base page fragment: onCreateView wraps the view from initRootView in a FrameLayout, with a
 * full-size status TextView stacked above it. onViewCreated then calls initChildView and after it
 * initListener. The show*Status methods switch that overlay's text, visibility and tap action,
 * sending retries to a UiStatusListener and taps on the not-logged-in text to the login page. A
 * main-thread Handler behind post and postDelayed, and a single blocking AlertDialog, are both
 * cleared in onDestroyView.
 */
package com.vellarex.ibd.base.model.base;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.kanyun.kace.AndroidExtensionsBase;
import com.kanyun.kace.AndroidExtensionsImpl;
import com.vellarex.ibd.base.model.cache.UserLoginCache;

/**
 * Base of every page: builds the page from initRootView inside a frame that can cover it with a
 * loading, empty, error or not-logged-in status, then calls initChildView and initListener.
 */
public abstract class BaseFragment extends Fragment implements AndroidExtensionsBase {
    /**
     * Codes passed to showStatus; of these only STATUS_ERROR ever reaches the UiStatusListener.
     */
    public static final int STATUS_CONTENT = 0, STATUS_LOADING = 1, STATUS_EMPTY = 2, STATUS_ERROR = 3, STATUS_NOT_LOGIN = 4;

    /**
     * findViewByIdCached is handed to this helper.
     */
    private final AndroidExtensionsImpl extensions = new AndroidExtensionsImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String tabName = "";
    /**
     * Receives STATUS_ERROR when the empty or error overlay is tapped; while it is null those taps
     * do nothing.
     */
    private UiStatusListener uiStatusListener;
    /**
     * Null until onCreateView runs, so status calls made earlier are ignored.
     */
    private TextView statusView;
    /**
     * The one dialog currently shown by buildDialog, or null.
     */
    private AlertDialog dialog;

    public abstract View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void initChildView() {
    }

    /**
     * Forwards to the no-argument version, so a subclass can override either one.
     */
    public void initChildView(Bundle savedInstanceState) {
        initChildView();
    }

    public void initListener() {
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = initRootView(inflater, container, savedInstanceState);
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The content is added first and the status view second, so the opaque white status view
        // covers the content whenever it is visible.
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = new TextView(inflater.getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundColor(0xFFFFFFFF);
        statusView.setTextColor(0xFF333333);
        statusView.setVisibility(View.GONE);
        root.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so initChildView can look up child views and initListener
        // can attach to them.
        initChildView(savedInstanceState);
        initListener();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so nothing posted through post
        // or postDelayed runs once the view is gone.
        handler.removeCallbacksAndMessages(null);
        closedDialog();
        super.onDestroyView();
    }

    @Override
    public <T extends View> T findViewByIdCached(AndroidExtensionsBase owner, int id, Class<T> viewClass) {
        return extensions.findViewByIdCached(owner, id, viewClass);
    }

    public void setUiStatusListener(UiStatusListener listener) {
        uiStatusListener = listener;
    }

    /**
     * Example: showPageEmptyStatus sets its text, shows the overlay and makes a tap report
     * STATUS_ERROR. showPageLoadingStatus shows the overlay with no tap action, and
     * showPageContentStatus hides it.
     */
    private void showStatus(int status, String text) {
        if (statusView == null) return;
        statusView.setText(text);
        statusView.setVisibility(status == STATUS_CONTENT ? View.GONE : View.VISIBLE);
        statusView.setOnClickListener(status == STATUS_CONTENT || status == STATUS_LOADING ? null : v -> {
            if (status == STATUS_NOT_LOGIN) UserLoginCache.openLogin(getContext());
            else if (uiStatusListener != null) uiStatusListener.onUiStatusListener(STATUS_ERROR);
        });
    }

    public void showPageContentStatus() {
        showStatus(STATUS_CONTENT, "");
    }

    public void showPageLoadingStatus() {
        showStatus(STATUS_LOADING, "加载中...");
    }

    public void showPageEmptyStatus() {
        showStatus(STATUS_EMPTY, "暂无数据");
    }

    public void showPageErrorStatus() {
        showStatus(STATUS_ERROR, "加载失败，点击重试");
    }

    public void showPageNotLoginStatus() {
        showStatus(STATUS_NOT_LOGIN, "您还未登录，点击登录");
    }

    public void showLongToast(String msg) {
        if (getContext() != null) Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        if (getContext() != null) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The page's arguments, a new empty Bundle when it has none. */
    public Bundle getBundle() {
        // Without arguments a fresh Bundle is returned on each call, so values put into it are not
        // kept.
        return getArguments() == null ? new Bundle() : getArguments();
    }

    public void finishThis() {
        if (getActivity() != null) getActivity().finish();
    }

    public void buildDialog() {
        // Does nothing while a dialog is showing, so at most one is up at a time; the user cannot
        // cancel it, so closedDialog must dismiss it.
        if (getContext() == null || (dialog != null && dialog.isShowing())) return;
        dialog = new AlertDialog.Builder(getContext()).setMessage("加载中...").setCancelable(false).show();
    }

    public void buildDialog(String title, String msg) {
        if (getContext() == null || (dialog != null && dialog.isShowing())) return;
        dialog = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(msg).setCancelable(false).show();
    }

    public void closedDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    public void onAddChildFragment(int id, Fragment fragment) {
        if (fragment == null) return;
        // A null fragment is ignored; commitAllowingStateLoss lets the replace go through after
        // state is saved, at the cost of losing it on restore.
        getChildFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void requestLocationPermission() {
        // The result comes back to onRequestPermissionsResult with request code 1.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }
}
