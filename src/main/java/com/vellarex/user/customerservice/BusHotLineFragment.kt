/*
 * Lists customer-service hotlines passed in the fragment arguments and lets the user open the
 * dialer for one of them. initChildView splits the comma-separated hotlineName and hotlineNumber
 * arguments and inflates one row per name, pairing names and numbers by position. Tapping a row's
 * button requests phone permission, showing an explanation snackbar while the request runs, and on
 * success it launches ACTION_DIAL with that row's number. The snackbar is created at most once per
 * fragment and is dismissed in onDestroyView.
 */
package com.vellarex.user.customerservice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.config.BackgroundConfig
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.user.R
import com.google.android.material.snackbar.Snackbar
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import unnamed.PermissionExplanationSnackbar

class BusHotLineFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.user_fragment_bus_hot_line, container, false)
    }

    override fun initChildView() {

        val hotlineNumber = arguments?.getString("hotlineNumber", "")
        val hotlineName = arguments?.getString("hotlineName", "")

        requireView().findViewById<AppCompatImageView>(R.id.appCompatImageView).setImageResource(
            BackgroundConfig.getUserBusHotLine()
        )

        // If either the name or the number argument is missing or empty, the empty page is shown
        // and no rows are built.
        if (hotlineNumber.isNullOrEmpty() || hotlineName.isNullOrEmpty()) {
            showPageEmptyStatus()
            return
        }

        showPageContentStatus()

        var index = 0
        // Names drive the loop, and the number at the same index labels and dials from each row.
        // For example, names "A,B" and numbers "1,2" give rows A→1 and B→2.
        val hotlineNameArr = hotlineName.split(",")
        val hotlineNumberArr = hotlineNumber.split(",")
        hotlineNameArr.forEach {

            val view = View.inflate(context, R.layout.user_item_phone, null)
            view.findViewById<TextView>(R.id.tvPhone).text = it
            val materialButton = view.findViewById<Button>(R.id.materialButton)
            materialButton.text = hotlineNumberArr[index]
            // Copies index into a val because the lambda would otherwise capture the var itself
            // and read its value after the loop has finished.
            val tel = index
            materialButton.setOnClickListener {
                requestPermission(hotlineNumberArr[tel])
            }

            // Hides the divider under the last row only.
            if (index == hotlineNameArr.size - 1) {
                view.findViewById<View>(R.id.divider4).visibility = View.INVISIBLE
            }

            requireView().findViewById<LinearLayout>(R.id.llPhone).addView(view)

            index++
        }

        val describe = arguments?.getString("describe", "")
        // An optional describe argument replaces the text of tvCustomerServiceTime; when it is
        // absent, the layout's own text stays.
        if (!describe.isNullOrEmpty())
            requireView().findViewById<TextView>(R.id.tvCustomerServiceTime).text = describe
    }

    private var snackbar: Snackbar? = null
    private fun requestPermission(phoneNumber: String) {

        // Built on the first tap and reused for every later tap.
        if (this.snackbar == null) {
            this.snackbar = PermissionExplanationSnackbar.showSnackbar(
                requireActivity(), "电话权限说明:\n需要调用您的拨号键盘用于拨打电话"
            )
        }
        // The first callback shows the explanation. The second dismisses it and then either opens
        // the dialer when its value is 0 or shows a toast otherwise.
        PermissionXUtils.instance.requestStart(requireActivity(), PermissionXUtils.instance.phone,
            {
                snackbar?.show()
            },
            {
                snackbar?.dismiss()
                if (it == 0) {
                    // ACTION_DIAL only fills the number into the dialer. If starting it throws,
                    // the exception is caught and printed, and the user sees nothing.
                    try {
                        // 用intent启动拨打电话
                        requireActivity().startActivity(
                            Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:$phoneNumber")
                            ).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    showLongToast("未获取到电话权限")
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dismisses any snackbar still on screen when the view goes away.
        this.snackbar?.dismiss()
    }
}
