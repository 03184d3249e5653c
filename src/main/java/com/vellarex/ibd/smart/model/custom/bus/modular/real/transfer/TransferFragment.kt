/*
 * Runs the transfer-navigation screen, where the user picks a start and an end point and opens a
 * route plan for the pair. Each endpoint is chosen in PoiSearchFragment and comes back as a
 * SearchPoiEvent over EventBus. searchLineResult stores it in startData or endData, shows its name
 * in the matching text view, and calls searchPlan. Once both endpoints are set, searchPlan
 * serializes them with gson and opens PlanManagerFragment. Past pairs come from TransferDao and
 * fill a RecyclerView, which is reloaded on every resume and after each delete.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.poi.PoiSearchFragment
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.TransferDao
import com.vellarex.ibd.smart.model.custom.bus.event.TransferInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransferFragment : BaseFragment() {

    /**
     * Both endpoints stay null until chosen, and searchPlan does nothing unless both are non-null.
     */
    private var startData:PoiInfo? = null
    private var endData:PoiInfo? = null

    /**
     * Assigned in initChildView; showHistory reads it, so initChildView must have run first or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var historyAdapter: BaseRecyclerViewAdapter<TransferInfo>

    override fun getTabName(): String {
        return "换乘导航"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate to onDestroy, not just while the view exists, yet
        // the setters the handler calls use requireView, which throws IllegalStateException when
        // there is no view.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_transfer_search, container, false)
    }

    override fun initChildView() {
        historyAdapter = BaseRecyclerViewAdapter(object :
            RecyclerViewBindDataInterface<TransferInfo> {
            override fun onBindData(
                bean: TransferInfo?,
                holder: BaseRecyclerViewHolder?,
                position: Int,
                type: Int,
                size: Int
            ) {
                // A null bean or holder leaves the row unbound instead of throwing.
                if (null == bean) return
                if (null == holder) return
                holder.getSubView<TextView>(R.id.start_poi_txt).text =
                    bean.start.name + "（起点）"
                holder.getSubView<TextView>(R.id.end_poi_txt).text =
                    bean.end.name + "（终点）"
                // Tapping a stored pair restores both endpoints and runs the plan search again
                // right away.
                holder.getSubView<ConstraintLayout>(R.id.rl_item).setOnClickListener {
                    setStartData(bean.start)
                    setEndData(bean.end)
                    searchPlan()
                }

                holder.getSubView<ImageView>(R.id.poi_history_icon).setOnClickListener {
                    AlertDialog.Builder(requireContext()).setMessage("是否清除该条记录?")
                        .setPositiveButton("清除") { _, _ ->
                            TransferDao.deleteItem(bean)
                            showHistory()
                        }
                        .setNegativeButton("取消", null).show()
                }

                // Only the last row hides its divider: with size 3, position 2 is GONE and
                // positions 0 and 1 are VISIBLE. Both branches set visibility because holders are
                // recycled and may still carry the other state.
                if (size - 1 == position) {
                    holder.getSubView<View>(R.id.divider5).visibility = View.GONE
                } else {
                    holder.getSubView<View>(R.id.divider5).visibility = View.VISIBLE
                }
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.custom_item_transfer_history
            }
        })

        requireView().findViewById<RecyclerView>(R.id.transfer_recyclerView).adapter = historyAdapter
        requireView().findViewById<RecyclerView>(R.id.transfer_recyclerView).layoutManager = LinearLayoutManager(requireContext())

        // A FragmentResult is placed into the vp_information container; a ResIdResult is ignored.
        AdRepository.loadAd(requireContext(), AdPosition.TRANSER.value, {
            when (it) {
                is AdRepository.AdResult.FragmentResult -> {
                    onAddChildFragment(R.id.vp_information,it.fragment)
                }
                is AdRepository.AdResult.ResIdResult -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads the history each time the screen returns to the foreground.
        showHistory()
    }

    override fun initListener() {
        super.initListener()
        //选择出发地
        requireView().findViewById<TextView>(R.id.tv_line_search_start_location).setOnClickListener {
            // The posMode values 0 here and 1 below match the event types 0 and 1 that
            // searchLineResult routes to start and end.
            val bundle = Bundle().apply {
                putInt("posMode", 0)
            }
            // The bundle is built first, but a fast second tap returns before anything opens.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(requireContext(), PoiSearchFragment::class.java.name, "请选择出发地点",bundle = bundle)
        }

        //选择目的地
        requireView().findViewById<TextView>(R.id.tv_line_search_end_location).setOnClickListener {
            val bundle = Bundle().apply {
                putInt("posMode", 1)
            }
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(requireContext(), PoiSearchFragment::class.java.name, "请选择目的地点",bundle = bundle)
        }
        //切换起点终点
        requireView().findViewById<FloatingActionButton>(R.id.fab_search_swap_location).setOnClickListener {
            swapData()
        }

        //选择线路
        requireView().findViewById<ImageView>(R.id.btn_line_search).setOnClickListener {
            // Only the destination is checked here; with no start, searchPlan returns silently.
            if (null == endData) {
                showLongToast("请选择目的地后再试")
                return@setOnClickListener
            }
            searchPlan()
        }

        requireView().findViewById<TextView>(R.id.rl_clean).setOnClickListener {
            AlertDialog.Builder(requireContext()).setMessage("是否清除全部记录?")
                .setPositiveButton("清除") { _, _ ->
                    TransferDao.clearHistory()
                    showHistory()
                }
                .setNegativeButton("取消", null).show()
        }
    }

    private fun showHistory() {
        // An empty or null history makes the list INVISIBLE, so it keeps its layout space, and
        // hides the clear-all button. Otherwise the button follows whether the adapter ended up
        // holding any data.
        if (!TransferDao.geTransferHistory().isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.transfer_recyclerView).visibility = View.VISIBLE
            historyAdapter.setNewData(TransferDao.geTransferHistory())
            if (!historyAdapter.data.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.rl_clean).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.rl_clean).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.transfer_recyclerView).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.rl_clean).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event : SearchPoiEvent){
        // Type 0 sets the start and 1 sets the end; any other type is ignored. Each pick calls
        // searchPlan, which only proceeds once both ends are set.
        when (event.type) {
            0 -> {
                setStartData(event.poiInfo)
                searchPlan()
            }
            1 -> {
                setEndData(event.poiInfo)
                searchPlan()
            }
        }
    }

    private fun setStartData(poiInfo: PoiInfo?){
        startData = poiInfo
        // A null endpoint clears the label to an empty string.
        requireView().findViewById<TextView>(R.id.tv_line_search_start_location).text = startData?.name ?: ""
    }

    private fun setEndData(poiInfo: PoiInfo?){
        endData = poiInfo
        requireView().findViewById<TextView>(R.id.tv_line_search_end_location).text = endData?.name ?: ""
    }

    private fun swapData(){
        // The swap goes through a temporary, then both setters refresh the labels. If one side was
        // null, that side is empty after the swap.
        val temp = startData
        startData = endData
        endData = temp
        setStartData(startData)
        setEndData(endData)
    }

    private fun searchPlan(){
        if (null == startData) return
        if (null == endData) return
        // Both endpoints travel to PlanManagerFragment as JSON strings under the keys "start" and
        // "end".
        val startJson: String = CustomBusApplication.gson.toJson(startData)
        val endJson: String = CustomBusApplication.gson.toJson(endData)
        val bundle = Bundle()
        bundle.putString("start", startJson)
        bundle.putString("end", endJson)
        // A rapid repeat call skips opening a second plan screen, although the endpoints stay set.
        if(!BtnClickUtils.isFastDoubleClick()){
            openFragment(requireContext(), PlanManagerFragment::class.java.name, "线路详情",bundle)
        }
    }
}
