package cn.com.prisavel.robineight;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.robin8.rb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android_channel_yingyongbao";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";
}
