/*
 * Supplies a fixed encoded string unchanged through a static accessor.
 */
package app.util;

public class ConfigStrings {
    public static String getEncodedValue()
    {
        return "1J!P*!$R0V'!o%7l";
    }
}
