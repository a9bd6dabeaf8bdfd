package com.th4399.slsm.resources;

public final class R {
   public static final class attr {
   }
   public static final class drawable {
      // aapt resource value: 0x7f020000
      public static final int baseline_pets_black_18 = 0x7f020000;

      // aapt resource value: 0x7f020001
      public static final int baseline_pets_black_20 = 0x7f020001;

      // aapt resource value: 0x7f020002
      public static final int baseline_pets_black_24 = 0x7f020002;

      // aapt resource value: 0x7f020003
      public static final int baseline_pets_black_36 = 0x7f020003;

      // aapt resource value: 0x7f020004
      public static final int baseline_pets_black_48 = 0x7f020004;

      // aapt resource value: 0x7f020005
      public static final int unity_static_splash = 0x7f020005;

   }
   public static final class id {
      // aapt resource value: 0x7f040000
      public static final int unitySurfaceView = 0x7f040000;

   }
   public static final class mipmap {
      // aapt resource value: 0x7f030000
      public static final int app_icon = 0x7f030000;

   }
   public static final class string {
      // aapt resource value: 0x7f050000
      public static final int app_name = 0x7f050000;

      // aapt resource value: 0x7f050001
      public static final int game_view_content_description = 0x7f050001;

   }
   public static final class style {
      // aapt resource value: 0x7f060001
      public static final int BaseUnityTheme = 0x7f060001;

      // aapt resource value: 0x7f060000
      public static final int UnityThemeSelector = 0x7f060000;

      // aapt resource value: 0x7f060002
      public static final int UnityThemeSelector_Translucent = 0x7f060002;

   }
}
