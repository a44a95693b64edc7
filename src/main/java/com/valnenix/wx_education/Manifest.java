/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.valnenix.wx_education;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.valnenix.wx_education.permission.JPUSH_MESSAGE";
  }
}
