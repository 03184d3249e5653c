package com.vellarex.xian.intelligence.travel.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vellarex.backend.BackendServer
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.xian.intelligence.travel.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app under Robolectric the way a device would: starts the backend stand-in at the app's
 * BACKEND_URL setting, launches LaunchActivity, and keeps an activity stack, starting each activity
 * the app asks for and ending each one it finishes.
 */
class AppDriver {
    private val stack = ArrayList<ActivityController<out Activity>>()

    /** Intents the app sent outside itself (dialer, browser ...), oldest first. */
    val outside = ArrayList<Intent>()
    val app get() = RuntimeEnvironment.getApplication()

    /** The running backend stand-in; its data() is the live state, for setting what the app cannot. */
    lateinit var backend: BackendServer

    /** Starts the backend stand-in afresh (state seeded from data.json again) at the app's BACKEND_URL port. */
    fun startBackend() {
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        val port = Uri.parse(info.metaData.getString("BACKEND_URL")).port
        BackendServer.start(port).stop()
        backend = BackendServer.start(port)
    }

    /** Signs in the data file's demo user as a login would: the user with the token the backend knows. */
    private var signedIn = false

    fun loginDemoUser(): AppDriver {
        signedIn = true
        UserLoginCache.setUserInfo(UserInfo().apply {
            id = "U1001"
            token = "demo-token-U1001"
            phone = "13800000001"
            nickName = "长安行者"
        })
        return this
    }

    fun launch(): AppDriver {
        earlier.forEach { runCatching { it.destroy() } }
        earlier.clear()
        // Statics outlive a test: forget an earlier test's user, its position and its last accepted click.
        if (!signedIn) UserLoginCache.userInfo = null
        UserLocationCache.location = null
        UserLocationCache.locationPoiInfo = null
        UserLocationCache.locationLatLng = UserLocationCache.getCityCenter().let { com.amap.api.maps.model.LatLng(it[0], it[1]) }
        BtnClickUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, -1000)
        startBackend()
        push(Robolectric.buildActivity(LaunchActivity::class.java).setup())
        return this
    }

    val top: Activity get() = stack.last().get()

    private fun push(controller: ActivityController<out Activity>) {
        stack.lastOrNull()?.pause()
        stack.add(controller)
        earlier.add(controller)
    }

    /** Lets the main looper run for [millis], starting and ending activities as the app asks, and waits for the backend's answers. */
    fun idle(millis: Long = 0): AppDriver {
        var left = millis
        do {
            ShadowLooper.idleMainLooper(minOf(left, 100), java.util.concurrent.TimeUnit.MILLISECONDS)
            left -= 100
            settle()
        } while (left > 0)
        repeat(20) {
            Thread.sleep(25)
            ShadowLooper.idleMainLooper()
            settle()
        }
        return this
    }

    /** Idles until [done] holds (answers from background threads, e.g. route searches), at most [millis]. */
    fun until(millis: Long = 10000, done: () -> Boolean): AppDriver {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) idle(100)
        return this
    }

    private fun settle() {
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedActivity ?: break
            val cls = Class.forName(intent.component?.className ?: outside.add(intent).let { continue }).asSubclass(Activity::class.java)
            push(Robolectric.buildActivity(cls, intent).setup())
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            finished.forEach { it.pause().stop().destroy() }
            stack.removeAll(finished.toSet())
            stack.lastOrNull()?.resume()
        }
    }

    /** The text of the last toast shown. */
    val toast: String? get() = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /** The page (fragment) that the top activity shows. */
    val page: Fragment? get() = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull()

    /** The listeners of [type] (e.g. AMap.OnMapLoadedListener) set on [map]: AMap draws nothing here, so call them as the map would. */
    @Suppress("UNCHECKED_CAST")
    fun <L> mapListeners(map: com.amap.api.maps.AMap, type: Class<L>): List<L> {
        val delegate = com.amap.api.maps.AMap::class.java.getDeclaredField("mapDelegate").apply { isAccessible = true }.get(map)
        val byKey = { o: Any -> o.javaClass.methods.firstOrNull { it.returnType == List::class.java && it.parameterTypes.contentEquals(arrayOf(Int::class.javaPrimitiveType)) } }
        val manager = delegate.javaClass.declaredFields.mapNotNull { it.isAccessible = true; it.get(delegate) }.first { byKey(it) != null }
        return byKey(manager)!!.invoke(manager, type.hashCode()) as List<L>
    }

    /** The last SMS code the backend stand-in wrote to its log for [phone]. */
    fun smsCode(phone: String): String = Regex("SMS code for $phone: (\\d{6})").findAll(log.toString()).last().groupValues[1]

    /** Pauses and resumes the top activity, as leaving the app and coming back does. */
    fun pauseResume(): AppDriver {
        stack.last().pause().resume()
        return idle()
    }

    fun <T : View> find(name: String): T? {
        val root = top.window.decorView
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        @Suppress("UNCHECKED_CAST")
        return (if (id != 0) visibleViews(root).firstOrNull { it.id == id } else null) as T?
            ?: visibleViews(root).lastOrNull { it is TextView && it.text.toString() == name } as T?
    }

    fun click(name: String): AppDriver {
        val view = find<View>(name) ?: error("no visible view '$name' on ${top.javaClass.simpleName}")
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        return idle()
    }

    fun type(name: String, text: String): AppDriver {
        (find<EditText>(name) ?: error("no field '$name'")).setText(text)
        return idle()
    }

    fun back(): AppDriver {
        (top as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: top.onBackPressed()
        return idle()
    }

    fun visibleViews(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(): List<String> = visibleViews(top.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    fun screen(): String {
        val sb = StringBuilder("activity ${top.javaClass.name}\n")
        fun frags(fs: List<Fragment>, depth: Int) {
            fs.filter { it.isVisible }.forEach {
                sb.append("  ".repeat(depth)).append("fragment ${it.javaClass.name}\n")
                frags(it.childFragmentManager.fragments, depth + 1)
            }
        }
        (top as? FragmentActivity)?.let { frags(it.supportFragmentManager.fragments, 1) }
        visibleViews(top.window.decorView).filter { it.getGlobalVisibleRect(android.graphics.Rect()) }.forEach { v ->
            val name = if (v.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (name.isNotEmpty() || text != null) sb.append("view ${v.javaClass.simpleName} id=$name${text?.let { " text=\"$it\"" } ?: ""}\n")
        }
        return sb.toString()
    }

    fun shot(file: String) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(file).absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** The activities this JVM's drivers started: ended at the next launch, so that pages of earlier tests stop hearing events. */
        private val earlier = ArrayList<ActivityController<out Activity>>()

        /** The backend's log: standard output, copied here as well. */
        private val log = java.io.ByteArrayOutputStream().also { copy ->
            val out = System.out
            System.setOut(java.io.PrintStream(object : java.io.OutputStream() {
                override fun write(b: Int) = out.write(b).also { copy.write(b) }
            }, true))
        }
    }
}
