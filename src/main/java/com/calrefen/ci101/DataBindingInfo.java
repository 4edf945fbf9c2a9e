/*
 * Empty public class; it declares no fields, methods or constructors.
 */
package com.calrefen.ci101;

public class DataBindingInfo {

}
