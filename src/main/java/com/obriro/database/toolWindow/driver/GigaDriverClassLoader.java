/*
 * Loads candidate classes from a set of jar URLs and keeps the ones that implement
 * java.sql.Driver, reporting progress to the current progress indicator. The parent is the
 * platform class loader, so only the given jars and platform classes are visible.
 */
package com.obriro.database.toolWindow.driver;

import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.LinkedHashSet;
import java.util.Set;

public class GigaDriverClassLoader extends URLClassLoader implements AutoCloseable {
  private static final Logger log = Logger.getInstance(GigaDriverClassLoader.class);

  /**
   * Insertion-ordered, so the results follow the iteration order of the class-name set.
   */
  private final Set<Class<? extends Driver>> drivers = new LinkedHashSet<>();
  private final Set<String> classNames;

  public GigaDriverClassLoader(URL[] urls, Set<String> outerClassNames) {
    super(urls, getParentClassLoader());

    classNames = outerClassNames;
  }

  private static ClassLoader getParentClassLoader() {
    return ClassLoader.getPlatformClassLoader();
  }

  /**
   * Clears earlier results and returns the same set instance each time. The fraction is set before
   * each class, so four names give 0, 0.25, 0.5 and 0.75. Cancellation is rethrown; any other
   * failure, linkage errors included, is logged and that class is skipped.
   */
  public Set<Class<? extends Driver>> scan() {
    drivers.clear();
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    indicator.setText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection.check.driver"));
    int index = 0;
    for (String className : classNames) {
      indicator.checkCanceled();
      indicator.setText2(className);
      indicator.setFraction((double)index / (double)classNames.size());
      try {
        Class<?> clazz = loadClass(className);
        if (Driver.class.isAssignableFrom(clazz)) {
          @SuppressWarnings("unchecked")
          Class<? extends Driver> driver = (Class<? extends Driver>)clazz;
          drivers.add(driver);
        }
      }
      catch (Throwable e) {
        if (e instanceof ProcessCanceledException) {
          throw ((ProcessCanceledException)e);
        }
        log.warn("Failed to load class %s because of: %s".formatted(className, e));
      }
      index++;
    }
    return drivers;
  }
}
