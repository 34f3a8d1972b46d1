package com.evleto.okhttp.annotations;

/**
 * 修复条件
 */
public enum Condition {
    /** null, 或空字符串 */
    EMPTY
}
