package com.meiqia.core.c;

/**
 * Stand-in for the Meiqia chat SDK's answer to MQManager.endCurrentConversation (an outside
 * service, no registry serves it; the name is the one the code calls).
 */
public interface f {

    void onSuccess();

    void onFailure(int code, String message);
}
