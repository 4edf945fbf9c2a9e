/*
 * Empty class: it declares no fields or methods.
 */
package com.calrefen.ci101.util;

public class NotificationUtil {
}
