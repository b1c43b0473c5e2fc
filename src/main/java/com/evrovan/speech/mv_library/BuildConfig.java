package com.evrovan.speech.mv_library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evrovan.speech.mv_library";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUGABLE = false;
  public static final String TONE_URL = "https://api.voice.example/voice_input/vctts/v1/speakers";
  public static final String AUTHORITY_IP = "api.voice.example";
  public static final int AUTHORITY_PORT = 443;
  public static final String SERVICE_IP = "api.voice.example";
  public static final int SERVICE_PORT = 443;
  public static final String VERSION_NAME = "1.4";
  public static final int VERSION_CODE = 1;
}
