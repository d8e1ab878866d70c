/*
 * Reads typed values and raw files from a Resources object by resource name, looking each one up
 * in the stored package name. Each getter asks getIdentifier for the name and type, and treats an
 * identifier of 0 as "not present", which leaves the caller's default in place. Any exception is
 * logged through ThemeLog and the default or null is returned, so lookups never throw. Raw
 * resources can be opened as a stream, or copied into a file through ThemeFiles.copyStream.
 */
package asus.theme;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.InputStream;

public final class ResourceReader {
   public static final ResourceReader.Companion Companion = new ResourceReader.Companion();
   /**
    * Package name passed to getIdentifier; ThemeLoader supplies the module name, which falls back
    * to the app's own package name.
    */
   private final String module;
   private final Resources resources;

   public ResourceReader(Resources resources, String module) {
      this.resources = resources;
      this.module = module;
   }

   /**
    * For example, getBoolean("missing", true) finds identifier 0 and returns true unchanged.
    */
   public final boolean getBoolean(String name, boolean defValue) {
      try {
         int id = this.resources.getIdentifier(name, "bool", this.module);
         if (id != 0) {
            defValue = this.resources.getBoolean(id);
         }
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to get boolean " + name + ". " + e.getMessage(), null);
      }

      return defValue;
   }

   public final int getColor(String name, int defValue) {
      try {
         int id = this.resources.getIdentifier(name, "color", this.module);
         if (id != 0) {
            // A null theme resolves the color without theme attributes.
            defValue = ResourcesCompat.getColor(this.resources, id, null);
         }
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to get color " + name + ". " + e.getMessage(), null);
      }

      return defValue;
   }

   public final int getInteger(String name, int defValue) {
      try {
         int id = this.resources.getIdentifier(name, "integer", this.module);
         if (id != 0) {
            defValue = this.resources.getInteger(id);
         }
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to get integer " + name + ". " + e.getMessage(), null);
      }

      return defValue;
   }

   /**
    * A null file returns null before any lookup. When the raw resource is missing, nothing is
    * copied, yet a file that already exists at that path is still returned.
    */
   public final File getRawFile(String name, File file) {
      if (file == null) {
         return null;
      }

      try {
         InputStream stream = openRawResource(name);
         if (stream != null) {
            // Closes the raw stream after copying, even if copyStream throws.
            try (InputStream input = stream) {
               ThemeFiles.instance.copyStream(input, file);
            }
         }

         return file.exists() && file.isFile() ? file : null;
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to get raw file " + name + " to " + file + ". " + e.getMessage(), null);
         return null;
      }
   }

   public final String getString(String name) {
      return getStringOrDefault(name, null);
   }

   public final String getStringOrDefault(String name, String defValue) {
      try {
         int id = this.resources.getIdentifier(name, "string", this.module);
         if (id != 0) {
            String value = this.resources.getString(id);
            if (value != null) {
               defValue = value;
            }
         }
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to get string " + name + ". " + e.getMessage(), null);
      }

      return defValue;
   }

   /**
    * The caller owns the returned stream and must close it; it is null when the name is missing or
    * opening fails.
    */
   public final InputStream openRawResource(String name) {
      InputStream stream = null;
      try {
         int id = this.resources.getIdentifier(name, "raw", this.module);
         if (id != 0) {
            stream = this.resources.openRawResource(id);
         }
      } catch (Exception e) {
         ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to open raw file " + name + ". " + e.getMessage(), null);
      }

      return stream;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
