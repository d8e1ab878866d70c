package app.prepackaged;

import java.io.File;
import java.util.concurrent.Callable;

import m0.h_2;
import o6.l_2;

/**
 * Wraps another factory: each call passes that factory's own result for the same configuration
 * into a PrepackagedOpenHelper, along with the name, file and loader given here.
 */
public final class PrepackagedOpenHelperFactory implements h_2.c_2 {

  private final String databaseName;
  private final File databaseFile;
  private final Callable prepackagedLoader;
  private final h_2.c_2 mDelegate;

  public PrepackagedOpenHelperFactory(String databaseName, File databaseFile,
      Callable prepackagedLoader, h_2.c_2 delegate) {

    l_2.e(delegate, "mDelegate");
    this.databaseName = databaseName;
    this.databaseFile = databaseFile;
    this.prepackagedLoader = prepackagedLoader;
    this.mDelegate = delegate;
  }

  @Override
  public h_2 a(h_2.b_2 configuration) {
    l_2.e(configuration, "configuration");
    return new PrepackagedOpenHelper(configuration.a, databaseName,
        databaseFile, prepackagedLoader, configuration.c.a, mDelegate.a(configuration));
  }
}
