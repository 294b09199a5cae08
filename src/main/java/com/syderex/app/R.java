package com.syderex.app;

/**
 * Wrapper class for resources
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;
    public static final int purple_200 = 0x7f0502d7;
    public static final int purple_500 = 0x7f0502d8;
    public static final int purple_700 = 0x7f0502d9;
    public static final int teal_200 = 0x7f0502e6;
    public static final int teal_700 = 0x7f0502e7;
    public static final int white = 0x7f0502ea;
  }

  public static final class id {
    private id() {}

    public static final int webview = 0x7f0801b9;
  }

  public static final class layout {
    private layout() {}

    public static final int main = 0x7f0b0031;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;
    public static final int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f001c;
    public static final int error_connection = 0x7f0f0029;
    public static final int error_default = 0x7f0f002a;
  }

  public static final class style {
    private style() {}

    public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f100217;
    public static final int Theme_SYDEREX = 0x7f100219;
    public static final int Theme_MyApplication = 0x7f10026a;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f120000;
    public static final int data_extraction_rules = 0x7f120001;
  }
}
