package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.Manifest
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime

// Helpers of the dynamic-line tests: the way in, the backend's "dynamic" state, maps.

/** Times [minutes] from now, "HH:mm". */
fun soon(vararg minutes: Int): List<String> = minutes.map { LocalTime.now().withSecond(0).withNano(0).plusMinutes(it.toLong()).toString() }

/** The backend's dynamic line [id]. */
fun AppDriver.dynLine(id: String = "DL01"): JsonObject =
    backend.data().getAsJsonObject("dynamic").getAsJsonArray("lines").map { it.asJsonObject }.first { it.get("lineUuid").asString == id }

/** Gives line [id] the shifts [times] today. */
fun AppDriver.shifts(vararg times: String, id: String = "DL01"): AppDriver {
    dynLine(id).add("shifts", JsonArray().apply { times.forEach { add(it) } })
    return this
}

/** Starts the app signed in, located by 高新路口 with the location permission granted; line DL01 runs the shifts [times]. */
fun AppDriver.flexStart(vararg times: String = soon(30, 60).toTypedArray()): AppDriver {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    UserLocationCache.locationLatLng = LatLng(34.2345, 108.8842)
    launch().idle(2000).loginDemoUser()
    return shifts(*times)
}

/** Loads every map of the top page, as the map would once drawn. */
fun AppDriver.mapsLoaded(): AppDriver {
    fun maps(v: View): List<MapView> = if (v is MapView) listOf(v) else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { maps(g.getChildAt(it)) } }.orEmpty()
    maps(top.window.decorView).forEach { m -> mapListeners(m.map, AMap.OnMapLoadedListener::class.java).toList().forEach { it.onMapLoaded() } }
    return idle(1500)
}

/** The page on top, as a [T]. */
inline fun <reified T> AppDriver.pageOf(): T = (top as FragmentActivity).supportFragmentManager.fragments.first { it is T } as T

/** The signed-in user's newest order in the backend. */
val AppDriver.newestOrder: JsonObject get() = backend.data().getAsJsonArray("orders").last().asJsonObject

/** The views of every window on screen (dialogs and sheets included), the top one last. */
fun AppDriver.windowViews(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
    return roots.filterIsInstance<View>().flatMap { visibleViews(it) }
}

/** Taps the view [idName] of the topmost window that has one. */
fun AppDriver.tapId(idName: String, millis: Long = 800): AppDriver {
    val id = app.resources.getIdentifier(idName, "id", app.packageName)
    windowViews().last { it.id == id }.performClick()
    return idle(millis)
}

/** Walks the line page to the order page: boarding at the first hot station, alighting at [down] of the hot list. */
fun AppDriver.rideToOrderPage(down: String = "锦业路口"): AppDriver {
    click("ed_up_bus_station").idle(1000).mapsLoaded().click("tv_station_name").click("tv_commit").idle(1000)
    click("ed_down_bus_station").idle(1000).mapsLoaded().click("btn_more").click(down).click("tv_commit").idle(2000)
    return this
}
