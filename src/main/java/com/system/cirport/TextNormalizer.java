/*
 * Rewrites text with a single regex replaceAll; a null text throws NullPointerException.
 */
package com.system.cirport;

public class TextNormalizer {
    public static final String normalize(String text)
    {
        return text.replaceAll("", "");
    }
}
