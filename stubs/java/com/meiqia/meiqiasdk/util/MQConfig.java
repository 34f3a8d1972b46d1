package com.meiqia.meiqiasdk.util;

/**
 * Stand-in for the Meiqia chat SDK's settings (an outside service, no registry serves it). The
 * code only sets the flag that it calls e; the chat screen that would read it is outside the app.
 */
public class MQConfig {

    public static boolean e;
}
