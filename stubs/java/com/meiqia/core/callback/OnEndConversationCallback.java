package com.meiqia.core.callback;

/**
 * Stand-in for the Meiqia chat SDK's answer to MQManager.endCurrentConversation (an outside
 * service, no registry serves it).
 */
public interface OnEndConversationCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
