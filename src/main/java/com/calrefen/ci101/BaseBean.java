/*
 * Empty public class with no fields, methods or constructor declared.
 */
package com.calrefen.ci101;

public class BaseBean {
}
