package app.prepackaged;

import java.io.File;
import java.util.concurrent.Callable;

import androidx.room.SQLiteCopyOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps another factory: each call passes that factory's own result for the same configuration
 * into a SQLiteCopyOpenHelper, along with the name, file and loader given here.
 */
public final class PrepackagedOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

  private final String databaseName;
  private final File databaseFile;
  private final Callable prepackagedLoader;
  private final SupportSQLiteOpenHelper.Factory mDelegate;

  public PrepackagedOpenHelperFactory(String databaseName, File databaseFile,
      Callable prepackagedLoader, SupportSQLiteOpenHelper.Factory delegate) {

    Intrinsics.checkNotNullParameter(delegate, "mDelegate");
    this.databaseName = databaseName;
    this.databaseFile = databaseFile;
    this.prepackagedLoader = prepackagedLoader;
    this.mDelegate = delegate;
  }

  @Override
  public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
    Intrinsics.checkNotNullParameter(configuration, "configuration");
    return new SQLiteCopyOpenHelper(configuration.context, databaseName,
        databaseFile, prepackagedLoader, configuration.callback.version, mDelegate.create(configuration));
  }
}
