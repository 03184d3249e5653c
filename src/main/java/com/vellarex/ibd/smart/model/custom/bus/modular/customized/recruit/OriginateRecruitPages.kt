/*
 * Two pages. The list page reloads the recruits on every resume and opens one by passing it as
 * JSON. The detail page both reads and joins through a single RecruitJoinPresenter. A joining
 * flag, set before each request, tells the one observer whether to announce a successful sign-up.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.customize.bus.http.bean.OriginateRecruits
import com.vellarex.customize.bus.http.bean.RecruitInfoRequest
import com.vellarex.customize.bus.http.presenter.custom.recruit.OriginateRecruitsPresenter
import com.vellarex.customize.bus.http.presenter.custom.recruit.RecruitJoinPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate

/**
 * A status of "1" means recruiting and "2" means line opened. Any other value, including null,
 * shows as ended.
 */
private fun OriginateRecruits.Recruit.show() = "招募编号 $recruitNo    ${if (status == "1") "招募中" else if (status == "2") "已开线" else "已结束"}\n" +
        "$boardingName → $exitName    $goTime\n已报名 $signUpNum / $targetNum 人    发起于 $createDtm"

/**
 * This key must match the one OriginateRecruitInfoFragment reads.
 */
private fun recruitArgs(recruit: OriginateRecruits.Recruit) =
    Bundle().apply { putString("originateRecruits", BaseModelApplication.getGson().toJson(recruit)) }

/** "我的招募": the recruits the user started or joined; a tap opens one. */
class OriginateRecruitsFragment : BaseFragment() {
    private val adapter = DelegationAdapter().apply {
        addDelegate(object : TextRowDelegate<OriginateRecruits.Recruit>({ it.show() }, { item, _, view ->
            if (!BtnClickUtils.isFastDoubleClick()) openFragment(view.context, OriginateRecruitInfoFragment::class.java.name, "线路详情", recruitArgs(item))
        }) {})
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context); adapter = this@OriginateRecruitsFragment.adapter }

    /**
     * A new presenter is created on each resume, so the list refreshes when returning from a
     * detail page.
     */
    override fun onResume() {
        super.onResume()
        OriginateRecruitsPresenter().apply {
            observe(this@OriginateRecruitsFragment) {
                // An error only shows a toast and leaves the current rows in place. A null or
                // empty list shows the empty status.
                if (it.code != 0) showLongToast(it.message) else if (it.data?.list.isNullOrEmpty()) showPageEmptyStatus()
                else { showPageContentStatus(); adapter.setDataItems(it.data.list) }
            }
        }.get()
    }
}

/** One recruit (arg originateRecruits; goTime, when joining from a match): its state, and joining it. */
class OriginateRecruitInfoFragment : BaseFragment() {
    private lateinit var info: TextView
    private val presenter = RecruitJoinPresenter()
    /**
     * Set by join before each request and read by the observer when the answer arrives.
     */
    private var joining = false

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
            addView(TextView(context).also { info = it })
            addView(Button(context).apply { text = "参与招募"; setOnClickListener { join("1") } })
        }

    override fun initChildView() {
        presenter.observe(this) {
            // On success the text is replaced with the recruit as returned, so counts refresh
            // after joining.
            if (it.code != 0) showLongToast(it.message) else info.text = it.data.show()
            // The success toast shows only when the last request was a sign-up.
            if (it.code == 0 && joining) showLongToast("报名成功")
        }
        // The first request only reads the recruit's current state.
        join("")
    }

    /** [number] "" only reads the recruit; "1" signs the user up. */
    private fun join(number: String) {
        // The recruit is parsed from arguments on every call. Null arguments show an error and
        // send nothing.
        val recruit = BaseModelApplication.getGson().fromJson(arguments?.getString("originateRecruits"), OriginateRecruits.Recruit::class.java)
            ?: return showLongToast("招募信息错误")
        joining = number.isNotEmpty()
        // A goTime argument overrides the recruit's own goTime.
        presenter.get(RecruitInfoRequest(recruit.recruitNo, arguments?.getString("goTime") ?: recruit.goTime, number))
    }
}
