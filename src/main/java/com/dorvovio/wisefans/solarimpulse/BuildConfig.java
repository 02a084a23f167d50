package com.dorvovio.wisefans.solarimpulse;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
