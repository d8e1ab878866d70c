/*
 * Turns encrypted theme packages into usable resources in two steps. decryptTheme writes the
 * decrypted module to a file and records it as the selected theme. loadResources then parses that
 * file as an APK with PackageManager and wraps its Resources in a ResourceReader. A null or empty
 * module name falls back to the app's package name, which keys both the selection record and the
 * resource lookups. throwOnError decides whether failures propagate or simply produce null.
 */
package asus.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeLoader {
   public static final ThemeLoader.Companion Companion = new ThemeLoader.Companion();
   private final Context context;
   /**
    * When false, every exception in loadResources and decryptTheme is swallowed and null is
    * returned.
    */
   private final boolean throwOnError;

   public ThemeLoader(Context context) {
      this(context, false);
   }

   public ThemeLoader(Context context, boolean throwOnError) {
      this.context = context;
      this.throwOnError = throwOnError;
   }

   public final ResourceReader loadModule(String module) {
      return loadResources(module, null);
   }

   public final ResourceReader loadResources(String module, File file) {
      ResourceReader reader = null;
      try {
         PackageManager pm = this.context.getPackageManager();
         String moduleName = module != null && module.length() > 0 ? module : this.context.getPackageName();

         File moduleFile = file;
         if (moduleFile == null) {
            moduleFile = ThemeFiles.instance.getSelectedThemeFile(this.context, moduleName);
         }

         if (moduleFile != null) {
            // Parses the archive without installing it; the result is null when the file is not a
            // readable package.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(moduleFile.getAbsolutePath(), 0);
            if (packageInfo != null) {
               ApplicationInfo appInfo = packageInfo.applicationInfo;
               if (appInfo != null) {
                  // Pointing both source paths at the archive lets getResourcesForApplication load
                  // resources from the uninstalled file.
                  appInfo.sourceDir = moduleFile.getAbsolutePath();
                  appInfo.publicSourceDir = moduleFile.getAbsolutePath();
                  Resources res = pm.getResourcesForApplication(appInfo);
                  if (res != null) {
                     reader = new ResourceReader(res, moduleName);
                  }
               }
            }
         }
      } catch (Exception e) {
         if (this.throwOnError) {
            // Needed because PackageManager.NameNotFoundException is a checked exception.
            throw sneakyThrow(e);
         }
      }

      return reader;
   }

   public final File getModuleFile(String themePackage, String key, String module) {
      return decryptTheme(themePackage, key, module, null);
   }

   public final File decryptTheme(String themePackage, String key, String module, File file) {
      File result = null;
      try {
         if (themePackage == null || themePackage.length() == 0) {
            throw new IllegalArgumentException("Theme package name is empty");
         }

         if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Decryption key is empty");
         }

         String moduleName = module != null && module.length() > 0 ? module : this.context.getPackageName();

         if (file == null) {
            file = ThemeFiles.instance.getPackageFile(this.context, themePackage, moduleName);
         }

         if (file == null) {
            throw new IllegalStateException("Fail to create a theme module file");
         }

         ThemeFiles files = ThemeFiles.instance;
         final File targetFile = file;
         // Runs synchronously: a stream is copied into the target; a null stream with TRUE means
         // the module is absent, so a stale target is deleted; FALSE leaves the target as it is.
         files.loadTheme(this.context.getContentResolver(), themePackage, key, moduleName, this.throwOnError, (stream, deleteOnEmpty) -> {
            if (stream != null) {
               ThemeFiles.instance.copyStream(stream, targetFile);
            } else if (deleteOnEmpty) {
               targetFile.delete();
            } else {
               File selected = ThemeFiles.instance.getSelectedThemeFile(this.context, moduleName);
               // comparison result is not used
               Intrinsics.areEqual(selected != null ? selected.getName() : null, targetFile.getName());
            }

            return Unit.INSTANCE;
         });

         // After the callback the file exists only if it was copied now or earlier; otherwise null
         // is recorded.
         if (!file.exists() || !file.isFile()) {
            file = null;
         }

         // Saving null clears the selection and deletes the previously selected file.
         files.saveSelectedTheme(this.context, moduleName, file);
         result = file;
      } catch (Exception e) {
         if (this.throwOnError) {
            throw e;
         }
      }

      return result;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
