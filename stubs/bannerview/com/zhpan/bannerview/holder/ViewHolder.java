// Stand-in for BannerViewPager (com.zhpan.bannerview, 2.x API), written from the project's callers.
package com.zhpan.bannerview.holder;

import android.view.View;

/** Makes one banner page: the page is inflated from getLayoutId() and filled by onBind. */
public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
