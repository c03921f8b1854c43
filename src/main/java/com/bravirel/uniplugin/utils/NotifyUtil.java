/*
 * Declares a class with no fields or methods.
 */
package com.bravirel.uniplugin.utils;

public class NotifyUtil {
}
