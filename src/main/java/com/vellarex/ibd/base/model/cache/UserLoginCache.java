/*
 * Keeps the logged-in user as Gson JSON under the preferences key user_info and loads it lazily
 * into the static userInfo; a non-empty token means logged in. Quick addresses are stored
 * separately as JSON under keys the caller chooses, so logging out leaves them in place.
 */
package com.vellarex.ibd.base.model.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vellarex.ibd.base.model.app.BaseModelApplication;
import com.vellarex.ibd.base.model.bean.QuickAddress;
import com.vellarex.ibd.base.model.bean.UserInfo;
import com.vellarex.ibd.base.model.util.OpenFragmentKt;
import com.vellarex.ibd.base.model.util.PreferencesUtils;

/** The logged-in user (with the token the backend issued) and the user's quick addresses, kept in preferences. */
public class UserLoginCache {
    private static final String KEY_USER = "user_info";
    public static UserInfo userInfo;

    /**
     * Reads preferences only while the cached user is null; with nothing stored it returns null
     * and reads again on the next call.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = PreferencesUtils.INSTANCE.getString(BaseModelApplication.getContext(), KEY_USER, "");
            if (!TextUtils.isEmpty(json)) userInfo = BaseModelApplication.getGson().fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    /**
     * Memory and preferences are updated together, so the user survives a restart.
     */
    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        PreferencesUtils.INSTANCE.putString(BaseModelApplication.getContext(), KEY_USER, BaseModelApplication.getGson().toJson(info));
    }

    /** Keeps the stored token when the backend sends the user again without one. */
    public static void refreshCacheUserInfo(UserInfo info) {
        // A null or empty incoming token is replaced by the stored one, which is an empty string
        // when no user is stored.
        if (info != null && TextUtils.isEmpty(info.token)) info.token = getToken();
        setUserInfo(info);
    }

    /**
     * Only checks that a token is stored locally; loginReset handles a token the backend rejects.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        UserInfo info = getUserInfo();
        return info == null || info.token == null ? "" : info.token;
    }

    public static boolean isWeChatLogin() {
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().wxOpenId);
    }

    public static boolean isAliLogin() {
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().aliOpenId);
    }

    /** A WeChat or Alipay account is bound (refunds go there). */
    public static boolean bindPayAccount() {
        return isWeChatLogin() || isAliLogin();
    }

    /**
     * Clears the user in memory and in preferences; quick-address keys are untouched.
     */
    public static void exitLogin() {
        userInfo = null;
        PreferencesUtils.INSTANCE.remove(BaseModelApplication.getContext(), KEY_USER);
    }

    /** The backend refused the token: forget the user and ask for a new login. */
    public static void loginReset(Activity activity) {
        exitLogin();
        openLogin(activity);
    }

    /**
     * Opens the login page through openFragment by class name, with its title.
     */
    public static void openLogin(Context context) {
        OpenFragmentKt.openFragment(context, "com.vellarex.user.login.LoginFragment", "登录");
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static QuickAddress getQuickAddress(String key) {
        String json = PreferencesUtils.INSTANCE.getString(BaseModelApplication.getContext(), key, "");
        return TextUtils.isEmpty(json) ? null : BaseModelApplication.getGson().fromJson(json, QuickAddress.class);
    }

    public static void setQuickAddress(QuickAddress address, String key) {
        PreferencesUtils.INSTANCE.putString(BaseModelApplication.getContext(), key, BaseModelApplication.getGson().toJson(address));
    }

    public static void setRemoveQuickAddress(String key) {
        PreferencesUtils.INSTANCE.remove(BaseModelApplication.getContext(), key);
    }
}
