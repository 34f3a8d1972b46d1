/*
 * Holds shared string constants in nested static classes: an intent extra key, a re-login action
 * name and a re-login permission name.
 */
package com.evleto.okhttp.service;

/**
 * 权限，常量静态类
 */
public class Libapps {

    public static class LibKey {
        public static final String KEY_EXTRA_NEED_REGISTER_TOKEN = "com.sample.okhttp.KEY_EXTRA_NEED_REGISTER_TOKEN";
    }

    public static class LibActions {
        public static final String ACTION_RE_LOGIN = "com.sample.okhttp.ACTION_RE_LOGIN";
    }

    public static class LibRequiresPermission {
        public static final String PERMISSION_RE_LOGIN = "com.ralrenex.mobile.PERMISSION_RE_LOGIN";
    }
}
