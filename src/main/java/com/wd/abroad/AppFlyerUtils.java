/*
 * Declares an empty public class with no fields or methods.
 */
package com.wd.abroad;

public class AppFlyerUtils {
}
