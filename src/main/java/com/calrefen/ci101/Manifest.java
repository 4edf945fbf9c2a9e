/*
 * Holds one custom permission name string, scoped under the app package.
 */
package com.calrefen.ci101;

 public final class Manifest {
 public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.calrefen.ci101.permission.MIPUSH_RECEIVE";
}
}
