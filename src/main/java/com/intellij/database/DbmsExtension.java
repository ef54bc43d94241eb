package com.intellij.database;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A DBMS-keyed extension point: plugin.xml registers one implementation per DBMS,
 * {@code <introspector dbms="POSTGRES" implementationClass="..."/>}.
 * <p>
 * A DBMS without an implementation of its own gets the one registered for {@link Dbms#UNKNOWN} (the generic one):
 * e.g. MySQL gets the generic DDL provider, MongoDB the generic session support.
 */
public class DbmsExtension<T> {
  private final ExtensionPointName<DbmsExtensionBean<T>> myEpName;

  public DbmsExtension(@NotNull String epName) {
    myEpName = new ExtensionPointName<>(epName);
  }

  /** @return the implementation for the DBMS, else the generic one, null if neither is registered */
  public @Nullable T forDbms(@NotNull Dbms dbms) {
    List<DbmsExtensionBean<T>> beans = myEpName.getExtensionList();
    T result = find(beans, dbms);
    if (result == null && dbms != Dbms.UNKNOWN) {
      result = find(beans, Dbms.UNKNOWN);
    }
    return result;
  }

  private static <T> @Nullable T find(@NotNull List<DbmsExtensionBean<T>> beans, @NotNull Dbms dbms) {
    for (DbmsExtensionBean<T> bean : beans) {
      if (Dbms.byName(bean.dbms) == dbms) {
        return bean.getInstance();
      }
    }
    return null;
  }
}
