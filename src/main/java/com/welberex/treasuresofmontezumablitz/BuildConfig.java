package com.welberex.treasuresofmontezumablitz;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
