package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * Stand-in for the Meiqia chat SDK's manager (an outside customer-service service, no registry
 * serves it). Nothing reaches a chat server: a client id is made here and answered at once, and
 * ending a conversation always succeeds.
 */
public class MQManager {

    private static MQManager instance;

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void createMQClient(OnInitCallback callback) {
        callback.onSuccess(UUID.randomUUID().toString());
    }

    public void endCurrentConversation(OnEndConversationCallback callback) {
        callback.onSuccess();
    }
}
