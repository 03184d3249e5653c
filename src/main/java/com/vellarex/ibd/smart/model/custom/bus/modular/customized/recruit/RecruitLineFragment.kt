/*
 * Shows the custom-bus recruit screen, which embeds the customized home page and adds two buttons
 * for recruiting. The factory stores the card name and page card as arguments. The child-view step
 * passes that same bundle to an embedded CustomizedHomeFragment. Each button opens a page through
 * openFragment, with a guard against double taps.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.home.CustomizedHomeFragment
import kotlinx.android.synthetic.main.custom_fragment_recruit_line.*

/**
 * 定制班车-自主招募发车
 */
class RecruitLineFragment : BaseFragment() {

    companion object {

        /**
         * The tab name is set by a direct call, while both strings go into the arguments bundle
         * under the keys cardName and pageCard.
         */
        fun newInstance(cardName: String, pageCard: String): RecruitLineFragment {
            val fragment = RecruitLineFragment()
            fragment.setTabName(cardName)
            val args = Bundle().apply {
                putString("cardName", cardName)
                putString("pageCard", pageCard)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.custom_fragment_recruit_line, container, false)
    }

    override fun initChildView() {
        val factory = CustomizedHomeFragment()
        // The embedded home fragment is given this fragment's own arguments bundle, so it reads
        // the same cardName and pageCard values.
        factory.arguments = arguments
        childFragmentManager.beginTransaction().also {
            // Using replace leaves a single child fragment in the container even if this step runs
            // more than once.
            it.replace(R.id.container, factory)
        }.commit()
    }

    override fun initListener() {
        /*定制班车*/
        btn_custom_recruit.setOnClickListener {
            val context = context!!
            val bundle = Bundle()
            // A rapid second tap returns here before navigating, so only one page opens, and the
            // bundle passed on stays empty.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(context, LaunchRecruitFragment::class.java.name, "发起招募", bundle)
        }

        fab.setOnClickListener {
            val context = requireContext()
            val bundle = Bundle()
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(context, OriginateRecruitsFragment::class.java.name, "我的招募", bundle)
        }
    }
}
