/*
 * Exercises the passenger list, reached from the mine tab, and the picker opened through router
 * 256, signed in as the demo user whose seeded data holds one passenger. names reads the rows the
 * list has laid out. field returns a clear-text widget whose content is set directly, and submit
 * taps the button and returns the latest toast. The picker test registers this instance on
 * EventBus's default bus, so onChosen catches the RouteData the picker posts, and unregisters it
 * before the checks.
 */
package com.vellarex.user.passenger

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's passengers: the list from the mine menu (add, edit, delete) and the picker other pages open with router 256. */
@RunWith(RobolectricTestRunner::class)
class PassengerTest {
    private val driver = AppDriver()
    /**
     * Set by onChosen; if nothing is posted it stays null, and the !! below fails the test.
     */
    private var chosen: RouteData? = null

    @Subscribe
    fun onChosen(data: RouteData) {
        chosen = data
    }

    /**
     * Only the rows the RecyclerView has laid out as children, so it lists every passenger only
     * while all of them fit on screen.
     */
    private fun names(): List<String> = driver.find<RecyclerView>("rl_select_passenger")!!.let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun field(id: String) = driver.find<CanClearEditTextView>(id)!!

    /**
     * The 600 ms idle lets the backend answer before the toast is read.
     */
    private fun submit() = driver.click("btn_submit").idle(600).toast

    @Test
    fun passengersAreAddedEditedAndDeletedFromTheMineMenu() {
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("常用乘车人").idle(600)
        assertEquals(listOf("张小安"), names())
        driver.click("btn_add_new_passenger").idle(600)
        field("cdt_user_name").setContentText("王小雁")
        field("cdt_user_id_card").setContentText("610103199003072018")
        assertEquals("添加成功", submit())
        assertEquals(listOf("张小安", "王小雁"), names())
        // Tapping a row by its name opens that passenger's edit page.
        driver.click("王小雁").idle(600)
        assertTrue(driver.page is EditPassengerFragment)
        field("cdt_user_address").setContentText("碑林区南门")
        assertEquals("修改成功", submit())
        driver.click("王小雁").idle(600)
        assertEquals("碑林区南门", field("cdt_user_address").contentText)
        driver.click("btn_delete").idle(600)
        assertEquals("已删除", driver.toast)
        assertEquals(listOf("张小安"), names())
    }

    @Test
    fun theFormChecksNameAndIdCardAndTheBackendChecksThem() {
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("常用乘车人").idle(600)
        driver.click("btn_add_new_passenger").idle(600)
        // Each submit stops at the first failing check: name, then ID card, then the backend's
        // duplicate check, then phone.
        assertEquals("姓名为不能为空", submit())
        field("cdt_user_name").setContentText("王小雁")
        assertEquals("身份证号不能为空", submit())
        field("cdt_user_id_card").setContentText("610103199003072019")
        assertEquals("身份证号码有误", submit())
        // The seeded passenger's ID card, so the backend reports it as already added.
        field("cdt_user_id_card").setContentText("610113201506181024")
        assertEquals("该乘车人已添加", submit())
        field("cdt_user_id_card").setContentText("610103199003072018")
        field("cdt_user_phone").setContentText("12345")
        assertEquals("手机号码错误", submit())
        driver.back().idle(600).click("张小安").idle(600)
        // On an existing passenger's edit page, the inputs inside the name and ID card widgets
        // (child 1) are disabled.
        assertFalse(field("cdt_user_name").getChildAt(1).isEnabled || field("cdt_user_id_card").getChildAt(1).isEnabled)
    }

    @Test
    fun pickerPostsTheChosenPassengersUpToTheLimit() {
        driver.loginDemoUser().launch().idle(2000)
        EventBus.getDefault().register(this)
        // The "data" argument lists the passengers already ticked, so the seeded passenger starts
        // selected.
        val known = Gson().toJson(listOf(PassengerInfoResponse("P0001", "张小安", "610113201506181024")))
        // allowSingleMaxNum caps the selection at 2; srcFlag comes back as the posted RouteData's
        // tag.
        RouterForwardUtils.startFragmentRouter(driver.top, 256, "选择乘车人",
            bundleOf("status" to 2, "allowSingleMaxNum" to 2, "srcFlag" to "order-1", "data" to known))
        driver.idle(600)
        for ((name, idCard) in listOf("王小雁" to "610103199003072018", "李小塔" to "61011319851010123X")) {
            driver.click("btn_add_new_passenger").idle(600)
            field("cdt_user_name").setContentText(name)
            field("cdt_user_id_card").setContentText(idCard)
            submit()
        }
        // One passenger is ticked from the start, so the first new one makes 2 and the second
        // would make 3, over the cap.
        driver.click("王小雁").idle(600).click("李小塔").idle(600)
        assertEquals("可选人数不能超过2", driver.toast)
        // Unticking the preselected passenger frees a place for the second new one; the result is
        // the two added passengers.
        driver.click("张小安").idle(600).click("李小塔").idle(600).click("btn_select_determine")
        EventBus.getDefault().unregister(this)
        assertEquals(256 to "order-1", chosen!!.router to chosen!!.tag)
        // content is a JSON array of the chosen passengers, in list order.
        val names = Gson().fromJson(chosen!!.content, Array<PassengerInfoResponse>::class.java).map { it.passengerName }
        assertEquals(listOf("王小雁", "李小塔"), names)
    }
}
