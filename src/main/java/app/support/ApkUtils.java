/*
 * Reads package data through PackageManager, for installed packages and for package files on disk,
 * and reads single zip entries out of such a file. openEntry is the one place entries are opened.
 * copyEntry streams an entry into any OutputStream, and the two extract methods wrap copyEntry
 * with a file or a content Uri as the target. Package lookups go through the flag-taking
 * getPackageInfo or getArchivePackageInfo, whose flags decide which PackageInfo fields get filled.
 * The lookup and I/O methods catch their exceptions, log them under the ApkUtils tag and return
 * null, false, 0, an empty string or an empty list instead of throwing.
 */
package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkUtils {
  /**
   * The single shared instance. The static helpers reach the instance methods through it, and the
   * class keeps no other state.
   */
  public static final ApkUtils instance = new ApkUtils();
  
  private ApkUtils() {}
  
  /**
   * Copies one archive entry into a local file and returns copyEntry's result. A null target
   * returns false at once. Any exception, including one while closing the stream, is logged with
   * the archive, the entry and the target, and turns into false.
   */
  public static final boolean extractEntryToFile(Context paramContext, File paramFile1, String paramString, File paramFile2) {
    if (paramFile2 == null)
      return false; 
    try {
      // Opening the stream creates or truncates the target before the entry is even looked up, so
      // the file can exist, possibly empty, when false comes back.
      FileOutputStream fileOutputStream = new FileOutputStream(paramFile2);
      boolean bool1;
      try {
        bool1 = instance.copyEntry(paramContext, paramFile1, paramString, fileOutputStream);
      } catch (Throwable throwable1) {
        // The output stream is closed on the failing path as well, and the throwable is rethrown
        // so the outer catch logs it.
        kotlin.io.CloseableKt.closeFinally(fileOutputStream, throwable1);
        throw throwable1;
      } 
      kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
      return bool1;
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to copy ");
      stringBuilder.append(paramFile1);
      stringBuilder.append(": ");
      stringBuilder.append(paramString);
      stringBuilder.append(" to ");
      stringBuilder.append(paramFile2);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return false;
  }
  
  /**
   * Flags 0 fill only the basic PackageInfo fields. signingInfo stays unset, so this result cannot
   * be passed to verifySignature.
   */
  public static final PackageInfo getArchiveInfo(Context paramContext, File paramFile) {
    return instance.getArchivePackageInfo(paramContext, paramFile, 0);
  }
  
  /**
   * Looks up an installed package with the given PackageManager flags. A null context or a null
   * name gives null. A lookup that throws, for example because no such package is installed, is
   * logged and also gives null.
   */
  public static final PackageInfo getPackageInfo(Context paramContext, String paramString, int paramInt) {
    PackageInfo packageInfo = null;
    if (paramContext == null)
      return null; 
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      if (packageManager != null && paramString != null)
        packageInfo = packageManager.getPackageInfo(paramString, PackageManager.PackageInfoFlags.of(paramInt)); 
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to get package info of ");
      stringBuilder.append(paramString);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return packageInfo;
  }
  
  /**
   * Version code of the calling app's own package, or 0 when the context is null or the lookup
   * fails.
   */
  public static final long getVersionCode(Context paramContext) {
    long l = 0L;
    if (paramContext != null)
      l = instance.getVersionCode(paramContext, paramContext.getPackageName()); 
    return l;
  }
  
  /**
   * Version name of the calling app's own package. It falls back to "" when the context is null,
   * the lookup fails or the package declares no versionName.
   */
  public static final String getVersionName(Context paramContext) {
    String str = null;
    if (paramContext != null) {
      PackageInfo packageInfo = instance.getPackageInfo(paramContext, paramContext.getPackageName());
      if (packageInfo != null)
        str = packageInfo.versionName; 
    } 
    if (str != null)
      return str; 
    return "";
  }
  
  /**
   * Lists the entry names of a zip file in the order ZipFile enumerates them. A null or missing
   * file gives an empty list.
   */
  public static final List<String> listEntries(File paramFile, String paramString) {
    ArrayList<String> arrayList = new ArrayList<String>();
    if (paramFile == null)
      return arrayList; 
    try {
      File file;
      if (paramFile.exists()) {
        file = paramFile;
      } else {
        file = null;
      } 
      if (file == null)
        return arrayList; 
      ZipFile zipFile = new ZipFile(file);
      try {
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
          ZipEntry zipEntry = enumeration.nextElement();
          if (zipEntry != null) {
            String str = zipEntry.getName();
            if (str != null) {
              // Only keep entries under the given prefix, if one is set
              if (paramString != null && paramString.length() != 0 && !kotlin.text.StringsKt.startsWith(str, paramString, false))
                str = null; 
              if (str != null)
                arrayList.add(str); 
            } 
          } 
        } 
      } catch (Throwable throwable1) {
        kotlin.io.CloseableKt.closeFinally(zipFile, throwable1);
        throw throwable1;
      } 
      kotlin.io.CloseableKt.closeFinally(zipFile, null);
      return arrayList;
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to list files in ");
      stringBuilder.append(paramFile);
      stringBuilder.append(": ");
      stringBuilder.append(paramString);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return arrayList;
  }
  
  /**
   * Reports whether the named activity of the given package has its enabled flag set in
   * PackageManager's answer. The first activity whose name equals the argument exactly decides the
   * result. No match, or a failed lookup, gives false.
   */
  public final boolean isActivityEnabled(Context paramContext, String paramString1, String paramString2) {
    PackageInfo packageInfo = getPackageInfo(paramContext, paramString1, PackageManager.GET_ACTIVITIES);
    if (packageInfo == null)
      return false; 
    ActivityInfo[] arrayOfActivityInfo = packageInfo.activities;
    if (arrayOfActivityInfo == null)
      return false; 
    for (ActivityInfo activityInfo : arrayOfActivityInfo) {
      String str = (activityInfo != null) ? activityInfo.name : null;
      if (kotlin.jvm.internal.Intrinsics.areEqual(paramString2, str))
        return (activityInfo != null && activityInfo.enabled); 
    } 
    return false;
  }
  
  /**
   * Like extractEntryToFile, but the target is a content Uri opened through the ContentResolver. A
   * null Uri, a null context or a null resolver gives false.
   */
  public final boolean extractEntryToUri(Context paramContext, File paramFile, String paramString, Uri paramUri) {
    if (paramUri == null)
      return false; 
    try {
      ParcelFileDescriptor parcelFileDescriptor = null;
      if (paramContext != null) {
        ContentResolver contentResolver = paramContext.getContentResolver();
        if (contentResolver != null)
          parcelFileDescriptor = contentResolver.openFileDescriptor(paramUri, "rwt"); 
      } 
      if (parcelFileDescriptor == null)
        return false; 
      boolean bool1;
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
        try {
          bool1 = instance.copyEntry(paramContext, paramFile, paramString, fileOutputStream);
        } catch (Throwable throwable1) {
          kotlin.io.CloseableKt.closeFinally(fileOutputStream, throwable1);
          throw throwable1;
        } 
        // The output stream is closed first and the descriptor after it, on both the normal and
        // the failing path.
        kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
      } catch (Throwable throwable2) {
        kotlin.io.CloseableKt.closeFinally(parcelFileDescriptor, throwable2);
        throw throwable2;
      } 
      kotlin.io.CloseableKt.closeFinally(parcelFileDescriptor, null);
      return bool1;
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to copy ");
      stringBuilder.append(paramFile);
      stringBuilder.append(": ");
      stringBuilder.append(paramString);
      stringBuilder.append(" to ");
      stringBuilder.append(paramUri);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return false;
  }
  
  /**
   * Opens the entry with openEntry and copies it with FileUtils.copyStream. The input stream is
   * closed whether the copy returns or throws. The output stream is left open for the caller to
   * close. Exceptions are logged and give false.
   */
  public final boolean copyEntry(Context paramContext, File paramFile, String paramString, OutputStream paramOutputStream) {
    try {
      InputStream inputStream = openEntry(paramContext, paramFile, paramString);
      boolean bool1;
      try {
        bool1 = FileUtils.INSTANCE.copyStream(inputStream, paramOutputStream);
      } catch (Throwable throwable1) {
        kotlin.io.CloseableKt.closeFinally(inputStream, throwable1);
        throw throwable1;
      } 
      kotlin.io.CloseableKt.closeFinally(inputStream, null);
      return bool1;
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to copy ");
      stringBuilder.append(paramFile);
      stringBuilder.append(": ");
      stringBuilder.append(paramString);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return false;
  }
  
  /**
   * Parses a package file that need not be installed, using the given flags. A null file or
   * context, a missing PackageManager or an exception gives null.
   */
  public final PackageInfo getArchivePackageInfo(Context paramContext, File paramFile, int paramInt) {
    PackageInfo packageInfo = null;
    if (paramFile == null || paramContext == null)
      return null; 
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      if (packageManager != null)
        packageInfo = packageManager.getPackageArchiveInfo(paramFile.getAbsolutePath(), paramInt); 
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to get package info of ");
      stringBuilder.append(paramFile);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return packageInfo;
  }
  
  public final PackageInfo getPackageInfo(Context paramContext, String paramString) {
    return getPackageInfo(paramContext, paramString, 0);
  }
  
  /**
   * Package name read from the package file at the given path, or "" when the path is null or the
   * file cannot be parsed.
   */
  public final String getArchivePackageName(Context paramContext, String paramString) {
    if (paramString != null) {
      PackageInfo packageInfo = getArchiveInfo(paramContext, new File(paramString));
      if (packageInfo != null) {
        String str = packageInfo.packageName;
        if (str != null)
          return str; 
      } 
    } 
    return "";
  }
  
  /**
   * Joins the parts with no separator, prefix or postfix. A limit of -1 means nothing is cut off,
   * so join("a", "b", "c") gives "abc". No arguments give "".
   */
  public final String join(String... paramVarArgs) {
    String str = null;
    if (paramVarArgs.length != 0)
      str = kotlin.collections.ArraysKt.joinToString(paramVarArgs, "", "", "", -1, "...", null); 
    return (str != null) ? str : "";
  }
  
  public final long getVersionCode(Context paramContext, String paramString) {
    return getVersionCode(getPackageInfo(paramContext, paramString));
  }
  
  /**
   * getLongVersionCode combines versionCodeMajor and versionCode into one long. A null package
   * gives 0.
   */
  public final long getVersionCode(PackageInfo paramPackageInfo) {
    return (paramPackageInfo != null) ? paramPackageInfo.getLongVersionCode() : 0L;
  }
  
  /**
   * GET_SIGNING_CERTIFICATES is what fills signingInfo. Without that flag verifySignature would
   * always return false.
   */
  public final boolean verifyArchiveSignature(Context paramContext, File paramFile) {
    return verifySignature(getArchivePackageInfo(paramContext, paramFile, PackageManager.GET_SIGNING_CERTIFICATES));
  }
  
  public final boolean verifyPackageSignature(Context paramContext, String paramString) {
    return verifySignature(getPackageInfo(paramContext, paramString, PackageManager.GET_SIGNING_CERTIFICATES));
  }
  
  /**
   * Checks a package against the single certificate fingerprint below. Missing signing data of any
   * kind gives false, and so does an exception, which is also logged.
   */
  public final boolean verifySignature(PackageInfo paramPackageInfo) {
    boolean bool = false;
    if (paramPackageInfo == null)
      return false; 
    try {
      Signature[] arrayOfSignature;
      SigningInfo signingInfo = paramPackageInfo.signingInfo;
      if (signingInfo == null)
        return false; 
      // With several signers the current content signers are used. Otherwise the certificate
      // history is used. Only the first certificate of either array is compared.
      if (signingInfo.hasMultipleSigners()) {
        arrayOfSignature = signingInfo.getApkContentsSigners();
      } else {
        arrayOfSignature = signingInfo.getSigningCertificateHistory();
      } 
      if (arrayOfSignature == null)
        return false; 
      Signature signature = (Signature)kotlin.collections.ArraysKt.firstOrNull(arrayOfSignature);
      if (signature == null)
        return false; 
      MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
      byte[] arrayOfByte = messageDigest.digest(signature.toByteArray());
      // Each digest byte becomes two uppercase hex digits with no separator, so a 20-byte SHA-1
      // digest gives 40 characters. The comparison below ignores case.
      String str = kotlin.collections.ArraysKt.joinToString(arrayOfByte, "", "", "", -1, "...", HexFormatter.INSTANCE);
      // SHA-1 fingerprint of the expected signing certificate
      bool = kotlin.text.StringsKt.equals("6b16979905b73b62dc0aa4c038149cca5a1df0ad", str, true);
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to check signature of ");
      stringBuilder.append(paramPackageInfo);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return bool;
  }
  
  /**
   * Returns a buffered, possibly decrypted stream over one entry, or null. The caller must close
   * it, because closing it also closes the underlying ZipFile. A null or missing file, or a null
   * or empty entry name, gives null without opening anything.
   */
  public final InputStream openEntry(Context paramContext, File paramFile, String paramString) {
    BufferedInputStream bufferedInputStream = null;
    if (paramFile == null)
      return null; 
    try {
      File file;
      if (paramFile.exists() && paramString != null && paramString.length() > 0) {
        file = paramFile;
      } else {
        file = null;
      } 
      if (file != null) {
        // The ZipFile is closed together with the returned stream, because that stream still reads from it.
        ZipFile zipFile = new ZipFile(file);
        ZipEntry zipEntry = zipFile.getEntry(paramString);
        InputStream inputStream;
        if (zipEntry != null) {
          inputStream = new FilterInputStream(zipFile.getInputStream(zipEntry)) {
            @Override
            public void close() throws IOException {
              try {
                super.close();
              } finally {
                zipFile.close();
              } 
            }
          };
        } else {
          // A missing entry closes the ZipFile right away, because no stream is returned that
          // could close it later.
          inputStream = null;
          zipFile.close();
        } 
        if (inputStream != null) {
          // A type of 0 or less yields a plain buffered stream. A positive type lets
          // CryptoUtils decrypt the raw stream.
          int i = CryptoUtils.parseVersionNumber(paramString);
          if (i <= 0) {
            bufferedInputStream = new BufferedInputStream(inputStream);
          } else {
            bufferedInputStream = CryptoUtils.INSTANCE.openDecryptedStream(paramContext, inputStream, i);
          } 
        } 
      } 
    } catch (Exception exception) {
      AppLog.LogTag logTag = AppLog.LogTag.ApkUtils;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Fail to open ");
      stringBuilder.append(paramFile);
      stringBuilder.append(": ");
      stringBuilder.append(paramString);
      stringBuilder.append(". ");
      stringBuilder.append(exception.getMessage());
      AppLog.errorWithThrowable(logTag, stringBuilder.toString(), exception);
    } 
    return bufferedInputStream;
  }
  
  /**
   * Same rules as isActivityEnabled, applied to the package's services. The lookup is requested
   * with GET_SERVICES so that the services array is filled.
   */
  public final boolean isServiceEnabled(Context paramContext, String paramString1, String paramString2) {
    PackageInfo packageInfo = getPackageInfo(paramContext, paramString1, PackageManager.GET_SERVICES);
    if (packageInfo == null)
      return false; 
    ServiceInfo[] arrayOfServiceInfo = packageInfo.services;
    if (arrayOfServiceInfo == null)
      return false; 
    for (ServiceInfo serviceInfo : arrayOfServiceInfo) {
      String str = (serviceInfo != null) ? serviceInfo.name : null;
      if (kotlin.jvm.internal.Intrinsics.areEqual(paramString2, str))
        return (serviceInfo != null && serviceInfo.enabled); 
    } 
    return false;
  }
  
  /**
   * Per-byte formatter used as the transform in joinToString. invoke unboxes the Byte and hands it
   * to formatHexByte.
   */
  static final class HexFormatter extends kotlin.jvm.internal.Lambda<CharSequence> implements kotlin.jvm.functions.Function1<Byte, CharSequence> {
    public static final HexFormatter INSTANCE = new HexFormatter();
    
    HexFormatter() {
      super(1);
    }
    
    public final CharSequence formatHexByte(byte param1Byte) {
      // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints as "FF" rather than a
      // negative number. %02X pads with zeros, so 10 gives "0A".
      int i = param1Byte & 0xFF;
      Integer integer = Integer.valueOf(i);
      String str = String.format("%02X", Arrays.copyOf(new Object[] { integer }, 1));
      return str;
    }
    
    @Override
    public CharSequence invoke(Byte param1Object) {
      return formatHexByte(param1Object.byteValue());
    }
  }
}
