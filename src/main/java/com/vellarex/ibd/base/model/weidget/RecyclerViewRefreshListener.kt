package com.vellarex.ibd.base.model.weidget

/** Asked by RefreshRecyclerView for a page: status 1 reloads from page 1, 2 loads the next page. */
interface RecyclerViewRefreshListener {
    fun refreshRecycler(status: Int, pageNumber: Int)
}
