package com.sylatia.ncutmobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
