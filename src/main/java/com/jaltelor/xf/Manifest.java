/*
 * Holds the app's custom permission name strings in a nested permission class, read as
 * Manifest.permission constants.
 */
package com.jaltelor.xf;

public final class Manifest {
  public static final class permission {
    public static final String PROCESS_PUSH_MSG = "com.jaltelor.xf.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.jaltelor.xf.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.jaltelor.xf.permission.PUSH_WRITE_PROVIDER";
  }
}
