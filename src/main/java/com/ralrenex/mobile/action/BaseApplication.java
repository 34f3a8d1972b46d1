package com.ralrenex.mobile.action;

import android.app.Application;
import android.content.Context;

import com.ralrenex.mobile.app.EventSubscriberIndex;
import com.ralrenex.mobile.util.LocaleHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: its instance is the context for preferences and images, it applies the
 * chosen language, installs the EventBus subscriber index and holds the WeChat API.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private IWXAPI wxApi;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The subscriber index goes into the default EventBus before anything asks for it.
        EventBus.builder().addIndex(new EventSubscriberIndex()).installDefaultEventBus();
        // The same app id that ShareActivity registers.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * The customer-service client id for a caller without a mobile number. Clients are made per
     * mobile number (HomeFragment), so there is none for the whole application.
     */
    public String getMQClientID() {
        return null;
    }
}
