/*
 * Wraps one RecyclerView in a pull-to-refresh layout and turns two gestures into page requests to
 * the listener: a pull-down asks for page 1, and a downward scroll that hits the bottom asks for
 * pageNumber + 1. The caller brackets its loading with openLoadStatus and cancelLoadStatus. The
 * loading flag they set and clear is what stops the scroll listener from asking again while a page
 * is in flight. Answers come back through setNewData or setAddData, and only a non-empty appended
 * page moves pageNumber forward.
 */
package com.vellarex.ibd.base.model.weidget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vellarex.ibd.base.model.adapter.RecyclerViewOnItemClickListener
import com.vellarex.ibd.base.model.adapter.abstractdapter.BaseAsyncListDifferAdapter

/**
 * A paged list: pulling down asks the listener for page 1 (loadStatus 1, the answer replaces the list with
 * setNewData), scrolling to the end asks for the next page (loadStatus 2, appended with setAddData) until a
 * page comes back empty.
 */
class RefreshRecyclerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {
    private val recyclerView = RecyclerView(context)
    private var adapter: BaseAsyncListDifferAdapter<T>? = null
    private var listener: RecyclerViewRefreshListener? = null
    /**
     * The last page whose data was accepted: 1 after setNewData, raised by setAddData only when
     * its list is non-empty.
     */
    private var pageNumber = 1
    /**
     * The page of the latest request, held until setAddData accepts it, so an empty answer leaves
     * pageNumber where it was.
     */
    private var requestedPage = 1
    /**
     * Goes false on an empty or null page and blocks end-of-list requests until setNewData
     * receives a non-empty list.
     */
    private var hasMore = true
    private var loading = false
    var loadStatus = 1

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnRefreshListener { request(1, 1) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Example: with pageNumber 3, reaching the bottom while scrolling down calls
                // request(2, 4).
                if (dy > 0 && hasMore && !loading && !rv.canScrollVertically(1)) request(2, pageNumber + 1)
            }
        })
    }

    private fun request(status: Int, page: Int) {
        // With no listener, the spinner that a pull has just started is switched off, so it does
        // not keep spinning.
        if (listener == null) {
            isRefreshing = false
            return
        }
        // Both values are stored before the listener runs, because a listener that answers at once
        // calls setAddData, and setAddData reads requestedPage.
        loadStatus = status
        requestedPage = page
        listener!!.refreshRecycler(status, page)
    }

    fun setRefreshListener(listener: RecyclerViewRefreshListener) {
        this.listener = listener
    }

    fun setRecyclerView(layoutManager: RecyclerView.LayoutManager, adapter: BaseAsyncListDifferAdapter<T>) {
        this.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun setOnItemTouchListener(listener: RecyclerViewOnItemClickListener) = recyclerView.addOnItemTouchListener(listener)

    fun openLoadStatus() {
        loading = true
        // Only a reload (loadStatus 1) shows the top spinner. A next-page load just sets loading.
        isRefreshing = loadStatus == 1
    }

    fun cancelLoadStatus() {
        loading = false
        isRefreshing = false
    }

    fun setNewData(list: List<T>?) {
        pageNumber = 1
        hasMore = !list.isNullOrEmpty()
        adapter?.submitList(list)
    }

    fun setAddData(list: List<T>?) {
        if (list.isNullOrEmpty()) {
            hasMore = false
            return
        }
        // Example: pageNumber 2, request for page 3, non-empty answer: pageNumber becomes 3.
        pageNumber = requestedPage
        // Builds a new list of the current items followed by the new ones instead of changing
        // currentList in place.
        adapter?.submitList(adapter!!.currentList + list)
    }

    fun getData(): List<T>? = adapter?.currentList
}
