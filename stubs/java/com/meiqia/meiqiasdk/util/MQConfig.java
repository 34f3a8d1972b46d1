package com.meiqia.meiqiasdk.util;

/**
 * Stand-in for the Meiqia chat SDK's settings (an outside service, no registry serves it). The
 * code only sets the flag that it calls e; the stand-in's plain chat screen does not read it.
 */
public class MQConfig {

    public static boolean e;
}
