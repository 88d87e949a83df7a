/*
 * Holds one public static String, userKey, which is not final and can be reassigned.
 */
package com.system.cirport;

public class UserConstants {

    public static String userKey = "user";
}
