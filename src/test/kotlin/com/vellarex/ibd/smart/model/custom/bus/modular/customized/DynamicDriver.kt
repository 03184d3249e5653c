package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.Manifest
import androidx.fragment.app.FragmentActivity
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
    launch().idle(2000).loginDemoUser()
    UserLocationCache.setLocation(com.amap.api.location.AMapLocation("gps").apply { latitude = 34.2345; longitude = 108.8842 })
    return shifts(*times)
}

/** The page on top, as a [T]. */
inline fun <reified T> AppDriver.pageOf(): T = (top as FragmentActivity).supportFragmentManager.fragments.first { it is T } as T

/** The signed-in user's newest order in the backend. */
val AppDriver.newestOrder: JsonObject get() = backend.data().getAsJsonArray("orders").last().asJsonObject

/** Walks the line page to the order page: boarding at the first hot station, alighting at [down] of the hot list. */
fun AppDriver.rideToOrderPage(down: String = "锦业路口"): AppDriver {
    click("ed_up_bus_station").idle(1000).click("tv_station_name").click("tv_commit").idle(1000)
    click("ed_down_bus_station").idle(1000).click("btn_more").click(down).click("tv_commit").idle(2000)
    return this
}

/** Scans [code] with the home page's scan button, as the camera would answer. */
fun AppDriver.scan(code: String): AppDriver {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val home = top
    click("scan_icon")
    val request = shadowOf(home).nextStartedActivityForResult
    top.finish()
    shadowOf(home).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().putExtra("codedContent", code))
    return idle(2000)
}

/** Taps the marker of station [name] on the map (the marker that holds the station). */
fun AppDriver.tapStation(name: String): AppDriver =
    markers().first { (it.second.`object` as? com.vellarex.customize.bus.http.bean.Station)?.stationName == name }.let { (map, marker) -> tapMarker(map, marker) }

/** The line's station [uuid] in the backend, as the app's Station. */
fun AppDriver.station(uuid: String, id: String = uuid.substringBefore("-")): com.vellarex.customize.bus.http.bean.Station =
    com.google.gson.Gson().fromJson(dynLine(id).getAsJsonArray("stations").first { it.asJsonObject.get("stationUuid").asString == uuid },
        com.vellarex.customize.bus.http.bean.Station::class.java)

/** An order for [riders] adults from [up] to [down] on the shift at today's [time], as the V3 order page places it. */
fun ride(up: com.vellarex.customize.bus.http.bean.Station, down: com.vellarex.customize.bus.http.bean.Station, time: String, amount: String, riders: Int = 1) =
    com.vellarex.customize.bus.http.bean.OrderBuyRequest(
        up.stationName, up.stationUuid, up.lat, up.lng, down.stationName, down.stationUuid, down.lat, down.lng, amount, "", "1", "",
        "${java.time.LocalDate.now()} $time", "1", "", "1", "1", "", "", "",
        com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray(riders), "${java.time.LocalDate.now()} $time", "DL01"
    )

/** Places [request] with the app's service: the backend's answer. */
fun order(request: com.vellarex.customize.bus.http.bean.OrderBuyRequest) =
    com.vellarex.customize.bus.http.http.getDynamicBusService().order(request).blockingFirst()
