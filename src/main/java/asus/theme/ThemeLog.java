/*
 * Writes SDK messages to Android's error log under the tag from LogTag, adding the stack trace
 * when a throwable is given; a null message is logged as the text "null".
 */
package asus.theme;

import android.util.Log;

public final class ThemeLog {
   public static final ThemeLog instance = new ThemeLog();

   private ThemeLog() {
   }

   public final void log(ThemeLog.LogTag tag, String message, Throwable throwable) {
      if (throwable != null) {
         Log.e(tag.getTag(), message == null ? "null" : message, throwable);
      } else {
         Log.e(tag.getTag(), message == null ? "null" : message);
      }
   }

   public enum LogTag {
      AsusThemeSdk("AsusThemeSdk");

      private final String tag;

      LogTag(String tag) {
         this.tag = tag;
      }

      public final String getTag() {
         return this.tag;
      }
   }
}
