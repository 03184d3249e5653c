package com.vellarex.ibd.smart.model.xian.iccard

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.robolectric.shadows.ShadowDialog

// Helpers of the card tests: who is signed in, the backend's card state, dialogs.

/** Starts the app and opens the card page with the centre button, signed in as data.json's user [id] (null: signed out). */
fun AppDriver.cardHome(id: String? = "U1001", identityStatus: String = "1"): AppDriver {
    launch().idle(2000)
    if (id != null) signIn(id, identityStatus)
    return click("fab_bg").idle(1000)
}

/** Signs in data.json's user [id] as its login answer would. */
fun signIn(id: String, identityStatus: String) = UserLoginCache.setUserInfo(UserInfo().apply {
    this.id = id
    token = "demo-token-$id"
    phone = "1380000000" + id.last()
    this.identityStatus = identityStatus
})

/** The live card of data.json's user [id] in the backend. */
fun AppDriver.card(id: String): JsonObject? =
    backend.data().getAsJsonArray("cards").map { it.asJsonObject }.firstOrNull { it.get("userId").asString == id }

val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

val dialogText: String? get() = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Types [text] into the dialog's field (if any) and presses its [which] button. */
fun AppDriver.answer(which: Int, text: String? = null): AppDriver {
    val d = dialog as AlertDialog
    if (text != null) findEdit(d.window!!.decorView)!!.setText(text)
    d.getButton(which).performClick()
    return idle(500)
}

private fun findEdit(v: View): EditText? = v as? EditText
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }
