package com.vallaria.icontrol.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
