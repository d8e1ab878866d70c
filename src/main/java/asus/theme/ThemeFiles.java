/*
 * Manages theme files under a "themes" folder in the app's files directory, and reads encrypted
 * theme and wallpaper zip archives. A theme archive is read from a fixed system path when it
 * exists there, and otherwise from a content URI built by WallpaperUris. The matching entry is
 * decrypted by AesStreams and handed to a callback, so the stream is only valid inside that
 * callback. The selected theme for each module is stored as an absolute path in a text file named
 * after the module: saveSelectedTheme writes it and getSelectedThemeFile reads it. Checked
 * IOExceptions are rethrown unchecked through sneakyThrow.
 */
package asus.theme;

import android.content.ContentResolver;
import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ThemeFiles {
   public static final ThemeFiles instance = new ThemeFiles();

   private ThemeFiles() {
   }

   // Advances the stream to the first entry matching the given name; null when none is found.
   private final ZipInputStream seekEntry(ZipInputStream stream, String name) {
      try {
         ZipEntry entry;
         for (entry = stream.getNextEntry(); entry != null; entry = stream.getNextEntry()) {
            String entryName = entry.getName();
            // The match is a case-sensitive substring test, and an entry with a null name also
            // stops the loop.
            if (entryName == null || StringsKt.contains(entryName, name, false)) {
               break;
            }
         }

         // The returned stream is positioned at the found entry, so reading it yields that entry's
         // bytes.
         return entry == null ? null : stream;
      } catch (IOException e) {
         // sneakyThrow never returns; the throw keyword only lets the method compile without
         // declaring IOException.
         throw sneakyThrow(e);
      }
   }

   /**
    * This file is named after the module and holds the path of the selected theme.
    */
   private final File getModuleFile(Context context, String moduleName) {
      File filesDir = this.getThemesDir(context);
      return filesDir != null ? new File(filesDir, moduleName) : null;
   }

   private final File getSystemThemeFile(String packageName) {
      File themeFile = new File("/system/etc/AsusTheme/themes/" + packageName + ".zip");
      // Only an existing regular file counts; null makes openThemeStream fall back to the content
      // resolver.
      return !themeFile.exists() || !themeFile.isFile() ? null : themeFile;
   }

   private final File getThemesDir(Context context) {
      File themesDir = new File(context.getFilesDir(), "themes");
      // Null only when the folder is missing and mkdirs fails.
      return !themesDir.exists() && !themesDir.mkdirs() ? null : themesDir;
   }

   private final void openThemeStream(ContentResolver resolver, String packageName, boolean throwOnError, Function1<? super ZipInputStream, Unit> callback) {
      try {
         File packageFile = this.getSystemThemeFile(packageName);
         if (packageFile != null) {
            callback.invoke(new ZipInputStream(new FileInputStream(packageFile)));
         } else {
            InputStream input;
            try {
               input = resolver.openInputStream(WallpaperUris.instance.themeFileUri(packageName));
            } catch (Exception e) {
               // throwOnError only attaches the exception to the log entry; the failure is not
               // rethrown, and the callback then receives null.
               ThemeLog.instance.log(ThemeLog.LogTag.AsusThemeSdk, "Fail to open " + packageName + ". " + e.getMessage(), !throwOnError ? null : e);
               input = null;
            }

            if (input != null) {
               // The provider stream is closed once the callback returns.
               try (InputStream stream = input) {
                  callback.invoke(new ZipInputStream(stream));
               }
            } else {
               callback.invoke(null);
            }
         }
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * For example, package "com.example.theme" with module "app" gives
    * themes/com.example.theme.app.
    */
   public final File getPackageFile(Context context, String packageName, String module) {
      File filesDir = this.getThemesDir(context);
      return filesDir != null ? new File(filesDir, packageName + "." + module) : null;
   }

   // The module file holds the path of the currently selected theme file.
   public final File getSelectedThemeFile(Context context, String module) {
      try {
         File moduleFile = this.getModuleFile(context, module);
         File theme = null;
         if (moduleFile != null && moduleFile.exists() && moduleFile.isFile()) {
            String path;
            try (BufferedReader reader = new BufferedReader(new FileReader(moduleFile))) {
               // Only the first line is read; an empty line, or a path that no longer points to a
               // file, yields null.
               path = reader.readLine();
            }

            if (path != null && path.length() > 0) {
               File candidate = new File(path);
               if (candidate.exists() && candidate.isFile()) {
                  theme = candidate;
               }
            }
         }

         return theme;
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * The callback's Boolean is TRUE when the archive opened but the module entry was missing or
    * decryption gave null, and FALSE when no archive could be opened.
    */
   public final void loadTheme(ContentResolver contentResolver, String packageName, String key, String module, boolean throwOnError, Function2<? super InputStream, ? super Boolean, Unit> callback) {
      this.openThemeStream(contentResolver, packageName, throwOnError, stream -> {
         try {
            if (stream != null) {
               try (ZipInputStream zipStream = stream) {
                  boolean handled = false;
                  // The module name is matched as a substring of each entry name.
                  ZipInputStream entryStream = seekEntry(zipStream, module);
                  if (entryStream != null) {
                     InputStream decrypted = AesStreams.INSTANCE.decryptStream(packageName, key, entryStream);
                     if (decrypted != null) {
                        // The decrypted stream is closed as soon as the callback returns, so the
                        // callback must finish reading inside it.
                        try (InputStream themeStream = decrypted) {
                           callback.invoke(themeStream, Boolean.TRUE);
                        }
                        handled = true;
                     }
                  }

                  if (!handled) {
                     callback.invoke(null, Boolean.TRUE);
                  }
               }
            } else {
               callback.invoke(null, Boolean.FALSE);
            }
         } catch (IOException e) {
            throw sneakyThrow(e);
         }

         return Unit.INSTANCE;
      });
   }

   public final InputStream findWallpaperStream(ZipFile zipFile, String sku) throws IOException {
      // Substring matching accepts any file extension and any leading path, e.g.
      // "x/sku1/drawable/asus_wallpaper.png" matches sku "sku1".
      String prefix = sku + "/drawable/asus_wallpaper.";
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
         ZipEntry entry = entries.nextElement();
         if (StringsKt.contains(entry.getName(), prefix, false)) {
            InputStream stream = zipFile.getInputStream(entry);
            if (stream != null) {
               return stream;
            }
         }
      }

      return null;
   }

   /**
    * Returns Unit only if the callback ran; null when the provider gives no stream, the entry is
    * absent or decryption yields null. A FileNotFoundException from openInputStream propagates.
    */
   public final Unit openThemeArchive(ContentResolver contentResolver, String sku, String key, Function1<? super InputStream, Unit> callback) throws FileNotFoundException {
      InputStream input = contentResolver.openInputStream(WallpaperUris.instance.wallpaperFileUri(sku));
      Unit result = null;
      if (input != null) {
         try (InputStream archive = input; ZipInputStream stream = new ZipInputStream(archive)) {
            if (seekEntry(stream, "com.teltario.wallpaper") != null) {
               InputStream wallpaperInputStream = AesStreams.INSTANCE.decryptStream(sku, key, stream);
               if (wallpaperInputStream != null) {
                  try (InputStream inputStream = wallpaperInputStream) {
                     callback.invoke(inputStream);
                  }
                  result = Unit.INSTANCE;
               }
            }
         } catch (IOException e) {
            throw sneakyThrow(e);
         }
      }

      return result;
   }

   public final Unit saveSelectedTheme(Context context, String module, File file) {
      try {
         File moduleFile = this.getModuleFile(context, module);
         if (moduleFile == null) {
            // Null signals that the themes folder could not be created.
            return null;
         }

         File oldFile = instance.getSelectedThemeFile(context, module);
         // Deletes the previously selected file unless it is the same path, so switching themes
         // removes the old decrypted copy; a null file also deletes it.
         if (oldFile != null && !Intrinsics.areEqual(oldFile.getAbsolutePath(), file != null ? file.getAbsolutePath() : null)) {
            oldFile.delete();
         }

         try (BufferedWriter writer = new BufferedWriter(new FileWriter(moduleFile))) {
            // A null file writes an empty line, which getSelectedThemeFile reads as no selection.
            writer.write(file != null ? file.getAbsolutePath() : "");
            writer.flush();
         }

         return Unit.INSTANCE;
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Overwrites the target file; the input stream is left open for the caller.
    */
   public final void copyStream(InputStream input, File file) {
      try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
         byte[] buffer = new byte[8192];
         while (true) {
            int count = input.read(buffer);
            // read returns -1 at end of stream, and a count of 0 also ends the copy.
            if (count <= 0) {
               break;
            }

            output.write(buffer, 0, count);
         }

         output.flush();
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the checked exception is thrown as it is; the
      // RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }
}
