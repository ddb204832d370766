package com.privonor.android.offerwall;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.privonor.android.offerwall";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_NAME = "offerwall";
  public static final String LIBRARY_VERSION = "0.0.1";
}
