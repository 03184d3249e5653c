/*
 * Tests the delivery address list and its editor in one run: an add with each required field
 * checked in turn, an edit, then a delete. save taps btn_submit and returns the toast. rows counts
 * the RecyclerView's laid-out children, which here equals the number of addresses.
 */
package com.vellarex.user.address

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Delivery addresses, kept on the phone: the list of the mine menu and its editor with the editor's checks. */
@RunWith(RobolectricTestRunner::class)
class HarvestAddressTest {
    private val driver = AppDriver()

    private fun field(id: String) = driver.find<CanClearEditTextView>(id)!!

    private fun save() = driver.click("btn_submit").idle(600).toast

    private fun rows() = driver.find<RecyclerView>("rl_select_passenger")!!.childCount

    @Test
    fun addressesAreAddedEditedAndDeletedWithTheEditorsChecks() {
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("收货地址").idle(1000)
        assertEquals(0, rows())
        driver.click("btn_add_new_passenger").idle(600)
        // A new address has no delete button. It appears only when an existing address is edited.
        assertNull(driver.find("btn_delete"))
        assertEquals("姓名为不能为空", save())
        field("cdt_user_name").contentText = "李明"
        assertEquals("收货电话不能为空", save())
        field("cdt_user_id_card").contentText = "13800000001"
        assertEquals("收货地址不能为空", save())
        // The leading and trailing spaces do not survive the save: the editor later shows the
        // address without them.
        driver.type("ed_address", "  雁塔区小寨东路1号 ")
        assertEquals("已保存", save())
        assertEquals(1, rows())
        driver.click("编辑").idle(600)
        assertEquals(listOf("李明", "13800000001", "雁塔区小寨东路1号"),
            listOf(field("cdt_user_name").contentText, field("cdt_user_id_card").contentText, driver.find<EditText>("ed_address")!!.text.toString()))
        field("cdt_user_name").contentText = "李华"
        assertEquals("已保存", save())
        assertTrue("李华" in driver.texts() && "李明" !in driver.texts())
        driver.click("编辑").idle(600)
        // The unsaved name change does not block the delete, and the list ends empty.
        field("cdt_user_name").contentText = "王五"
        driver.click("btn_delete").idle(600)
        assertEquals("已删除", driver.toast)
        assertEquals(0, rows())
    }
}
