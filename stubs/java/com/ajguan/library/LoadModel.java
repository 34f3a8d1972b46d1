package com.ajguan.library;

/**
 * Stand-in for EasyRefreshLayout's LoadModel: COMMON_MODEL asks for more at the end of the list,
 * NONE does not.
 */
public enum LoadModel {
    COMMON_MODEL,
    NONE
}
