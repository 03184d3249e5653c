/*
 * Keeps lines and stations in one SQLite table and answers queries through callbacks on the main
 * thread. Until refreshed is set, a query runs on an IO coroutine. Under the mutex it downloads
 * the library, replaces the table in one transaction, and then reads. After that, queries read on
 * the calling thread and post the result. When the application context returned differs from the
 * one the helper was built with, a new helper is opened and refreshed is cleared, so the next
 * query refreshes. A failed download leaves refreshed false: the stored rows serve, and the next
 * query tries again.
 */
package com.vellarex.ibd.smart.model.custom.bus.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The keyword library in SQLite, refreshed from the backend once per app run (the stored copy serves if that fails). */
object KeyWordLibraryDb {
    /**
     * onCreate builds the table from this list, and find reads columns by index in this order.
     */
    private val columns = arrayOf("code", "name", "type", "businessType", "lineType", "lat", "lng")
    /**
     * SupervisorJob keeps one failed query coroutine from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises refreshes: a query that waits here finds refreshed set and skips the download.
     */
    private val lock = Mutex()
    private var helper: Helper? = null
    private var owner: Context? = null
    /**
     * Volatile, so a value written on an IO thread is seen by the check in query on another
     * thread.
     */
    @Volatile
    private var refreshed = false

    private class Helper(context: Context) : SQLiteOpenHelper(context, "keyword_library.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) =
            db.execSQL("CREATE TABLE keyword (${columns.joinToString { "$it TEXT NOT NULL DEFAULT ''" }})")

        /**
         * The schema is version 1, so there is nothing to migrate.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** The database of the running app; a new app (a new run) refreshes the library again. */
    @Synchronized
    private fun helper(): Helper {
        val context = CustomBusApplication.getContext()
        // Compares by reference: only a different context object counts as a new run.
        if (owner !== context) {
            helper = Helper(context)
            owner = context
            refreshed = false
        }
        return helper!!
    }

    fun query(where: String, args: Array<String>, callback: KeyWordDao.SearchLikeCallback) {
        // Once stored, the small table is read at once: its answer comes before the answer to a request sent after it, as on a phone.
        if (refreshed && owner === CustomBusApplication.getContext()) {
            val list = find(where, args)
            // Posted even though the data is ready, so the callback always runs on the main thread
            // and after query returns.
            Handler(Looper.getMainLooper()).post { callback.callback(list) }
            return
        }
        scope.launch {
            // refreshed is checked again inside the lock, so two first queries download only once.
            lock.withLock { if (!refreshed) refresh(helper()) }
            val list = find(where, args)
            withContext(Dispatchers.Main) { callback.callback(list) }
        }
    }

    /** Reads the stored library only (no refresh). */
    fun find(where: String, args: Array<String>): MutableList<SearchKeyWordLibrary> =
        helper().readableDatabase.query("keyword", columns, where, args, null, null, "type, name").use { c ->
            MutableList(c.count) {
                // MutableList calls the lambda once per index, in order, so each element advances
                // the cursor by one row. Rows come sorted by type, then name, so lines ("0") come
                // before stations ("1").
                c.moveToNext()
                SearchKeyWordLibrary(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6))
            }
        }

    private suspend fun refresh(helper: Helper) {
        val result = safeRequest { getRealTimeBusService().keyWordLibrary() }
        val list = result.data
        // A failed request, a non-zero code or missing data leaves the table as it is, with
        // refreshed still false.
        if (result.code != 0 || list == null) return
        helper.writableDatabase.run {
            // The delete and the inserts form one transaction. If anything throws, endTransaction
            // runs without success and the old rows stay.
            beginTransaction()
            try {
                delete("keyword", null, null)
                list.forEach {
                    insert("keyword", null, ContentValues().apply {
                        // The item's key is stored in the code column, which find reads back as
                        // SearchKeyWordLibrary.key.
                        put("code", it.key); put("name", it.name); put("type", it.type); put("businessType", it.businessType)
                        put("lineType", it.lineType); put("lat", it.lat); put("lng", it.lng)
                    })
                }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        // Set only after the transaction has ended.
        refreshed = true
    }
}
