/*
 * Lists the saved harvest addresses in a RecyclerView. A DelegationAdapter holds the data, and
 * HarvestAddressAdapter is its only delegate. The list is reloaded from storage on every onResume,
 * so changes made in EditHarvestAddressFragment appear on return. Picking an item posts a
 * HarvestAddressChoseEvent carrying a copy of it through EventBus and closes this screen. Editing
 * opens the editor with type 2 and the item as JSON; the add button opens it with type 1.
 */
package com.vellarex.user.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.domain.data.HarvestAddressChoseEvent
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getHarvestAddressAll
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kevin.delegationadapter.DelegationAdapter
import org.greenrobot.eventbus.EventBus

class HarvestAddressFragment : BaseFragment(),AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Owns the list data; the delegate added in initChildView only renders the items.
     */
    private val delegationAdapter = DelegationAdapter()
    private lateinit var adapter: HarvestAddressAdapter
    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_select_harvest_address, container, false)
    }

    override fun initChildView() {
        // Built here rather than at construction because the item callbacks call finishThis and
        // requireContext on this fragment.
        adapter = HarvestAddressAdapter()
        findViewByIdCached(this, R.id.rl_select_passenger, RecyclerView::class.java).layoutManager =
            LinearLayoutManager(context)
        delegationAdapter.addDelegate(adapter)
        findViewByIdCached(this, R.id.rl_select_passenger, RecyclerView::class.java).adapter = delegationAdapter
        adapter.setOnItemCallback(object : HarvestAddressAdapter.OnItemCallback {
            override fun onItem(item: HarvestAddressData) {
                // A data-class copy is posted, so receivers do not hold the same instance the list
                // displays.
                EventBus.getDefault().post(HarvestAddressChoseEvent(item.copy()))
                finishThis()
            }

            override fun editItem(item: HarvestAddressData) {
                val data = Bundle()
                // Any type other than 1 puts the editor in edit mode. The editor parses the
                // "address" JSON back with the same Gson instance.
                data.putInt("type", 2)
                data.putString(
                    "address", BaseModelApplication.getGson().toJson(item)
                )
                val context = requireContext()
                // ignore rapid repeated taps
                if (BtnClickUtils.isFastDoubleClick()) {
                    // Returns from editItem only, so the editor is not opened twice by rapid taps.
                    return
                }
                context.openFragment(
                    EditHarvestAddressFragment::class.java.name, "新增", data
                )

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The full stored list is re-read and replaces the adapter's items, which picks up saves
        // and deletes made in the editor.
        val address = requireContext().getHarvestAddressAll()
        delegationAdapter.setDataItems(address.toMutableList())
    }

    override fun initListener() {
        findViewByIdCached(this, R.id.btn_add_new_passenger, Button::class.java).setOnClickListener {
            val data = Bundle()
            // Type 1 opens the editor in add mode; no "address" argument is passed, so its address
            // stays null.
            data.putInt("type", 1)
            val context = requireContext()
            // ignore rapid repeated taps
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            context.openFragment(
                EditHarvestAddressFragment::class.java.name, "新增", data
            )
        }
    }
}
