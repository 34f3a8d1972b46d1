package com.gyf.barlibrary;

/**
 * Stand-in for ImmersionBar's BarHide: whether the status bar shows.
 */
public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_SHOW_BAR
}
