/*
 * Declares an empty public class with no fields or methods.
 */
package com.activity.cirport;

public class DateParts {
}
