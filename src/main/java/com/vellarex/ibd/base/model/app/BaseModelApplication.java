/*
 * A static holder that init fills with the application context and a UserLocationService, which
 * other code reaches through the getters. One Gson instance is shared by the whole app.
 */
package com.vellarex.ibd.base.model.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

/** The application's shared context, Gson and location service, set up by init() at start. */
public class BaseModelApplication {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    public static Gson gson = new Gson();
    public static UserLocationService userLocationService;

    /**
     * Must run before getContext, getDeviceId or getUserLocationService is used; the service is
     * created here but not started.
     */
    public static void init(Context application) {
        context = application;
        userLocationService = new UserLocationService(application);
    }

    public static Context getContext() {
        return context;
    }

    public static Gson getGson() {
        return gson;
    }

    public static UserLocationService getUserLocationService() {
        return userLocationService;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string.
        return id == null ? "" : id;
    }
}
