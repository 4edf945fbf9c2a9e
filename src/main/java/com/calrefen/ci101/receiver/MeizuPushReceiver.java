/*
 * Declares a class with no fields or methods, so it has no behavior of its own.
 */
package com.calrefen.ci101.receiver;

public class MeizuPushReceiver {
}
