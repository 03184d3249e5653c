/*
 * Drives a search screen whose single RecyclerView, backed by a DelegationAdapter with keyword and
 * result delegates, shows search history, all lines, or keyword matches as the user types.
 * Submitting text saves it to history and asks SearchAllPresenter for results, which replace the
 * list under a header row. When that request finishes, an AMap POI search for the same text
 * appends a second header and the POI rows. EventBus events of type SearchKeyWordLibrary or
 * SearchAllResult, delivered on the main thread, open line details, a station page or transfer
 * plans, or start a new keyword search. Presenters and the EventBus subscription are bound in
 * onCreate and released in onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapsInitializer
import com.vellarex.customize.bus.http.bean.SearchAllResult
import com.vellarex.customize.bus.http.bean.SearchAllSeq
import com.vellarex.customize.bus.http.bean.SearchLineReq
import com.vellarex.customize.bus.http.bean.SearchStation
import com.vellarex.customize.bus.http.presenter.real.SearchAllPresenter
import com.vellarex.customize.bus.http.presenter.real.SearchLinePresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.poi.PoiSearchPresenter
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.KeyWordDao
import com.vellarex.ibd.smart.model.custom.bus.dao.SearchHistoryDao
import com.vellarex.ibd.smart.model.custom.bus.dao.SearchKeyWordLibrary
import com.vellarex.ibd.smart.model.custom.bus.modular.home.trip.openLineDetailsPage
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchFragment : BaseFragment(), BaseCallback, PoiSearchPresenter.PoiSearchCallback {
    private val searchAllPresenter = SearchAllPresenter()
    private val searchLinePresenter = SearchLinePresenter()
    /**
     * Holds mixed item types (keyword rows, history rows, SearchAllResult rows). Each setDataItems
     * call replaces the whole list, while addDataItems appends to it.
     */
    val delegationAdapter = DelegationAdapter()
    private val poiSearchPresenter = PoiSearchPresenter()
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_activity_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate until onDestroy, so both @Subscribe handlers below
        // can run at any point in that span.
        EventBus.getDefault().register(this)
        searchLinePresenter.bindView(this)
        searchLinePresenter.observe(this) {
            // Code 0 is treated as success; any other code only shows the server message.
            if (it.code == 0)
                openLineDetailsPage(requireContext(), it.data)
            else
                showLongToast(it.message)
        }
        searchAllPresenter.bindView(this)
        searchAllPresenter.observe(this) {
            if (it.code == 0) {
                // A searchType "0" header row replaces whatever was shown (history or keyword
                // matches), and the results are appended after it.
                delegationAdapter.setDataItems(arrayListOf(SearchAllResult("0", null, null, null, "搜索结果")))
                delegationAdapter.addDataItems(it.data.toMutableList())
            } else {
                showLongToast(it.message)
            }
        }
        poiSearchPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchAllPresenter.unBindView()
        searchLinePresenter.unBindView()
        poiSearchPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView).layoutManager =
            LinearLayoutManager(context)
        delegationAdapter.addDelegate(KeyWordAdapter())
        delegationAdapter.addDelegate(SearchAdapter())
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView).adapter = delegationAdapter
        // arg1 selects the starting mode: 0 or missing means history, and any other value means
        // all lines. The text watcher reads it again to choose what to reload when the field is
        // cleared.
        val type = requireArguments().getInt("arg1", 0)
        if (type == 0) {
            showHistory()
        } else {
            showAllLines()
        }
        
        // 加载广告
        AdRepository.loadAd(requireContext(), AdPosition.SEARCH.value, { adResult ->
            when (adResult) {
                is AdRepository.AdResult.ResIdResult -> {
                    // 不处理
                }
                is AdRepository.AdResult.FragmentResult -> {
                    // 添加广告 Fragment 到容器
                    onAddChildFragment(R.id.vp_information, adResult.fragment)
                }
            }
        })
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.tv_btn_main_search_cancel).setOnClickListener { finishThis() }
        requireView().findViewById<TextView>(R.id.tv_btn_main_search).setOnClickListener { search() }
        requireView().findViewById<EditText>(R.id.tv_btn_main_near_search)
            .setOnEditorActionListener { _, actionId, event ->
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && event?.action != KeyEvent.ACTION_UP) {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden before searching so the results list is not covered.
                    imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 2)
                    search()
                    true
                } else {
                    false
                }
            }
        // After confirmation, stored history is cleared and showHistory reloads it, so the list
        // and the clear button match the store again.
        requireView().findViewById<TextView>(R.id.tv_clear_history).setOnClickListener {
            AlertDialog.Builder(requireContext()).setMessage("是否清除记录?")
                .setPositiveButton("清除") { _, _ ->
                    SearchHistoryDao.clearHistory()
                    showHistory()
                }.setNegativeButton("取消", null).show()
        }
        requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(content: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The clear button hides on every edit. Only showHistory turns it back on, and
                // only when stored history is non-empty.
                requireView().findViewById<TextView>(R.id.tv_clear_history).visibility = View.GONE
                // When the text is emptied, history mode reloads history. All-lines mode reloads
                // every line.
                if (content == null || content.isEmpty()) {
                    if (requireArguments().getInt("arg1", 0) == 0)
                        showHistory()
                    else
                        showAllLines()
                    return
                }
                // Each non-empty edit runs a lookup, and its callback replaces the list with the
                // matching keyword rows.
                KeyWordDao.getLike(content.toString(), object : KeyWordDao.SearchLikeCallback {
                    override fun callback(src: List<SearchKeyWordLibrary>) {
                        delegationAdapter.setDataItems(src.toMutableList())
                    }
                })
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
    }

    private fun search() {
        // Empty input shows a toast and returns before anything is saved or requested.
        if (requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).text == null || requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).text.isEmpty()) {
            showLongToast("请输入关键字")
            return
        }
        // Type "10" marks a typed keyword. If it is later delivered to onKeyWordEvent, it falls
        // into the else branch and reruns this search. The key, businessType and lineType fields
        // are blank because typed text has none.
        val keyWord = SearchKeyWordLibrary().apply {
            key = ""
            name = requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).text.toString()
            type = "10"
            businessType = ""
            lineType = ""
        }
        SearchHistoryDao.savePoiHistory(keyWord)
        searchAllPresenter.get(SearchAllSeq(requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).text.toString()))
    }

    private fun showHistory() {
        try {
            // If reading history throws, the trace is printed and the list keeps its current
            // items.
            val list = SearchHistoryDao.getHistory()
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_clear_history).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_clear_history).visibility = View.VISIBLE
            }
            delegationAdapter.setDataItems(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAllLines() {
        val searchLikeCallback = object :KeyWordDao.SearchLikeCallback{
            override fun callback(src: List<SearchKeyWordLibrary>) {
                // An empty result leaves the current list and button untouched.
                if (src.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_clear_history).visibility = View.GONE
                    delegationAdapter.setDataItems(src.toMutableList())
                }
            }
        }

        KeyWordDao.getSearchAllLine(searchLikeCallback)
    }

    override fun onRequestFinish(presenter: Any?) {
        if (presenter is SearchAllPresenter) {
            // The AMap SDK requires privacy display and consent to be set before its search
            // services run, so both flags are updated right before the POI query.
            MapsInitializer.updatePrivacyShow(context, true, true)
            MapsInitializer.updatePrivacyAgree(context, true)
            // The query uses the field's text when the request finishes, which can differ from the
            // text that was sent if the user kept typing.
            poiSearchPresenter.searchPoi(
                requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).text.toString(),
                10
            )
        }
    }

    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) {
        // Each POI is wrapped as searchType "3" under its own header row, so onSearchResultEvent
        // routes it to transfer planning. The rows are appended after the line and station
        // results.
        val allData = arrayListOf<SearchAllResult>(
            SearchAllResult("0", null, null, null, "相关热点")
        )
        result.map { SearchAllResult("3", poi = it) }.forEach { allData.add(it) }
        delegationAdapter.addDataItems(allData)
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    /**
     * A failure reported by any bound presenter is shown as a toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyWordEvent(event: SearchKeyWordLibrary) {
        // Type "0" fetches line details through searchLinePresenter, whose observer opens the
        // page. Type "1" opens the station page directly. Any other type, such as the "10" that
        // search() saves, fills the field and reruns the combined search.
        when (event.type) {
            "0" -> //线路
                searchLinePresenter.get(SearchLineReq(event.businessType, event.key, event.lineType))
            "1" -> //站台
                openMapStationFragment(SearchStation(event.name, event.lat, event.lng, event.key))
            else -> {//关键字查找
                requireView().findViewById<EditText>(R.id.tv_btn_main_near_search).setText(event.name)
                searchAllPresenter.get(SearchAllSeq(event.name))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchResultEvent(event: SearchAllResult) {
        // Header rows use "0" and fall into the empty else branch. For "1" to "3", the `!!` relies
        // on the field that matches the type being set, as onPoiSearched does for poi.
        when (event.searchType) {
            "1" -> { //公交线路
                openLineDetailsPage(requireContext(), event.line!!)
            }
            "2" -> {//站点
                openMapStationFragment(event.station!!)
            }
            "3" -> {//POI搜索结果
                openTransferLines(event.poi!!)
            }
            else -> {}
        }
    }

    /**
     * The station is serialized to JSON under "object", with srcType 1, for StationFragment to
     * read. The double-click guard returns without opening anything, after the bundle is already
     * built.
     */
    private fun openMapStationFragment(bean: SearchStation) {
        val bundle = Bundle().apply {
            putString("object", Gson().toJson(bean))
            putInt("srcType", 1)
        }
        val context = requireContext()
        if (BtnClickUtils.isFastDoubleClick()) return
        openFragment(context, StationFragment::class.java.name, bean.stationName, bundle)
    }

    private fun openTransferLines(endPoi: PoiInfo) {
        // The start point is the cached user location and the end point is the tapped POI. Both
        // are passed as JSON strings under "start" and "end".
        val startStr = CustomBusApplication.gson.toJson(UserLocationCache.getLocationPoiInfo())
        val endStr = CustomBusApplication.gson.toJson(endPoi)

        val bundle = Bundle()
        bundle.putString("start", startStr)
        bundle.putString("end", endStr)
        val context = this.requireContext()
        if (BtnClickUtils.isFastDoubleClick()) return
        openFragment(context, PlanManagerFragment::class.java.name, "线路详情", bundle)
    }
}
