/*
 * A mutable holder of two public strings, first and second, with no behaviour.
 */
package com.ralrenex.mobile.app;

public final class TextPair {
    public String first;
    public String second;
}
