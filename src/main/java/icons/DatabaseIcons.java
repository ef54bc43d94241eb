package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/** Icons of the database API. */
public final class DatabaseIcons {
  public static final Icon Sql = IconLoader.getIcon("/icons/sqlConsoleFile.svg", DatabaseIcons.class);

  private DatabaseIcons() {
  }
}
