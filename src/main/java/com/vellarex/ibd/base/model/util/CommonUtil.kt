package com.vellarex.ibd.base.model.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.amap.api.maps.model.LatLng
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.scanning.android.CaptureActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// Plain forms. Extension forms with the same JVM signature live in ExtensionUtil.kt.

fun toIntSafely(value: String?, default: Int): Int = value?.trim()?.toIntOrNull() ?: default

/**
 * Trims first, so " 3.5 " gives 3.5; null, or text that is not a number, gives default.
 */
fun toDoubleSafely(value: String?, default: Double): Double = value?.trim()?.toDoubleOrNull() ?: default

fun toFloatSafely(value: String?, default: Float): Float = value?.trim()?.toFloatOrNull() ?: default

/** Relative paths are resolved against the backend base URL (manifest meta-data "BACKEND_URL"). */
fun getFullPath(path: String?): String {
    // Null, empty and absolute http or https addresses come back unchanged, with null as "".
    if (path.isNullOrEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path.orEmpty()
    val base = BaseModelApplication.getContext().getAppMetaDataValue("BACKEND_URL").orEmpty()
    // Exactly one slash joins the two parts, so "api/" with "/a" and "api" with "a" both give
    // "api/a".
    return base.trimEnd('/') + "/" + path.trimStart('/')
}

/**
 * At density 3.0, 10 dp becomes 30 px.
 */
fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

/**
 * Unlike dp2px, this also follows the user's font scale.
 */
fun sp2px(context: Context, sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // Returns 0 when the platform does not define the dimension.
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

fun setWindowBrightness(activity: Activity, brightness: Float) {
    val lp = activity.window.attributes
    // A value from 0 to 1 sets this window's own brightness, and a negative one returns it to the
    // system setting. The attributes must be assigned back to take effect.
    lp.screenBrightness = brightness
    activity.window.attributes = lp
}

fun callPhone(context: Context, phone: String?) {
    // ACTION_DIAL opens the dialer with the number filled in and places no call, so it needs no
    // call permission.
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

@Suppress("DEPRECATION")
fun getVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

fun getVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

fun getDeviceBrand(): String = Build.BRAND.orEmpty()

fun getSystemVersion(): String = Build.VERSION.RELEASE.orEmpty()

fun getSystemModel(): String = Build.MODEL.orEmpty()

fun getGenderString(gender: Int): String = when (gender) {
    0 -> "女"
    1 -> "男"
    else -> "未知"
}

/**
 * Reads the whole asset into memory; a missing file throws.
 */
fun getAssetsContent(context: Context, fileName: String): String =
    context.assets.open(fileName).bufferedReader().use { it.readText() }

/**
 * The first stored address, or null when there is none.
 */
fun getHarvestAddress(context: Context): HarvestAddressData? = context.getHarvestAddressAll().firstOrNull()

// ---- date and time ----

fun getDateFormatDate() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

/**
 * Like its neighbours, each call returns a new SimpleDateFormat. That class is not thread-safe, so
 * callers never share one.
 */
fun getDateFormatMinute() = SimpleDateFormat("HH:mm", Locale.CHINA)

fun getDateFormatDateAndMinute() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

fun getCurrentDate(): String = getDateFormatDate().format(Date())

fun getTimeToString(time: Long = System.currentTimeMillis(), format: SimpleDateFormat = dateFormatDefault): String =
    format.format(Date(time))

fun getTimeToString(format: SimpleDateFormat): String = getTimeToString(System.currentTimeMillis(), format)

/** Millis of [time] in [format]; 0 when it cannot be parsed. */
fun getTimeFromString(time: String?, format: SimpleDateFormat = dateFormatDefault): Long =
    runCatching { format.parse(time!!)!!.time }.getOrDefault(0L)

/** The date [days] days from today, as yyyy-MM-dd. */
fun getNewData(days: Int): String {
    val c = Calendar.getInstance()
    // Negative days go back in time, and the calendar rolls over month and year ends.
    c.add(Calendar.DAY_OF_MONTH, days)
    return getDateFormatDate().format(c.time)
}

/** True when [end] is not before [start]. */
fun checkDateIsOverStart(start: String, end: String, format: SimpleDateFormat): Boolean {
    val s = getTimeFromString(start, format)
    // An unparseable start gives false, and equal times give true.
    return s > 0 && getTimeFromString(end, format) >= s
}

/** Days from [start] to [end], both counted. */
fun dateDifferenceValue(start: String, end: String, format: SimpleDateFormat = dateFormatDate): Int =
    ((getTimeFromString(end, format) - getTimeFromString(start, format)) / 86_400_000L).toInt() + 1

/** Calendar days from [start] to [end]. */
fun getGapCount(start: Date, end: Date): Int {
    fun day(d: Date) = Calendar.getInstance().apply {
        time = d; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // Both dates are moved to midnight first, so 23:59 and 00:01 of the next day are 1 day apart.
    return ((day(end) - day(start)) / 86_400_000L).toInt()
}

// ---- money (amounts from the server are in fen) ----

fun fenToYuan(fen: String?): String = DecimalFormat("0.00").format(toDoubleSafely(fen, 0.0) / 100)

/**
 * "1234" fen gives "12.34"; null or non-numeric text gives "0.00".
 */
fun transferMoneyUnit(fen: String?): String = fenToYuan(fen)

fun doubleToCurrency(value: Double): String = DecimalFormat("0.00").format(value)

/**
 * valueOf goes through the double's shortest text, so 2.675 becomes 2.68 under HALF_UP.
 */
fun saveOneBitTwoRound(value: Double): Double = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toDouble()

fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)

/**
 * Text that is not a number becomes zero.
 */
fun toBigDecimal(value: String): BigDecimal = value.toBigDecimalOrNull() ?: BigDecimal.ZERO

/**
 * The literal text "null" is also treated as missing.
 */
fun stringReplaceNull(value: String?): String = if (value == null || value == "null") "" else value

fun getEmptyReplaceNull(value: String?): String = stringReplaceNull(value)

// ---- distance ----

/** Great-circle distance in metres. */
fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    // Haversine formula: r turns degrees into radians, and 6,371,000 m is the mean Earth radius,
    // so one degree of latitude comes out near 111,195 m.
    val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(h))
}

fun getDistance(a: LatLng, b: LatLng): Double = getDistance(a.latitude, a.longitude, b.latitude, b.longitude)

/** Metres as text: "850米" or "1.2公里". */
fun mToKm(metres: String?): String {
    val m = toDoubleSafely(metres, 0.0)
    // "850" gives "850米" and "1234" gives "1.2公里"; 999.9 shows as "999米" because toInt truncates.
    return if (m < 1000) "${m.toInt()}米" else String.format(Locale.CHINA, "%.1f公里", m / 1000)
}

// ---- scanning: the module's CaptureActivity; a router path opens its page, other text is shown ----

fun getScanCameraIntent(context: Context): Intent = Intent(context, CaptureActivity::class.java)

/**
 * Register it while the fragment is being created, before it reaches STARTED. A cancelled scan, or
 * a result without "codedContent", does nothing.
 */
fun getScanLauncher(fragment: Fragment): ActivityResultLauncher<Intent> =
    fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("codedContent")?.let {
            // A scanned router path opens its page with no title; any other text is only shown as
            // a toast.
            if (it.startsWith("/native")) RouterForwardUtils.openWebOrNativeAction(fragment.requireContext(), it, "")
            else ToastUtil.showLongToast(fragment.context, it)
        }
    }
