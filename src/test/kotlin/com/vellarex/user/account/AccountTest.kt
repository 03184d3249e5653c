/*
 * Tests the mine tab's header and the account pages it leads to. JUnit builds a new AccountTest
 * per test, so each test gets its own AppDriver; some sign in the demo user first. Navigation
 * helpers chain taps and assert the landing page, so a wrong screen fails at once rather than at a
 * later missing view. The dialog helpers always act on the latest dialog Robolectric recorded, so
 * each confirm() must follow the tap that opened the dialog it means. Three tests end with a
 * sign-in attempt that shows whether the server kept a changed password or dropped the account.
 */
package com.vellarex.user.account

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.weidget.EditTextView
import com.vellarex.user.R
import com.vellarex.user.login.LoginFragment
import com.vellarex.xian.intelligence.travel.MainActivity
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The mine tab's header and the account pages behind it: profile, security centre, passwords, real name, deletion. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val driver = AppDriver()

    /** The demo user signed in, the header tapped: the account page. */
    private fun openAccount(): AppDriver {
        // The demo user is signed in before launch, so tapping the header opens the account page
        // instead of the login page, which is what a signed-out header opens.
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("user_icon_rl").idle(600)
        assertTrue(driver.page is AccountInfoFragment)
        return driver
    }

    /**
     * Tapping rl_item_logout on the account page leads to the security centre, as the assertion
     * checks. The helper returns the same driver for further chaining.
     */
    private fun openSecurityCenter() = openAccount().click("rl_item_logout").idle(600).also { assertTrue(driver.page is SecurityCenterFragment) }

    /**
     * Casts the latest dialog and throws ClassCastException if it is not an AlertDialog, so
     * callers must have just opened one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Returns the first visible view of type T inside the latest dialog. first() throws if there
     * is none, which fails the test at that point.
     */
    private inline fun <reified T : View> inDialog(): T = driver.visibleViews(dialog().window!!.decorView).filterIsInstance<T>().first()

    /**
     * Presses the latest dialog's positive button, then idles 300 so the dialog's outcome reaches
     * the page before the next assertion.
     */
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { driver.idle(300) }

    @Test
    fun headerShowsTheUserAndOpensTheAccountPageOnlyWhenSignedIn() {
        driver.launch().idle(2000).click("navigation_user")
        assertEquals("登录/注册", driver.find<TextView>("tv_btn_login")!!.text.toString())
        driver.click("user_icon_rl").idle(600)
        assertTrue(driver.page is LoginFragment)
        // Signing in while the login page is open and then going back returns to the mine tab,
        // whose header now shows the demo user's nickname.
        driver.loginDemoUser().back()
        assertEquals("长安行者", driver.find<TextView>("tv_btn_login")!!.text.toString())
        driver.click("user_icon_rl").idle(600)
        assertTrue(driver.page is AccountInfoFragment)
        assertEquals("长安行者", driver.find<TextView>("tv_nick_name")!!.text.toString())
    }

    @Test
    fun nicknameAndGenderAreSavedAndLogoutSignsOut() {
        openAccount().click("rl_item_nick")
        val nick = inDialog<EditTextView>()
        // An empty nickname is refused: after confirming, the same dialog is still showing. Only
        // the second, non-empty name goes through.
        nick.setText("")
        confirm()
        assertTrue(dialog().isShowing)
        nick.setText("小雁塔")
        confirm()
        driver.click("rl_item_gender")
        // Picks the first gender item. The page then shows 女, and the stored sex is "0".
        dialog().listView.performItemClick(null, 0, 0)
        confirm()
        assertEquals("成功", driver.toast)
        assertEquals("女", driver.find<TextView>("tv_gender")!!.text.toString())
        // With the cached userInfo cleared, the next line checks what getUserInfo gives back
        // rather than the object the page just set.
        UserLoginCache.userInfo = null
        assertEquals("小雁塔" to "0", UserLoginCache.getUserInfo().let { it.nickName to it.sex })
        driver.back()
        assertEquals("小雁塔", driver.find<TextView>("tv_btn_login")!!.text.toString())
        // The header reopens the account page, where btn_exit_login asks for confirmation.
        // Afterwards the app is back on MainActivity and signed out.
        driver.click("user_icon_rl").idle(600).click("btn_exit_login")
        confirm()
        assertTrue(driver.top is MainActivity)
        assertFalse(UserLoginCache.isLogin())
        assertEquals("登录/注册", driver.find<TextView>("tv_btn_login")!!.text.toString())
    }

    @Test
    fun modifyPasswordChecksTheOldOneThenAsksForANewLogin() {
        openSecurityCenter().click("rl_item_modify_password").idle(300)
        assertTrue(driver.page is ModifyPasswordFragment)
        // Types all four fields on every call, so each case differs from the last only in the
        // argument it changes. It returns the toast.
        val submit = { phone: String, old: String, new: String, again: String ->
            driver.type("ed_login_phone_num", phone).type("ed_old_password", old).type("ed_new_password", new)
                .type("ed_confirm_password", again).click("btn_modify").idle(300).toast
        }
        // Each failing case breaks one rule while the rest stay valid: a short phone, mismatched
        // new passwords, or an old password other than xa123456, the demo password used across
        // these tests.
        assertEquals("手机号错误", submit("138", "xa123456", "yanta666", "yanta666"))
        assertEquals("密码不一致", submit(PHONE, "xa123456", "yanta666", "yanta667"))
        assertEquals("原密码错误", submit(PHONE, "xa000000", "yanta666", "yanta666"))
        assertEquals("修改成功，请重新登录", submit(PHONE, "xa123456", "yanta666", "yanta666"))
        assertFalse(UserLoginCache.isLogin())
        // A successful change signs the user out and leaves the login page on top. Signing in with
        // yanta666 then proves the server holds the new password.
        assertTrue(driver.page is LoginFragment)
        driver.click("cb_user_protocol").type("ed_login_phone_num", PHONE).type("ed_login_password", "yanta666").click("btn_login").idle(300)
        assertTrue(driver.top is MainActivity && UserLoginCache.isLogin())
    }

    @Test
    fun retrievePasswordSetsANewOneBySmsCode() {
        // The test starts signed out, so the header opens the login page, from which the
        // retrieve-password link is reached.
        driver.launch().idle(2000).click("navigation_user").click("user_icon_rl").idle(600).click("tv_btn_retrieve_password").idle(300)
        assertTrue(driver.page is RetrievePasswordFragment)
        // An unregistered number is refused at the code request, before any password is entered.
        driver.type("ed_phone_num", "13900000000").click("btn_get_verification_code").idle(300)
        assertEquals("该手机号未注册", driver.toast)
        driver.type("ed_phone_num", PHONE).type("ed_set_password", "dayan777").type("ed_confirm_password", "dayan777").click("btn_register")
        assertEquals("验证码不能为空", driver.toast)
        // The typed code is the one the driver reports for PHONE after this request, so the server
        // check sees the code it just issued.
        driver.click("btn_get_verification_code").idle(300).type("ed_verification_code", driver.smsCode(PHONE))
        driver.type("ed_confirm_password", "dayan778").click("btn_register")
        assertEquals("密码必须一致", driver.toast)
        driver.type("ed_confirm_password", "dayan777").click("btn_register").idle(300)
        // Success leaves the user signed in with the login page open. exitLogin then forces a real
        // sign-in with the new password.
        assertTrue(UserLoginCache.isLogin() && driver.page is LoginFragment)
        UserLoginCache.exitLogin()
        driver.click("cb_user_protocol").type("ed_login_phone_num", PHONE).type("ed_login_password", "dayan777").click("btn_login").idle(300)
        assertTrue(driver.top is MainActivity && UserLoginCache.isLogin())
    }

    @Test
    fun realNameCheckIsStoredOnTheUser() {
        openSecurityCenter()
        assertEquals("未认证", driver.find<TextView>("tvSubtitleCertification")!!.text.toString())
        driver.click("rlItemCertification").idle(300)
        assertTrue(driver.page is VerifiedFragment)
        // Each submit taps btn and returns the toast. The steps below add one item at a time, so
        // each toast names the next missing or wrong input.
        val submit = { driver.click("btn").idle(300).toast }
        assertEquals("请输入姓名", submit())
        driver.type("edName", "王长安")
        assertEquals("请输入身份证号", submit())
        // This number ends in 9 where the accepted one ends in 8. Its error appears only after the
        // name, number and agreement checks have passed.
        driver.type("edCertificate", "610103199003072019")
        assertEquals("请阅读并同意用户隐私协议", submit())
        driver.click("cb_user_protocol")
        assertEquals("身份证号码有误", submit())
        // A well-formed number that another account already certified is refused.
        driver.type("edCertificate", "610113198805122011")
        assertEquals("该身份证已被其他账号认证", submit())
        driver.type("edCertificate", "610103199003072018")
        submit()
        assertTrue(driver.page is SecurityCenterFragment)
        // A successful check returns to the security centre and marks the cached user with
        // identityStatus "1".
        assertEquals("1", UserLoginCache.getUserInfo().identityStatus)
    }

    @Test
    fun deletingTheAccountNeedsTheAgreementAndThePassword() {
        openSecurityCenter().click("rl_logout_service").idle(500)
        assertTrue(driver.page is LogoutAccountFragment)
        driver.click("button")
        assertEquals("请阅读并同意注销协议", driver.toast)
        driver.click("checkBox")
        // Each attempt taps the delete button, writes the password into the dialog's textView,
        // confirms, and returns the toast. Both a short and a wrong password give the same error.
        val delete = { password: String ->
            driver.click("button")
            dialog().findViewById<TextView>(R.id.textView)!!.text = password
            confirm()
            driver.toast
        }
        assertEquals("密码错误", delete("12345"))
        assertEquals("密码错误", delete("xa000000"))
        // The right password deletes the account: the app returns to MainActivity signed out. The
        // old credentials then fail to sign in.
        delete("xa123456")
        assertTrue(driver.top is MainActivity)
        assertFalse(UserLoginCache.isLogin())
        driver.click("user_icon_rl").idle(600).click("cb_user_protocol")
        driver.type("ed_login_phone_num", PHONE).type("ed_login_password", "xa123456").click("btn_login").idle(300)
        assertEquals("账号或密码错误", driver.toast)
    }

    @Test
    fun customerServiceDialsTheHotlineFromTheMineMenu() {
        driver.launch().idle(2000).click("navigation_user").click("客服中心").idle(300)
        assertTrue(driver.page is CustomerServiceFragment)
        driver.click("lb_btn_customer_service1")
        assertTrue(driver.visibleViews(dialog().window!!.decorView).any { it is TextView && it.text.toString() == "公交公司热线900000" })
        confirm()
        // The call goes out as an ACTION_DIAL intent, recorded last in driver.outside, carrying
        // the number shown in the dialog.
        assertEquals(Intent.ACTION_DIAL to "tel:900000", driver.outside.last().let { it.action to it.data.toString() })
    }

    private companion object {
        /**
         * The demo user's phone, used for every sign-in and code request in these tests.
         */
        const val PHONE = "13800000001"
    }
}
