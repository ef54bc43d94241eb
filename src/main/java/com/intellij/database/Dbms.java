package com.intellij.database;

import com.intellij.openapi.util.IconLoader;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database management system the plugin knows. Instances are unique and compared with {@code ==};
 * {@link #UNKNOWN} stands for a generic JDBC database.
 */
public final class Dbms {
  private static final List<Dbms> ourValues = new java.util.ArrayList<>();

  // declaration order is the detection priority of fromString
  public static final Dbms POSTGRES = new Dbms("POSTGRES", "PostgreSQL", "postgresql", "postgresql", "postgres", "pgsql");
  public static final Dbms GREENPLUM = new Dbms("GREENPLUM", "Greenplum", "postgresql", "greenplum");
  public static final Dbms MYSQL = new Dbms("MYSQL", "MySQL", "mysql", "mysql", "mariadb");
  public static final Dbms H2 = new Dbms("H2", "H2", "h2", "h2");
  public static final Dbms CLICKHOUSE = new Dbms("CLICKHOUSE", "ClickHouse", "clickhouse", "clickhouse", "ch");
  public static final Dbms HIVE = new Dbms("HIVE", "Hive", "hive2", "hive2", "hive");
  public static final Dbms SPARK = new Dbms("SPARK", "Spark", "hive2", "spark", "sparksql");
  public static final Dbms IGNITE = new Dbms("IGNITE", "Ignite", "ignite:thin", "ignite");
  public static final Dbms TRINO = new Dbms("TRINO", "Trino", "trino", "trino");
  public static final Dbms MONGO = new Dbms("MONGO", "MongoDB", "mongodb", "mongodb", "mongo");
  public static final Dbms UNKNOWN = new Dbms("UNKNOWN", "Generic", "");

  private final String myName;
  private final String myDisplayName;
  private final String mySubprotocol;
  private final Set<String> myKeywords;
  private volatile Icon myIcon;

  private Dbms(@NotNull String name, @NotNull String displayName, @NotNull String subprotocol, String... keywords) {
    myName = name;
    myDisplayName = displayName;
    mySubprotocol = subprotocol;
    myKeywords = Set.of(keywords);
    ourValues.add(this);
  }

  /** @return every known DBMS, {@link #UNKNOWN} last */
  public static @NotNull List<Dbms> allValues() {
    return List.copyOf(ourValues);
  }

  /** @return the stable name under which the DBMS is stored (e.g. "POSTGRES") */
  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  /** @return the JDBC URL subprotocol ("postgresql" in {@code jdbc:postgresql://...}); empty for UNKNOWN */
  public @NotNull String getSubprotocolName() {
    return mySubprotocol;
  }

  public @NotNull Icon getIcon() {
    Icon icon = myIcon;
    if (icon == null) {
      myIcon = icon = IconLoader.getIcon("/icons/toolwindow/dbms.svg", Dbms.class);
    }
    return icon;
  }

  /** @return the DBMS with the given {@link #getName() name} (case-insensitive), or null */
  public static @Nullable Dbms byName(@Nullable String name) {
    if (name == null) return null;
    for (Dbms dbms : ourValues) {
      if (dbms.myName.equalsIgnoreCase(name.trim())) return dbms;
    }
    return null;
  }

  /**
   * Guesses the DBMS from a name, a display name, a JDBC URL, a URL subprotocol, a driver class or a driver name.
   *
   * @return the DBMS found, {@link #UNKNOWN} when nothing matches
   */
  public static @NotNull Dbms fromString(@Nullable String text) {
    if (text == null || text.isBlank()) return UNKNOWN;
    String s = text.trim().toLowerCase(Locale.ROOT);
    for (Dbms dbms : ourValues) {
      if (dbms.myName.equalsIgnoreCase(s) || dbms.myDisplayName.equalsIgnoreCase(s)) return dbms;
    }
    if (s.startsWith("jdbc:") || s.startsWith("mongodb")) {
      // only the scheme part of a URL counts, not host or database names
      int end = s.indexOf("//");
      if (end < 0) {
        int first = s.indexOf(':', 5);
        int second = first < 0 ? -1 : s.indexOf(':', first + 1);
        end = second >= 0 ? second : first >= 0 ? first : s.length();
      }
      s = s.substring(0, end);
    }
    List<String> tokens = List.of(s.split("[^a-z0-9]+"));
    for (Dbms dbms : ourValues) {
      for (String token : tokens) {
        if (dbms.myKeywords.contains(token)) return dbms;
      }
    }
    return UNKNOWN;
  }

  @Override
  public String toString() {
    return myName;
  }
}
