/*
 * Shows two lost-and-found lists as tabs in a pager and adds a phone-call menu to the activity
 * toolbar when hotline arguments are present. The tab pages are two LostAndFoundFragment
 * instances, built with 1 and 2. They are handed to a TabFragmentAdapter and tied to the
 * TabLayout. The floating button is hidden or shown from the "userSubmission" argument, and its
 * click opens AddLostThingFragment. The hotline numbers and names come from two comma-separated
 * arguments that are split and paired by index.
 */
package com.vellarex.user.customerservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class LostAndFoundManagerFragment : BaseFragment() {
    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.user_fragment_lost_manager, container, false)
    }


    override fun initChildView() {
        val titles = ArrayList<BaseFragment>()

        titles.add(LostAndFoundFragment.getInstance(1))
        titles.add(LostAndFoundFragment.getInstance(2))
        with(requireArguments()) {
            // A missing "userSubmission" counts as an empty string, so the publish button is
            // hidden only when the value is exactly "0".
            if ((getString("userSubmission") ?: "") == "0") {
                requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton2).visibility =
                    View.GONE
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton2).visibility =
                    View.VISIBLE
            }
        }
        val adapter = TabFragmentAdapter(childFragmentManager, 1)

        requireView().findViewById<ViewPager>(R.id.list_home_viewPager).adapter = adapter

        // The pages are set after the adapter is attached to the pager, and the same list drives
        // the tab titles below.
        adapter.setNewData(titles)

        for (baseFragment in titles) {
            requireView().findViewById<TabLayout>(R.id.list_home_top_menu_tab).run {
                addTab(newTab().setText(baseFragment.tabName))
            }
        }
        // Linking the TabLayout to the pager keeps tab selection and page swipes in step.
        requireView().findViewById<TabLayout>(R.id.list_home_top_menu_tab).run {
            setupWithViewPager(requireView().findViewById(R.id.list_home_viewPager))
        }

        val lineId = arguments?.getString("hotlineNumber")
        val lineName = arguments?.getString("hotlineName")
        // The menu is added only when both hotline arguments exist.
        if (lineId != null && lineName != null) {
            // The phone menu goes into the activity's toolbar, not a view owned by this fragment.
            requireActivity().findViewById<Toolbar>(R.id.toolbar).apply {
                inflateMenu(R.menu.user_menu_telphone)
                // Numbers and names are parallel lists paired by position, e.g. names "A,B" with
                // numbers "111,222" give the entries "A：111" and "B：222".
                val phoneNo = lineId.split(",")
                val phoneName = lineName.split(",")
                setOnMenuItemClickListener {
                    if (it.itemId == R.id.menu_action_phone) {
                        val items = Array<CharSequence>(phoneNo.size) {
                            "${phoneName[it]}：${phoneNo[it]}"
                        }
                        // This starts at 0 to match the item preselected in setSingleChoiceItems,
                        // so pressing dial without touching the list calls the first number.
                        var checkItem = 0
                        val context = requireContext()
                        AlertDialog.Builder(context).setTitle("客服电话")
                            .setSingleChoiceItems(items, 0) { dialog, which ->
                                checkItem = which
                            }.setNegativeButton("取消", null)
                            .setPositiveButton("拨打") { dialog, which ->
                                requireContext().callPhone(phoneNo[checkItem])
                            }.show()

                        // Returning true consumes the phone item click; false leaves other menu
                        // items unhandled here.
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    override fun initListener() {

        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton2)
            .setOnClickListener {
                val context = requireContext()
                val extras = Bundle()
                // A fast repeated tap returns early so the publish page is not opened twice.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                val cls = AddLostThingFragment::class.java.name

                openFragment(context, cls, "我要发布", extras)
            }

    }


}
