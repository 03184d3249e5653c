/*
 * Shows the details of one user evaluation, passed in as a JSON string in the "userEvaluation"
 * argument and parsed with Gson into a UserEvaluationList. initChildView fills the labelled text
 * rows, hides rows whose field is empty, loads up to three images and picks a status icon from
 * handleStatus. In onCreate a presenter is created, bound to this fragment and observed. A result
 * with code 0 overwrites the receipt time and content rows. The callback methods switch the page
 * between loading, content and error states.
 */
package com.vellarex.user.customerservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.presenter.user.UserEvaluationResultPresenter
import com.vellarex.ibd.base.domain.request.UserEvaluationList
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.user.R

/**
 * 描述：用户评价
 *
 */
class UserEvaluationResultFragment : BaseFragment(), BaseCallback, UiStatusListener {

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.user_fragment_user_evaluation_result, container, false)

    /**
     * Assigned in onCreate, so it exists before any view callback uses it.
     */
    private lateinit var userEvaluationResultPresenter: UserEvaluationResultPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userEvaluationResultPresenter = UserEvaluationResultPresenter()
        userEvaluationResultPresenter.bindView(this)
        // The observer always switches to the content state first, whatever the result code.
        userEvaluationResultPresenter.observe(this){
            showPageContentStatus()
            // Only code 0 updates the view, and it forces tvContent2 visible even if initChildView
            // hid it for an empty showFeedBack.
            if (it.code == 0) {
                requireView().findViewById<TextView>(R.id.tvContent2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTime).text = "回执时间："+it.data.createTime
                requireView().findViewById<TextView>(R.id.tvContent2).text = "回执内容：\n"+it.data.feedbackContent
            }
        }
    }
    override fun initChildView() {
        // The argument defaults to an empty string when it is missing.
        val string: String = requireArguments().getString("userEvaluation", "")
        val fromJson =
            BaseModelApplication.getGson().fromJson(string,UserEvaluationList::class.java)
       requireView().findViewById<TextView>(R.id.tvWorkNumber).text = "工单号码： "+fromJson.workNumber
        // Each optional row is hidden when its field is empty; otherwise it shows a fixed label
        // followed by the value.
        if (fromJson.lineName.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvLineName).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvLineName).text = "线路名称： "+fromJson.lineName
        }
        if (fromJson.busNum.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvBusNum).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvBusNum).text ="反馈车辆： "+fromJson.busNum
        }
       requireView().findViewById<TextView>(R.id.tvBusNum).text = "反馈车辆： "+fromJson.busNum
       requireView().findViewById<TextView>(R.id.tvCompCreated).text = "评价时间： "+fromJson.createTime
       requireView().findViewById<TextView>(R.id.tvContent).text = "评价内容： "+fromJson.evaluationContent
        if (fromJson.handleTime.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTime).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvTime).text = "回执时间："+fromJson.handleTime
        }
        if (fromJson.showFeedBack.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContent2).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvContent2).text = "回执内容："+fromJson.showFeedBack
        }

        val imageUrl=fromJson.imageUrl
        // A null or empty imageUrl hides the whole image container "ll".
        if (!imageUrl.isNullOrEmpty()) {
            // imageUrl is a comma-separated list whose first three entries go to the three image
            // views in order. For example, "a.jpg,b.jpg" fills only the first two, and a fourth
            // entry is ignored.
            val split = imageUrl.split(",")
            split.forEachIndexed { index, s ->
                when (index) {
                    0 -> {
                        // Each entry is turned into a full path by getFullPath before Glide loads
                        // it into the view.
                        Glide.with(requireContext())
                            .load(s.getFullPath())
                            .into(requireView().findViewById(R.id.iv_upload_image1))
                    }
                    1 -> {
                        Glide.with(requireContext())
                            .load(s.getFullPath())
                            .into(requireView().findViewById(R.id.iv_upload_image2))
                    }
                    2 -> {
                        Glide.with(requireContext())
                            .load(s.getFullPath())
                            .into(requireView().findViewById(R.id.iv_upload_image3))
                    }
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
        }
        val handleStatus = fromJson.handleStatus
        // "0" and "1" pick different status drawables; any other value leaves the ImageView's
        // existing image.
        if (handleStatus == "0") {
            requireView().findViewById<ImageView>(R.id.ivStatus).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.ic_user_user_evaluation_status2))
        } else if (handleStatus == "1") {
            requireView().findViewById<ImageView>(R.id.ivStatus).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.ic_user_user_evaluation_status1))
        }

        request()

    }

    private fun request(){

    }
    /**
     * Together with the observer's showPageContentStatus and onFail's error state, this drives the
     * page's loading, content and error display.
     */
    override fun onRequestBegin(presenter: Any?) {
        showPageLoadingStatus()
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showPageErrorStatus()
    }

    override fun onUiStatusListener(uiStatus: Int) {
        // Only status value 3 is acted on; every other status is ignored.
        if (uiStatus == 3) {
            request()
        }
    }
}
