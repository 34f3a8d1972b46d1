package com.meiqia.core.c;

/**
 * Stand-in for the Meiqia chat SDK's answer to MQManager.createMQClient (an outside service, no
 * registry serves it; the name is the one the code calls).
 */
public interface j {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
