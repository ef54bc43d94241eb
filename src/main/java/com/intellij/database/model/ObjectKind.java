package com.intellij.database.model;

import com.intellij.database.DatabaseDynamicBundle;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kind of a database object. Instances are unique (compared with {@code ==}) and ordered by declaration:
 * containers before their contents.
 */
public final class ObjectKind implements Comparable<ObjectKind> {
  private static final Map<String, ObjectKind> ourByCode = new ConcurrentHashMap<>();
  private static int ourCount;

  public static final ObjectKind ROOT = new ObjectKind("ROOT");
  public static final ObjectKind DATABASE = new ObjectKind("DATABASE");
  public static final ObjectKind EXTERNAL_DATABASE = new ObjectKind("EXTERNAL DATABASE");
  public static final ObjectKind SCHEMA = new ObjectKind("SCHEMA");
  public static final ObjectKind EXTERNAL_SCHEMA = new ObjectKind("EXTERNAL SCHEMA");
  public static final ObjectKind SEQUENCE = new ObjectKind("SEQUENCE");
  public static final ObjectKind TABLE = new ObjectKind("TABLE");
  public static final ObjectKind VIEW = new ObjectKind("VIEW");
  public static final ObjectKind MAT_VIEW = new ObjectKind("MATERIALIZED VIEW");
  public static final ObjectKind PACKAGE = new ObjectKind("PACKAGE");
  public static final ObjectKind ROUTINE = new ObjectKind("ROUTINE");
  public static final ObjectKind SCHEDULED_EVENT = new ObjectKind("SCHEDULED EVENT");
  public static final ObjectKind COLUMN = new ObjectKind("COLUMN");
  public static final ObjectKind OBJECT_ATTRIBUTE = new ObjectKind("OBJECT ATTRIBUTE");
  public static final ObjectKind KEY = new ObjectKind("KEY");
  public static final ObjectKind FOREIGN_KEY = new ObjectKind("FOREIGN KEY");
  public static final ObjectKind INDEX = new ObjectKind("INDEX");
  public static final ObjectKind CHECK = new ObjectKind("CHECK");
  public static final ObjectKind TRIGGER = new ObjectKind("TRIGGER");
  public static final ObjectKind PARTITION = new ObjectKind("PARTITION");
  public static final ObjectKind UNKNOWN_OBJECT = new ObjectKind("UNKNOWN OBJECT");

  private final String myName;
  private final String myCode;
  private final int myOrder;
  /** bundle keys of the presentable names, e.g. {@code object.kind.table} / {@code object.kind.table.plural} */
  public final String mySingularPresentableKey;
  public final String myPluralPresentableKey;

  private ObjectKind(@NotNull String name) {
    myName = name;
    myCode = name.toLowerCase(Locale.ROOT).replace(' ', '-');
    myOrder = ourCount++;
    mySingularPresentableKey = "object.kind." + myCode;
    myPluralPresentableKey = "object.kind." + myCode + ".plural";
    ourByCode.put(myCode, this);
  }

  /** @return the upper-case SQL-like name, e.g. "MATERIALIZED VIEW" */
  public @NotNull String name() {
    return myName;
  }

  /** @return the stable lower-case code, e.g. "materialized-view", used in serialized models */
  public @NotNull String code() {
    return myCode;
  }

  public static @Nullable ObjectKind getKind(@Nullable String code) {
    return code == null ? null : ourByCode.get(code);
  }

  public @NotNull DatabaseDynamicBundle getBundle() {
    return DatabaseDynamicBundle.INSTANCE;
  }

  /** @return the lower-case singular name, e.g. "materialized view" */
  public @NotNull String getPresentableName() {
    String name = getBundle().messageOrNull(mySingularPresentableKey);
    return name != null ? name : myName.toLowerCase(Locale.ROOT);
  }

  /** @return the lower-case plural name, e.g. "materialized views" */
  public @NotNull String getPluralPresentableName() {
    String name = getBundle().messageOrNull(myPluralPresentableKey);
    return name != null ? name : getPresentableName() + "s";
  }

  @Override
  public int compareTo(@NotNull ObjectKind o) {
    return Integer.compare(myOrder, o.myOrder);
  }

  @Override
  public String toString() {
    return myName;
  }
}
