/*
 * Adds, edits or deletes one saved harvest address, depending on the "type" argument. Type 1 means
 * a new address; any other value means editing an address parsed with the app's Gson from the
 * "address" argument JSON. Submit checks the three fields, then either updates the parsed object
 * or builds a new one with a random ID, saves it through addHarvestAddress and closes. Delete
 * removes the parsed address, and the delete button is hidden in add mode. The filled flag is
 * reset in initRootView and set in onResume, so the fields are pre-filled once per view.
 */
package com.vellarex.user.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.addHarvestAddress
import com.vellarex.ibd.base.model.util.removeHarvestAddress
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import java.util.UUID

class EditHarvestAddressFragment :
    BaseFragment(),AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Holds 1 (add) until onResume reads the arguments.
     */
    private var status :Int=1
    /**
     * Stays null in add mode. It is also null when the "address" string is missing, because Gson
     * returns null for a null JSON string.
     */
    private var address:HarvestAddressData ?=null
    /**
     * Keeps a later resume from overwriting fields the user has already changed.
     */
    private var filled = false
    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Reset here so that a recreated view is filled again from the arguments.
        filled = false
        return inflater!!.inflate(R.layout.user_fragment_harvest_address, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume. In edit mode, the fields are filled from the argument JSON
        // only once per created view. Missing arguments throw here.
        this.status = arguments!!.getInt("type",1)
        if(status!=1){
            // A fresh object is parsed on every resume. Field edits survive because the fields
            // themselves are not refilled.
            address = BaseModelApplication.getGson().fromJson(arguments?.getString("address"),HarvestAddressData::class.java)
        }
        if(this.status==1){
            findViewByIdCached(this, R.id.btn_delete, Button::class.java).visibility = View.GONE
        }else{
            findViewByIdCached(this, R.id.btn_delete, Button::class.java).visibility = View.VISIBLE
            if (!filled) address?.let {
                findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java).contentText = it.name
                findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java).contentText = it.phone
                findViewByIdCached(this, R.id.ed_address, EditText::class.java).setText(it.address)
            }
            // Set even when address is null, so no later resume tries to fill the fields.
            filled = true
        }
    }

    override fun initListener() {
        findViewByIdCached(this, R.id.btn_submit, Button::class.java).setOnClickListener {
            val user_name = findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java).contentText
            // This field's value is saved as the address's phone, as the edit branch below shows.
            val user_id_card = findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java).contentText
            val user_address = findViewByIdCached(this, R.id.ed_address, EditText::class.java).text
            // Only the address text is trimmed before its check. The name and phone are checked as
            // they are, so a value of only spaces passes.
            if(user_name.isEmpty()){
                showLongToast("姓名为不能为空")
                return@setOnClickListener
            }

            if(user_id_card.isEmpty()){
                showLongToast("收货电话不能为空")
                return@setOnClickListener
            }

            if(user_address.toString().trim().isEmpty()){
                showLongToast("收货地址不能为空")
                return@setOnClickListener
            }
            // In edit mode the parsed object is changed in place, keeping its existing id, and
            // passed to addHarvestAddress.
            if(address!=null){
               address?.let {
                   it.name = user_name
                   it.address = user_address.toString().trim()
                   it.phone = user_id_card
                   requireContext().addHarvestAddress(it)
               }
            }else{
                val address =
                    HarvestAddressData( UUID.randomUUID().toString().replace("-", ""), user_name,user_id_card, user_address.toString().trim())
                requireContext().addHarvestAddress(address)
            }
            showLongToast("已保存")
            finishThis()
        }

        findViewByIdCached(this, R.id.btn_delete, Button::class.java).setOnClickListener {
            val user_name = findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java).contentText
            val user_id_card = findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java).contentText
            val user_address = findViewByIdCached(this, R.id.ed_address, EditText::class.java).text
               val address =
                    HarvestAddressData( UUID.randomUUID().toString().replace("-", ""), user_name,user_id_card, user_address.toString().trim())
                // Removes the parsed address when one exists; otherwise it falls back to the
                // address just built from the fields, which has a new random id.
                requireContext().removeHarvestAddress(this.address ?: address)
            showLongToast("已删除")
            finishThis()
        }
    }
}
