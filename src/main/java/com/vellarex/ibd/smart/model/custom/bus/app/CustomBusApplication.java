package com.vellarex.ibd.smart.model.custom.bus.app;

import android.content.Context;

import com.google.gson.Gson;
import com.vellarex.ibd.base.model.app.BaseModelApplication;

/** The custom-bus module's view of the application: its context and the shared Gson. */
public class CustomBusApplication {
    public static Gson gson = BaseModelApplication.gson;

    public static Context getContext() {
        return BaseModelApplication.getContext();
    }

    public static Gson getGson() {
        return gson;
    }
}
