package com.vellarex.xian.intelligence.travel.host

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import com.autonavi.base.amap.api.mapcore.IAMapDelegate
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app under Robolectric the way a device would: starts the backend stand-in at the app's
 * BACKEND_URL setting, launches LaunchActivity, and keeps an activity stack, starting each activity
 * the app asks for and ending each one it finishes. As a phone does, it shows the windows of the top
 * activity (dialogs, sheets, popups) above it, loads each shown map once, and taps as a finger does.
 */
class AppDriver {
    private val stack = ArrayList<ActivityController<out Activity>>()

    /** Intents the app sent outside itself (dialer, browser ...), oldest first. */
    val outside = ArrayList<Intent>()
    val app get() = RuntimeEnvironment.getApplication()

    /** The user's answer to the app's permission requests: true allows each; false leaves them to the test. */
    var allowsPermissions = false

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

    val top: Activity get() = (stack.lastOrNull() ?: error("the app has closed")).get()

    private fun push(controller: ActivityController<out Activity>) {
        stack.lastOrNull()?.pause()
        stack.add(controller)
        earlier.add(controller)
    }

    /**
     * Lets the main looper run for [millis], starting and ending activities as the app asks, and waits for the backend's answers;
     * with [realTime] that much real time passes too, so that answers from background threads arrive (the start's `wait`).
     */
    fun idle(millis: Long = 0, realTime: Boolean = false): AppDriver {
        val start = System.currentTimeMillis()
        var done = 0L
        do {
            ShadowLooper.idleMainLooper(minOf(millis - done, 100).coerceAtLeast(0), java.util.concurrent.TimeUnit.MILLISECONDS)
            done += 100
            settle()
            if (realTime) Thread.sleep((start + minOf(done, millis) - System.currentTimeMillis()).coerceAtLeast(0))
        } while (done < millis)
        // Then waits for the answers: until the app's background threads have been idle for a while (at most 10 s).
        val end = System.currentTimeMillis() + 10000
        var calm = 0
        while (calm < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(25)
            ShadowLooper.idleMainLooper()
            settle()
            calm = if (working()) 0 else calm + 1
        }
        return this
    }

    /** Whether one of the app's background threads is at work: a request to the backend or its answer, a route search. */
    private fun working() = Thread.getAllStackTraces().keys.any { t ->
        t.state == Thread.State.RUNNABLE && workers.any { t.name.startsWith(it) }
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
            if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue // the system's permission dialog
            val cls = Class.forName(intent.component?.className ?: outside.add(intent).let { continue }).asSubclass(Activity::class.java)
            push(Robolectric.buildActivity(cls, intent).setup())
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            finished.forEach { it.pause().stop().destroy() }
            stack.removeAll(finished.toSet())
            stack.lastOrNull()?.resume()
        }
        if (stack.isEmpty()) return
        if (allowsPermissions) answerPermissions()
        loadMaps()
        frame()
    }

    /** Gives the views on screen what a drawn frame gives them (nothing draws here): a pager's or scroller's scroll goes on, and ends. */
    private fun frame() = windows().forEach { root -> visibleViews(root).forEach { it.computeScroll() } }

    private val answered = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())

    /** Allows what the activities asked for, as the user would in the system's dialog. */
    private fun answerPermissions() = stack.map { it.get() }.forEach { activity ->
        val asked = shadowOf(activity).lastRequestedPermission ?: return@forEach
        if (!answered.add(asked)) return@forEach
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private val loaded = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())

    /** Calls each shown map's load listeners once, as AMap does once it has drawn (it draws nothing here). */
    private fun loadMaps() = maps().forEach { view ->
        mapListeners(view.map, AMap.OnMapLoadedListener::class.java).toList().filter { loaded.add(it) }.forEach { it.onMapLoaded() }
    }

    /** The text of the last toast shown. */
    val toast: String? get() = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /** The page (fragment) that the top activity shows. */
    val page: Fragment? get() = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull()

    /** The listeners of [type] (e.g. AMap.OnMapLoadedListener) set on [map]: AMap draws nothing here, so call them as the map would. */
    @Suppress("UNCHECKED_CAST")
    fun <L> mapListeners(map: AMap, type: Class<L>): List<L> {
        val delegate = mapDelegate(map)
        val byKey = { o: Any -> o.javaClass.methods.firstOrNull { it.returnType == List::class.java && it.parameterTypes.contentEquals(arrayOf(Int::class.javaPrimitiveType)) } }
        val manager = delegate.javaClass.declaredFields.mapNotNull { it.isAccessible = true; it.get(delegate) }.first { byKey(it) != null }
        return byKey(manager)!!.invoke(manager, type.hashCode()) as List<L>? ?: emptyList()
    }

    private fun mapDelegate(map: AMap) = AMap::class.java.getDeclaredField("mapDelegate").apply { isAccessible = true }.get(map)

    /** The maps on screen. */
    fun maps(): List<MapView> = views().filterIsInstance<MapView>().filter { it.getGlobalVisibleRect(android.graphics.Rect()) }

    /** The visible markers of the maps on screen, each with its map, in the order they were added. */
    fun markers(): List<Pair<AMap, Marker>> = maps().flatMap { view ->
        val layer = (mapDelegate(view.map) as IAMapDelegate).glOverlayLayer
        val overlays = layer.javaClass.declaredFields.first { Map::class.java.isAssignableFrom(it.type) }.apply { isAccessible = true }.get(layer) as Map<*, *>
        overlays.values.filterIsInstance<Marker>().filter { it.isVisible }.sortedBy { it.id.filter(Char::isDigit).toLongOrNull() }.map { view.map to it }
    }

    /** Taps marker [which] (its title, or its number in `screen`, from 1), as a finger would: the map's marker-click listeners hear it. */
    fun marker(which: String): AppDriver {
        val all = markers()
        val (map, marker) = which.toIntOrNull()?.let { all.getOrNull(it - 1) } ?: all.lastOrNull { it.second.title == which } ?: error("no marker '$which'")
        return tapMarker(map, marker)
    }

    fun tapMarker(map: AMap, marker: Marker): AppDriver {
        mapListeners(map, AMap.OnMarkerClickListener::class.java).toList().firstOrNull { it.onMarkerClick(marker) }
        return idle(500)
    }

    /** The last SMS code the backend stand-in wrote to its log for [phone]. */
    fun smsCode(phone: String): String = Regex("SMS code for $phone: (\\d{6})").findAll(log.toString()).last().groupValues[1]

    /** Pauses and resumes the top activity, as leaving the app and coming back does. */
    fun pauseResume(): AppDriver {
        stack.last().pause().resume()
        return idle()
    }

    /** The root views of the windows on screen, the top one last: the top activity's, then the dialogs, sheets and popups it shows. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        val decor = top.window.decorView
        return listOf(decor) + roots.filterIsInstance<View>().filter { it !== decor && it.isAttachedToWindow && it.visibility == View.VISIBLE && ownerOf(it) === top }
    }

    /** The window (a dialog's, the activity's) whose root is [root], or null for a popup. */
    private fun windowOf(root: View): android.view.Window? =
        runCatching { root.javaClass.getDeclaredField("mWindow").apply { isAccessible = true }.get(root) as android.view.Window? }.getOrNull()

    private fun ownerOf(root: View): Activity? {
        var context: Context? = windowOf(root)?.context ?: root.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    /**
     * The view [name] (an id name, else a text or its first line), on screen, of the topmost window that holds one;
     * `<name>#<n>` is the n-th of the views that match, in the order `screen` lists them.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(name: String): T? {
        val nth = Regex("(.+)#(\\d+)").matchEntire(name.trim())?.groupValues
        val key = nth?.get(1) ?: name.trim()
        val id = app.resources.getIdentifier(key, "id", app.packageName)
        fun TextView.shows(): Boolean = text.toString().trim().let { it == key || it.lineSequence().first().trim() == key }
        if (nth != null) return windows().flatMap { shownViews(it) }.filter { (id != 0 && it.id == id) || (it is TextView && it.shows()) }.getOrNull(nth[2].toInt() - 1) as T?
        for (root in windows().asReversed()) {
            val views = shownViews(root)
            return ((if (id != 0) views.firstOrNull { it.id == id } else null)
                ?: views.lastOrNull { it is TextView && it.shows() } ?: continue) as T
        }
        return null
    }

    /** Taps [name] (see [find]) as a finger would, else a Compose text. */
    fun click(name: String): AppDriver = find<View>(name)?.let { tap(it) } ?: composeClick(name)

    /** Taps [view] as a finger would: its nearest clickable view hears it, or the list that holds it as a row. */
    fun tap(view: View): AppDriver {
        var target: View = view
        while (!target.isClickable) {
            val parent = target.parent as? View ?: break
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(target)
                parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                return idle()
            }
            if (parent is RecyclerView && hearsTouch(parent)) return touch(parent, view)
            target = parent
        }
        (if (target.isClickable) target else view).performClick()
        return idle()
    }

    private fun hearsTouch(list: RecyclerView) =
        (RecyclerView::class.java.getDeclaredField("mOnItemTouchListeners").apply { isAccessible = true }.get(list) as List<*>).isNotEmpty()

    /** A finger's tap on [view], given to [list] (which hears it through its item-touch listeners). */
    private fun touch(list: View, view: View): AppDriver {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val base = IntArray(2).also { list.getLocationInWindow(it) }
        val x = at[0] - base[0] + view.width / 2f
        val y = at[1] - base[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, it, x, y, 0)) }
        return idle(1500)
    }

    /** Types [text] into the field [name], or into the EditText that it holds. */
    fun type(name: String, text: String): AppDriver {
        val view = find<View>(name)
        ((view as? EditText ?: view?.let { visibleViews(it).filterIsInstance<EditText>().firstOrNull() }) ?: error("no field '$name'")).setText(text)
        return idle()
    }

    /** Sets the date (yyyy-MM-dd) or time (HH:mm) picker on top to [value] and confirms it. */
    fun pick(value: String): AppDriver {
        val n = value.split("-", ":").map { it.toInt() }
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is DatePickerDialog -> dialog.updateDate(n[0], n[1] - 1, n[2])
            is TimePickerDialog -> dialog.updateTime(n[0], n[1])
            else -> error("no date or time picker on top")
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return idle(300)
    }

    /** The back key: the top window hears it (a dialog or popup closes), else the top activity. */
    fun back(): AppDriver {
        val window = windows().last()
        if (window !== top.window.decorView) {
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        } else {
            (top as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: top.onBackPressed()
        }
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

    /** The visible views under [root] that are on screen (not, say, on a pager's page that is off screen), as `screen` lists them. */
    fun shownViews(root: View): List<View> = visibleViews(root).filter { it.getGlobalVisibleRect(android.graphics.Rect()) }

    /** The visible views of every window on screen, the top window's last. */
    fun views(): List<View> = windows().flatMap { visibleViews(it) }

    /** The texts of every window on screen, Compose's included. */
    fun texts(): List<String> =
        views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() } + composeTexts()

    /** The Compose nodes of every window on screen. */
    fun composeNodes(roots: List<View> = windows()): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots.flatMap { visibleViews(it) }.filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    /** The texts Compose shows. */
    fun composeTexts(roots: List<View> = windows()): List<String> = composeNodes(roots).mapNotNull { it.text }

    /** Taps the (last) Compose text [text], as a tap on its clickable element would. */
    fun composeClick(text: String, millis: Long = 1000): AppDriver {
        val node = composeNodes().lastOrNull { it.text?.trim() == text } ?: error("no visible view '$text' on ${top.javaClass.simpleName}")
        val click = SemanticsActions.OnClick
        generateSequence(node) { it.parent }.first { click in it.config }.config[click].action!!.invoke()
        return idle(millis)
    }

    private var toastsSeen = 0
    private var outsideSeen = 0

    /** The texts of the toasts shown since the last call. */
    fun newToasts(): List<String> = shadowOf(app).shownToasts.drop(toastsSeen).also { toastsSeen += it.size }.map { toast ->
        ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(Shadow.extract<ShadowToast>(toast)) as String? ?: ""
    }

    /** The top activity, its fragments, then each window on screen (the top one last) with its views on screen and the pages its web views were given, the maps' markers, and the toasts and outside intents since the last screen. */
    fun screen(): String {
        val sb = StringBuilder("activity ${top.javaClass.name}\n")
        fun frags(fs: List<Fragment>, depth: Int) {
            fs.filter { it.isVisible }.forEach {
                sb.append("  ".repeat(depth)).append("fragment ${it.javaClass.name}\n")
                frags(it.childFragmentManager.fragments, depth + 1)
            }
        }
        (top as? FragmentActivity)?.let { frags(it.supportFragmentManager.fragments, 1) }
        windows().forEachIndexed { i, root ->
            if (i > 0) sb.append("window ${windowOf(root)?.callback?.let { (it as? androidx.appcompat.view.WindowCallbackWrapper)?.wrapped ?: it }
                ?.javaClass?.simpleName ?: "PopupWindow"}\n")
            val shown = shownViews(root)
            shown.forEach { v ->
                val name = if (v.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
                val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                if (name.isNotEmpty() || text != null) sb.append("view ${v.javaClass.simpleName} id=$name${text?.let { " text=\"$it\"" } ?: ""}\n")
            }
            // A web view draws nothing here and so has no size: it is on screen when its nearest parent with a size is.
            visibleViews(root).filterIsInstance<WebView>().filter { web ->
                generateSequence(web.parent as? View) { it.parent as? View }.firstOrNull { it.width > 0 && it.height > 0 } in shown
            }.forEach { sb.append("web ${shadowOf(it).lastLoadedUrl}\n") }
            composeTexts(listOf(root)).filter { it.isNotBlank() }.forEach { sb.append("compose text=\"$it\"\n") }
        }
        markers().forEachIndexed { i, (_, m) -> sb.append("marker ${i + 1} ${m.title?.takeIf { it.isNotBlank() } ?: "(${m.position.latitude}, ${m.position.longitude})"}\n") }
        newToasts().forEach { sb.append("toast \"$it\"\n") }
        outside.drop(outsideSeen).forEach { sb.append("outside ${it.action} ${it.data ?: ""}\n") }
        outsideSeen = outside.size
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

        /** The names of the threads that carry the app's background work (RxJava, coroutines, OkHttp, executors, plain threads). */
        private val workers = listOf("Rx", "DefaultDispatcher-worker", "OkHttp Dispatcher", "AsyncTask", "pool-", "Thread-")

        /** The backend's log: standard output, copied here as well. */
        private val log = java.io.ByteArrayOutputStream().also { copy ->
            val out = System.out
            System.setOut(java.io.PrintStream(object : java.io.OutputStream() {
                override fun write(b: Int) = out.write(b).also { copy.write(b) }
            }, true))
        }
    }
}
