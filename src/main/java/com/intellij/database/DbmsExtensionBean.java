package com.intellij.database;

import com.intellij.util.xmlb.annotations.Attribute;

import java.lang.reflect.Constructor;

import org.jetbrains.annotations.NotNull;

/**
 * Bean of a {@link DbmsExtension} extension point: {@code <name dbms="POSTGRES" implementationClass="..."/>}.
 * The implementation is created once, through a {@code (Dbms)} constructor if it has one, else a no-arg one
 * (either may be non-public).
 */
public final class DbmsExtensionBean<T> {
  /** {@link Dbms#getName()} of the DBMS served */
  @Attribute("dbms")
  public String dbms;

  @Attribute("implementationClass")
  public String implementationClass;

  private volatile T myInstance;

  @SuppressWarnings("unchecked")
  public @NotNull T getInstance() {
    T instance = myInstance;
    if (instance != null) return instance;
    synchronized (this) {
      if (myInstance == null) {
        try {
          Class<?> aClass = Class.forName(implementationClass, true, DbmsExtensionBean.class.getClassLoader());
          Dbms key = Dbms.byName(dbms);
          Object created;
          Constructor<?> constructor;
          try {
            constructor = aClass.getDeclaredConstructor(Dbms.class);
            constructor.setAccessible(true);
            created = constructor.newInstance(key != null ? key : Dbms.UNKNOWN);
          }
          catch (NoSuchMethodException e) {
            constructor = aClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            created = constructor.newInstance();
          }
          myInstance = (T)created;
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + implementationClass + " for DBMS " + dbms, e);
        }
      }
      return myInstance;
    }
  }
}
