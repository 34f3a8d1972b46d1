package com.meiqia.core.callback;

/**
 * Stand-in for the Meiqia chat SDK's answer to MQManager.createMQClient (an outside service, no
 * registry serves it).
 */
public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
