/*
 * Drives the sign-in, SMS-code, register and phone-binding pages through AppDriver, and reads each
 * outcome from the last toast, the top activity or page, and UserLoginCache. Each test gets its
 * own driver, and launch restarts BackendServer from its seeded data. Launch also clears the
 * cached user unless loginDemoUser was called, so every test here starts signed out. Steps must
 * follow the page's order: tick the consent box before submitting, and request a code before
 * reading it, because smsCode returns the last code the backend logged for that phone.
 */
package com.vellarex.user.login

import android.widget.TextView
import androidx.core.os.bundleOf
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.account.ModifyPassword2Fragment
import com.vellarex.xian.intelligence.travel.MainActivity
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in from the mine tab: password, SMS code, registration, binding a phone after a third-party sign-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val driver = AppDriver()
    /**
     * The same phone that AppDriver.loginDemoUser gives the demo user, so the seeded backend
     * already holds this account.
     */
    private val phone = "13800000001"

    /** Logged out, a tap on the mine tab's header opens the login page. */
    private fun openLogin(): AppDriver {
        // The 2000 ms idle lets LaunchActivity hand over to MainActivity before the mine tab is
        // tapped.
        driver.launch().idle(2000).click("navigation_user").click("user_icon_rl").idle(300)
        assertTrue(driver.page is LoginFragment)
        return driver
    }

    /**
     * Fills in the phone and password and submits; callers tick the consent box first, or expect
     * the consent toast.
     */
    private fun login(password: String) = driver.type("ed_login_phone_num", phone).type("ed_login_password", password).click("btn_login").idle(300)

    /** The register page: the pager's second page, once its scroll has ended. */
    private fun openRegister() = openLogin().click("item_register_status").idle(1000)

    @Test
    fun passwordLoginSignsInAndGoesBackToTheMineTab() {
        openLogin().click("cb_user_protocol")
        login("xa123456")
        assertTrue(driver.top is MainActivity)
        // The token must differ from the one loginDemoUser would set, so the cached login came
        // from this sign-in.
        assertTrue(UserLoginCache.isLogin() && UserLoginCache.getToken() != "demo-token-U1001")
        // The mine tab's header now shows the account's nickname in place of its login button
        // text.
        assertEquals("长安行者", driver.find<TextView>("tv_btn_login")!!.text.toString())
    }

    @Test
    fun passwordLoginChecksItsInputAndTheStoredPassword() {
        openLogin()
        // Without consent the consent check fails first, before the phone or password is looked
        // at.
        login("xa123456")
        assertEquals("请阅读并同意用户隐私协议", driver.toast)
        // A seven-digit phone gets the same toast as a wrong password, so the toast alone cannot
        // tell the two checks apart.
        driver.click("cb_user_protocol").type("ed_login_phone_num", "1380000").click("btn_login")
        assertEquals("账号或密码错误", driver.toast)
        login("xa654321")
        assertEquals("账号或密码错误", driver.toast)
        assertFalse(UserLoginCache.isLogin())
        assertTrue(driver.page is LoginFragment)
    }

    @Test
    fun smsCodeLoginSignsInThenSetsANewPassword() {
        openLogin().click("cb_user_protocol").click("tv_btn_code_login")
        driver.type("ed_login_phone_num", phone).click("btn_get_verification_code").idle(300)
        // The code typed is the one the backend logged for this phone after the request above.
        driver.type("ed_verification_code", driver.smsCode(phone)).click("btn_login").idle(300)
        assertTrue(UserLoginCache.isLogin())
        // After a code login the app goes on to the page for setting a new password.
        assertTrue(driver.page is ModifyPassword2Fragment)
        driver.type("ed_new_password", "chang888").type("ed_confirm_password", "chang888").click("btn_modify").idle(300)
        assertTrue(driver.top is MainActivity)
        // Signs out through the cache only, so MainActivity stays on top and a tap on the header
        // opens the login page again.
        UserLoginCache.exitLogin()
        driver.click("user_icon_rl").idle(300).click("cb_user_protocol")
        // Signing in with the new password shows that the change reached the backend.
        login("chang888")
        assertTrue(driver.top is MainActivity && UserLoginCache.isLogin())
    }

    @Test
    fun smsCodeLoginChecksThePhoneAndTheCode() {
        openLogin().click("cb_user_protocol").click("tv_btn_code_login").click("btn_login")
        assertEquals("请输入手机号", driver.toast)
        // "138" fails the format check before any request is sent; the well-formed unknown number
        // below reaches the backend, which refuses it.
        driver.type("ed_login_phone_num", "138").click("btn_get_verification_code")
        assertEquals("手机号码输入错误", driver.toast)
        driver.type("ed_login_phone_num", "13900000000").click("btn_get_verification_code").idle(300)
        assertEquals("该手机号未注册", driver.toast)
        driver.type("ed_login_phone_num", phone).click("btn_login")
        assertEquals("请输入验证码", driver.toast)
        // A second request right after the first is refused as too soon.
        driver.click("btn_get_verification_code").idle(300).click("btn_get_verification_code").idle(300)
        assertEquals("验证码已发送，请稍后再试", driver.toast)
        val code = driver.smsCode(phone)
        // Picks a code that cannot match: "111111" if the real code is "000000", else "000000".
        driver.type("ed_verification_code", if (code == "000000") "111111" else "000000").click("btn_login").idle(300)
        assertEquals("验证码错误", driver.toast)
        assertFalse(UserLoginCache.isLogin())
    }

    @Test
    fun registerMakesAnAccountAndSignsIn() {
        // This phone must be absent from the seeded accounts, or the code request would be refused
        // as in the next test.
        val newPhone = "13900000009"
        openRegister().type("ed_phone_num", newPhone).click("btn_get_verification_code").idle(300)
        driver.type("ed_verification_code", driver.smsCode(newPhone)).type("ed_set_password", "qujiang1").type("ed_confirm_password", "qujiang1")
        driver.click("cb_user_protocol").click("btn_register").idle(300)
        assertTrue(driver.top is MainActivity)
        assertEquals(newPhone, UserLoginCache.getUserInfo().phone)
        // For this new account the header shows the phone, where the demo account showed its
        // nickname.
        assertEquals(newPhone, driver.find<TextView>("tv_btn_login")!!.text.toString())
    }

    @Test
    fun registerChecksItsInputAndRefusesAKnownPhone() {
        openRegister()
        // Taps register and returns the latest toast; each step below makes one more field valid,
        // so the next check in order is the one that fails.
        val submit = { driver.click("btn_register").idle(300).toast }
        assertEquals("请阅读并同意用户隐私协议", submit())
        driver.click("cb_user_protocol").type("ed_phone_num", "1390000")
        assertEquals("手机号码错误", submit())
        driver.type("ed_phone_num", phone)
        assertEquals("验证码不能为空", submit())
        driver.type("ed_verification_code", "123456")
        assertEquals("密码不能为空", submit())
        driver.type("ed_set_password", "abc").type("ed_confirm_password", "abc")
        assertEquals("密码最少6位,最多16位", submit())
        // Both passwords are seven characters and differ only in the last letter, so only the
        // match check fails.
        driver.type("ed_confirm_password", "abcdefg").type("ed_set_password", "abcdefh")
        assertEquals("两次输入的密码不一致", submit())
        // A known phone passed every submit check above; it is refused only when a code is
        // requested for it.
        driver.click("btn_get_verification_code").idle(300)
        assertEquals("该手机号已注册", driver.toast)
    }

    @Test
    fun bindPhoneAfterAThirdPartySignInBindsTheAccount() {
        driver.launch().idle(2000)
        // Opens the binding page directly, with the arguments it reads; arg2 ends up as the
        // account's wxOpenId.
        openFragment(driver.top, BindPhoneFragment::class.java.name, "绑定手机号", bundleOf("arg1" to "2", "arg2" to "wx-open-1"))
        driver.idle(300).click("btn_get_verification_code")
        assertEquals("请输入手机号", driver.toast)
        driver.click("btn")
        // The code button and the submit button word the missing-phone toast differently.
        assertEquals("手机号不能为空", driver.toast)
        driver.type("ed_login_phone_num", phone).click("btn_get_verification_code").idle(300).click("btn")
        assertEquals("验证码不能为空", driver.toast)
        driver.type("ed_verification_code", driver.smsCode(phone)).click("btn").idle(300)
        assertTrue(driver.top is MainActivity)
        assertEquals("wx-open-1", UserLoginCache.getUserInfo().wxOpenId)
        // Binding to an existing phone keeps that account's nickname and adds the open id.
        assertEquals("长安行者", UserLoginCache.getUserInfo().nickName)
    }
}
