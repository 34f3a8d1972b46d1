package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Meiqia chat SDK's intent builder (an outside service, no registry serves it).
 * The Intent names the chat screen by its action, which the stand-in's MQConversationActivity
 * handles, and carries the client id and client info as extras.
 */
public class MQIntentBuilder {

    public static final String ACTION_CHAT = "com.meiqia.meiqiasdk.action.CHAT";
    public static final String EXTRA_CLIENT_ID = "com.meiqia.meiqiasdk.EXTRA_CLIENT_ID";
    public static final String EXTRA_CLIENT_INFO = "com.meiqia.meiqiasdk.EXTRA_CLIENT_INFO";

    private final Intent intent = new Intent(ACTION_CHAT);

    public MQIntentBuilder(Context context) {
        intent.setPackage(context.getPackageName());
    }

    public MQIntentBuilder setClientId(String clientId) {
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        return this;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
