/*
 * Gives receiver-style extension forms to top-level helpers, mostly by passing the receiver on as
 * the first argument. It also adds a few helpers of its own: metre-to-kilometre text, fragment
 * arguments, fades, alert dialogs and app metadata. Harvest addresses are kept as one Gson JSON
 * list under a single preferences key. Each add or remove reads the whole list, changes it and
 * writes all of it back, so stored order is insertion order and a replaced entry keeps its place.
 */
package com.vellarex.ibd.base.model.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import java.math.BigDecimal
import java.text.SimpleDateFormat

// Extension forms. Plain forms with the same JVM signature live in CommonUtil.kt.

fun String?.toIntSafely(default: Int = 0): Int = toIntSafely(this, default)

fun String?.toDoubleSafely(default: Double = 0.0): Double = toDoubleSafely(this, default)

fun String?.getFullPath(): String = getFullPath(this)

fun Context.dp2px(dp: Float): Float = dp2px(this, dp)

fun Context.callPhone(phone: String?) = callPhone(this, phone)

/** The package name (callers compare it with application ids). */
fun Context.getAppName(): String = packageName

/**
 * Reads the manifest's application meta-data bundle; a missing bundle or a missing key gives null.
 */
fun Context.getAppMetaDataValueAny(key: String): Any? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)

/**
 * A value of any type, such as an integer, comes back as its toString text; null stays null.
 */
fun Context.getAppMetaDataValue(key: String): String? = getAppMetaDataValueAny(key)?.toString()

fun Long.getTimeToString(format: SimpleDateFormat): String = getTimeToString(this, format)

fun String.getTimeFromString(format: SimpleDateFormat): Long = getTimeFromString(this, format)

fun Int.getNewData(): String = getNewData(this)

fun String.fenToYuan(): String = fenToYuan(this)

fun String.transferMoneyUnit(): String = transferMoneyUnit(this)

fun Double.saveOneBitTwoRound(): Double = saveOneBitTwoRound(this)

/** Yuan as plain text without trailing zeros: 3.50 -> "3.5". */
fun Double.saveToYuan(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

fun String?.stringReplaceNull(): String = stringReplaceNull(this)

fun LatLng.getDistance(other: LatLng): Double = getDistance(this, other)

/** Metres as a number in metres (< 1000) or kilometres; the unit is added when [isNeedMsg]. */
fun String.mToKmChinese(isNeedMsg: Boolean = true): String {
    val m = toDoubleSafely()
    // Below 1000 the metres are truncated, not rounded, so 999.9 gives "999". From 1000 up they
    // become kilometres with one decimal, so 1250 gives "1.3" under String.format's half-up
    // rounding and the default locale's decimal mark.
    return if (m < 1000) "${m.toInt()}" + (if (isNeedMsg) "米" else "")
    else String.format("%.1f", m / 1000) + (if (isNeedMsg) "公里" else "")
}

fun Fragment.getScanLauncher(): ActivityResultLauncher<Intent> = getScanLauncher(this)

/**
 * Falls back to default when there are no arguments, the key is absent or its value is null.
 */
fun Fragment.bundleData(key: String, default: String): String = arguments?.getString(key) ?: default

/**
 * Never null: a null text becomes the empty string, and the text is not trimmed.
 */
fun EditText.getTextNotNull(): String = text?.toString().orEmpty()

fun View.fadeIn(duration: Long) {
    // Alpha is set to 0 before the view becomes visible so it does not flash at full opacity; the
    // null listener clears any listener left by an earlier animation.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setListener(null)
}

fun View.fadeOut(duration: Long) {
    // The view stays in the layout while it fades and is set to GONE only when the animation ends.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }
}

/** A dialog whose buttons pass their DialogInterface button id to the given actions. */
fun Fragment.showAlertDialog(
    title: String? = null,
    message: String?,
    positive: Pair<String, (Int) -> Unit> = "确定" to { _: Int -> },
    negative: Pair<String, (Int) -> Unit>? = null,
) {
    // Not cancelable, so the dialog closes only through a button; the positive action receives
    // DialogInterface.BUTTON_POSITIVE as its argument.
    val builder = AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton(positive.first) { _, which -> positive.second(which) }
    // The negative button is added only when an action pair is given.
    negative?.let { n -> builder.setNegativeButton(n.first) { _, which -> n.second(which) } }
    builder.show()
}

/**
 * Shorthand with no title and no negative button.
 */
fun Fragment.showAlertDialog(message: String?, positive: Pair<String, (Int) -> Unit>) =
    showAlertDialog(null, message, positive, null)

// ---- harvest addresses: a JSON list in preferences ----

private const val HARVEST_ADDRESS_KEY = "harvest_address"

/**
 * An empty stored string makes Gson return null, which becomes an empty list; malformed JSON
 * throws JsonSyntaxException.
 */
fun Context.getHarvestAddressAll(): List<HarvestAddressData> =
    Gson().fromJson<List<HarvestAddressData>>(
        PreferencesUtils.getString(this, HARVEST_ADDRESS_KEY),
        object : TypeToken<List<HarvestAddressData>>() {}.type
    ) ?: emptyList()

private fun Context.saveHarvestAddress(list: List<HarvestAddressData>) =
    PreferencesUtils.putString(this, HARVEST_ADDRESS_KEY, Gson().toJson(list))

/** Replaces the stored entry with the same id, or appends. */
fun Context.addHarvestAddress(address: HarvestAddressData) {
    val list = getHarvestAddressAll().toMutableList()
    // Matching is by id only, so after an add no two entries share that id.
    val i = list.indexOfFirst { it.id == address.id }
    if (i >= 0) list[i] = address else list.add(address)
    saveHarvestAddress(list)
}

/** Removes entries with the same id, or with the same name, phone and address. */
fun Context.removeHarvestAddress(address: HarvestAddressData) = saveHarvestAddress(getHarvestAddressAll().filterNot {
    // Either test is enough, so an address with a new id still removes a stored copy with the same
    // name, phone and address; every match is dropped, not just the first.
    it.id == address.id || (it.name == address.name && it.phone == address.phone && it.address == address.address)
})
