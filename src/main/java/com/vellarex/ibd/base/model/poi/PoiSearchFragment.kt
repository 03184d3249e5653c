/*
 * A place picker: typing runs a search through the presenter, and an empty box shows the stored
 * history instead. Choosing a history or result item, the current-location row or a saved home or
 * company shortcut posts a SearchPoiEvent carrying posMode and the chosen place. The fragment is
 * registered on EventBus from onCreate to onDestroy, and its own subscriber closes it on any
 * SearchPoiEvent, so a nested instance opened to set a shortcut and the instance that opened it
 * both close after one pick. The arguments bundle sets posMode, whether the shortcut group is
 * shown, and whether a pick is also saved as a shortcut.
 */
package com.vellarex.ibd.base.model.poi

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapsInitializer
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.bean.QuickAddress
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.poi.dao.PoiDao
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.google.android.material.button.MaterialButton
import com.kevin.delegationadapter.DelegationAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 地点搜索fragment
 */
class PoiSearchFragment : BaseMvpFragment<PoiSearchPresenter.PoiSearchCallback, PoiSearchPresenter>(),
    PoiSearchPresenter.PoiSearchCallback {

    override fun getTabName(): String = "Poi热点检索"

    //模式 出发地 还是目的地
    private var posMode: Int = 0

    /**
     * History and search results share this one adapter. Each setDataItems call replaces the whole
     * list, so whichever source wrote last is what is shown.
     */
    private val delegationAdapter by lazy { DelegationAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering for the fragment's whole life means it also receives the events it posts
        // itself, which is how item picks close it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.base_fragment_search_line, container, false)


    @SuppressLint("SetTextI18n")
    override fun initChildView() {
        // With no arguments or no key this is 0, which the map button treats as a start point; any
        // other value gets the destination title.
        posMode = arguments?.getInt("posMode", 0) ?: 0
        // isShowHome defaults to true, so the shortcut group is skipped only when a caller passes
        // false, as setAddress does for the nested picker.
        if (arguments?.getBoolean("isShowHome", true) == true) {
            requireView().findViewById<Group>(R.id.group_search).visibility = View.VISIBLE
            val quickAddress = UserLoginCache.getQuickAddress("quick_address_home")
            // A missing shortcut shows the "去设置" prompt instead of a name.
            requireView().findViewById<TextView>(R.id.tv_home_address).text = quickAddress?.name ?: "去设置"
            val quickCompanyAddress = UserLoginCache.getQuickAddress("quick_address_company")
            requireView().findViewById<TextView>(R.id.tv_home_company).text = quickCompanyAddress?.name ?: "去设置"
        }
        val delegate = PoiHistoryDelegate().apply {
            // The list is reloaded from PoiDao after a delete, which replaces any search results
            // on screen with history.
            itemCancelCallback = {
                //移除
                PoiDao.deleteItem(it)
                showHistory()
            }
            // A tapped item is saved to history before it is posted, whether it came from history
            // or from search results.
            setOnItemClick { entity, _ ->
                PoiDao.savePoiHistory(entity)
                // 103 saves the pick as the home shortcut and 104 as the company shortcut; 0 (the
                // default) or any other code saves nothing.
                val addressCode = arguments?.getInt("addressCode", 0) ?: 0
                when (addressCode) {
                    103 -> UserLoginCache.setQuickAddress(
                        QuickAddress("", entity.name, entity.lat, entity.lng),
                        "quick_address_home"
                    )
                    104 -> UserLoginCache.setQuickAddress(
                        QuickAddress("", entity.name, entity.lat, entity.lng),
                        "quick_address_company"
                    )
                }
                // No explicit finish is needed here: this post reaches searchLineResult on this
                // same fragment, which calls finishThis.
                EventBus.getDefault().post(SearchPoiEvent(posMode, entity))
            }
        }
        requireView().findViewById<RecyclerView>(R.id.fg_route_search_poi_recycler).layoutManager =
            LinearLayoutManager(requireContext())
        delegationAdapter.addDelegate(delegate)
        requireView().findViewById<RecyclerView>(R.id.fg_route_search_poi_recycler).adapter =
            delegationAdapter
        showHistory()
    }

    override fun initListener() {
        requireView().findViewById<EditText>(R.id.fg_route_search_point_edt).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Every change triggers a search while text remains, and clearing the box brings
                // history back; a null sequence does nothing.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.apply {
                        if (isNotEmpty()) {
                            // The AMap SDK expects the privacy notice and consent flags to be set
                            // before its services are used, so they are set before every search
                            // call.
                            MapsInitializer.updatePrivacyShow(context, true, true)
                            MapsInitializer.updatePrivacyAgree(context, true)
                            // Results arrive later through onPoiSearched or onFail.
                            presenter.searchPoi(s.toString())
                        } else {
                            showHistory()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        // Uses the cached location; if none is cached the tap does nothing.
        requireView().findViewById<RelativeLayout>(R.id.fg_route_search_point_current_view)
            .setOnClickListener {
                //系统第一次开启 定位是当前位置
                val locationPoiInfo = UserLocationCache.getLocationPoiInfo() ?: return@setOnClickListener

                val addressCode = arguments?.getInt("addressCode", 0) ?: 0
                when (addressCode) {
                    103 -> UserLoginCache.setQuickAddress(
                        QuickAddress("", locationPoiInfo.name, locationPoiInfo.lat, locationPoiInfo.lng),
                        "quick_address_home"
                    )
                    104 -> UserLoginCache.setQuickAddress(
                        QuickAddress("", locationPoiInfo.name, locationPoiInfo.lat, locationPoiInfo.lng),
                        "quick_address_company"
                    )
                }
                EventBus.getDefault().post(SearchPoiEvent(posMode, locationPoiInfo))
                finishThis()
            }

        requireView().findViewById<MaterialButton>(R.id.fg_route_search_point_map_view)
                .setOnClickListener {
                    // posMode 0 gives "请选择出发地", while 1 or any other value gives "请选择目的地点".
                    val title = if (posMode == 0) "请选择出发地" else "请选择目的地点"
                    val context = requireContext()
                    // requireArguments throws IllegalStateException if the fragment was opened
                    // without arguments. The map screen gets this same bundle, so posMode and
                    // addressCode carry over to it.
                    val bundle = requireArguments()
                    // 防止重复点击
                    if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                    openFragment(context, PoiMapFragment::class.java.name, title, bundle)
                }
        requireView().findViewById<MaterialButton>(R.id.fg_home).setOnClickListener {
            // A tap uses or sets the home shortcut, and a long press further down offers to remove
            // it. The label and the button behave the same.
            setAddress("quick_address_home", 103)
        }

        requireView().findViewById<TextView>(R.id.tv_home_address).setOnClickListener {
            setAddress("quick_address_home", 103)
        }

        requireView().findViewById<MaterialButton>(R.id.fg_home).setOnLongClickListener {
            removeQuickAddress("quick_address_home")
            true
        }
        requireView().findViewById<TextView>(R.id.tv_home_address).setOnLongClickListener {
            removeQuickAddress("quick_address_home")
            true
        }

        requireView().findViewById<MaterialButton>(R.id.fg_company).setOnClickListener {
            setAddress("quick_address_company", 104)
        }

        requireView().findViewById<TextView>(R.id.tv_home_company).setOnClickListener {
            setAddress("quick_address_company", 104)
        }
        requireView().findViewById<MaterialButton>(R.id.fg_company).setOnLongClickListener {
            removeQuickAddress("quick_address_company")
            true
        }

        requireView().findViewById<TextView>(R.id.tv_home_company).setOnLongClickListener {
            removeQuickAddress("quick_address_company")
            true
        }
    }

    /**
     * Applies the same label logic as initChildView, and is called again to refresh the labels
     * after a shortcut is removed.
     */
    private fun showQuickAddress() {
        if (arguments?.getBoolean("isShowHome", true) == true) {
            requireView().findViewById<Group>(R.id.group_search).visibility = View.VISIBLE
            val quickAddress = UserLoginCache.getQuickAddress("quick_address_home")
            requireView().findViewById<TextView>(R.id.tv_home_address).text = quickAddress?.name ?: "去设置"
            val quickCompanyAddress = UserLoginCache.getQuickAddress("quick_address_company")
            requireView().findViewById<TextView>(R.id.tv_home_company).text = quickCompanyAddress?.name ?: "去设置"
        }
    }

    /**
     * With no saved address, a nested picker opens with isShowHome false and addressCode set to
     * type, so whatever is picked there is stored under key. Its event also closes this fragment.
     * With a saved address, it is posted straight away and this fragment closes.
     */
    private fun setAddress(key: String, type: Int) {
        val addressData = UserLoginCache.getQuickAddress(key)
        if (addressData == null) {
            val bundle = Bundle()
            bundle.putBoolean("isShowHome", false)
            bundle.putInt("posMode", posMode)
            bundle.putInt("addressCode", type)
            val context = requireContext()
            // The double-click guard sits after the bundle is built, so a rejected click simply
            // returns without opening anything.
            if (BtnClickUtils.isFastDoubleClick()) return
            openFragment(context, PoiSearchFragment::class.java.name, "选择地址", bundle)
        } else {
            val info = PoiInfo(addressData.name, "", addressData.lat, addressData.lng)
            EventBus.getDefault().post(SearchPoiEvent(posMode, info))
            finishThis()
        }
    }

    /**
     * The Int that showAlertDialog passes to onConfirm is ignored by both callers.
     */
    private fun showRemoveConfirmationDialog(onConfirm: (Int) -> Unit) {
        showAlertDialog(
            message = "是否移除当前地址?",
            positive = "移除" to onConfirm,
            negative = "取消" to {}
        )
    }

    /**
     * A long press on an unset shortcut shows no dialog. Keys other than the two shortcut keys are
     * ignored.
     */
    private fun removeQuickAddress(key: String) {
        when (key) {
            "quick_address_home" -> {
                val homeAddress = UserLoginCache.getQuickAddress("quick_address_home")
                if (homeAddress != null) {
                    showRemoveConfirmationDialog {
                        UserLoginCache.setRemoveQuickAddress(key)
                        showQuickAddress()
                    }
                }
            }
            "quick_address_company" -> {
                val companyAddress = UserLoginCache.getQuickAddress("quick_address_company")
                if (companyAddress != null) {
                    showRemoveConfirmationDialog {
                        UserLoginCache.setRemoveQuickAddress(key)
                        showQuickAddress()
                    }
                }
            }
        }
    }

    override fun initPresenter(): PoiSearchPresenter = PoiSearchPresenter()


    /**
     * Results replace the list outright, unless queryString no longer matches the current text.
     */
    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) {
        // Example: the user types "ab" and then "abc". If the reply for "ab" arrives late, it is
        // compared against "abc" and dropped. If the view is gone, currentText is null and the
        // results are dropped too.
        val currentText = view?.findViewById<EditText>(R.id.fg_route_search_point_edt)?.text?.toString()
        if (currentText != queryString) return
        delegationAdapter.setDataItems(result.toMutableList())
    }

    /**
     * On failure the list is emptied rather than falling back to history.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        delegationAdapter.setDataItems(arrayListOf())
    }

    /**
     * Any SearchPoiEvent closes this fragment on the main thread, whether this instance posted it
     * or another one did.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event: SearchPoiEvent) {
        finishThis()
    }

    /**
     * 显示搜索历史
     */
    private fun showHistory() {
        // Called at start, when the box is emptied and after a delete, each time replacing
        // whatever the adapter held.
        val list = PoiDao.getPoiHistory()
        delegationAdapter.setDataItems(list)
    }

    /**
     * The request begin and finish hooks show no progress state here.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }


}
