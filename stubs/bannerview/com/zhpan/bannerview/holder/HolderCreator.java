// Stand-in for BannerViewPager (com.zhpan.bannerview, 2.x API), written from the project's callers.
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder<?>> {
    VH createViewHolder();
}
