/*
 * Empty class; it declares no state or behavior.
 */
package com.calrefen.ci101.home.data;

public class ContentLocal {
}
