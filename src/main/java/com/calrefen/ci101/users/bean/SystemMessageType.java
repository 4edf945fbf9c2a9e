/*
 * Empty class with no fields or methods.
 */
package com.calrefen.ci101.users.bean;

public class SystemMessageType {
}
