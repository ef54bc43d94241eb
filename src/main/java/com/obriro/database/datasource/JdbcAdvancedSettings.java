/*
 * Stores JDBC connection extras: an optional init script, keep-alive settings (flag, period,
 * query) and the result-set row limit held in the superclass. Getters carry @Tag annotations that
 * name the XML elements. DEFAULT supplies the fallback values: copy clones it when given null,
 * while getOrDefault returns it unchanged.
 */
package com.obriro.database.datasource;

import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("AdvancedSettings")
public class JdbcAdvancedSettings extends AdvancedSettings {

  /**
   * Uses DEFAULT_KEEP_ALIVE_PERIOD before its declaration, which works because a static final int
   * set from a literal is a compile-time constant and is inlined as 60.
   */
  public static final JdbcAdvancedSettings DEFAULT = new JdbcAdvancedSettings(null, false, JdbcAdvancedSettings.DEFAULT_KEEP_ALIVE_PERIOD, null, DEFAULT_RESULT_SET_MAX_ROWS);
  public static final int DEFAULT_KEEP_ALIVE_PERIOD = 60;

  @Nullable
  private String initScript;

  private boolean keepAliveEnabled;
  private int keepAlivePeriod;

  @Nullable
  private String keepAliveQuery;

  public JdbcAdvancedSettings(@Nullable String initScript,
                              boolean keepAliveEnabled,
                              int keepAlivePeriod,
                              @Nullable String keepAliveQuery,
                              int resultSetMaxRows) {
    super(resultSetMaxRows);
    this.initScript = initScript;
    this.keepAliveEnabled = keepAliveEnabled;
    this.keepAlivePeriod = keepAlivePeriod;
    this.keepAliveQuery = keepAliveQuery;
  }

  /**
   * Leaves keepAlivePeriod at 0 and keepAliveEnabled false, unlike DEFAULT's 60, with the script
   * and query null until the setters fill them in.
   */
  public JdbcAdvancedSettings() {

  }

  @NotNull
  public static JdbcAdvancedSettings copy(@Nullable JdbcAdvancedSettings from) {
    // A null source gives a clone of DEFAULT, never DEFAULT itself, so the caller can change the
    // result without affecting the shared default.
    return from != null ? from.clone() : DEFAULT.clone();
  }

  /**
   * Returns the given settings if not null, otherwise returns default.
   */
  @NotNull
  public static JdbcAdvancedSettings getOrDefault(@Nullable JdbcAdvancedSettings advancedSettings) {
    // Returns the shared DEFAULT, not a copy; use copy when the result will be modified.
    return Objects.requireNonNullElse(advancedSettings, DEFAULT);
  }

  @Override
  public String toString() {
    return "AdvancedSettings{" +
      "initScript='" + initScript + '\'' +
      ", keepAlive='" + keepAliveEnabled + '\'' +
      ", keepAlivePeriod='" + keepAlivePeriod + '\'' +
      ", keepAliveQuery='" + keepAliveQuery + '\'' +
      ", resultSetMaxRows='" + resultSetMaxRows + '\'' +
      '}';
  }

  /**
   * Clone method.
   */
  @Override
  @NotNull
  public JdbcAdvancedSettings clone() {
    // The fields added here are primitives and immutable Strings, so this override adds no deeper
    // copying to the superclass clone.
    return (JdbcAdvancedSettings) super.clone();
  }

  @Tag("initScript")
  @Nullable
  public String getInitScript() {
    return initScript;
  }

  public void setInitScript(@Nullable String initScript) {
    this.initScript = initScript;
  }

  /**
   * Saved under the keepAlive tag although the field is named keepAliveEnabled.
   */
  @Override
  @Tag("keepAlive")
  public boolean isKeepAlive() {
    return keepAliveEnabled;
  }

  public void setKeepAlive(boolean keepAliveEnabled) {
    this.keepAliveEnabled = keepAliveEnabled;
  }

  @Override
  @Tag("keepAlivePeriod")
  public int getKeepAlivePeriod() {
    return keepAlivePeriod;
  }

  /**
   * Stores the value as given, including 0; only the three-argument setKeepAlive replaces 0 with
   * the default.
   */
  public void setKeepAlivePeriod(int keepAlivePeriod) {
    this.keepAlivePeriod = keepAlivePeriod;
  }

  @Override
  @Tag("keepAliveQuery")
  @Nullable
  public String getKeepAliveQuery() {
    return keepAliveQuery;
  }

  public void setKeepAliveQuery(@Nullable String keepAliveQuery) {
    this.keepAliveQuery = keepAliveQuery;
  }

  @Override
  @Tag("resultSetMaxRows")
  public int getResultSetMaxRows() {
    return resultSetMaxRows;
  }

  @Override
  public void setResultSetMaxRows(int resultSetMaxRows) {
    this.resultSetMaxRows = resultSetMaxRows;
  }

  public void setKeepAlive(boolean keepAliveEnabled, int keepAlivePeriod, @Nullable String keepAliveQuery) {
    this.keepAliveEnabled = keepAliveEnabled;
    this.keepAliveQuery = keepAliveQuery;
    // A period of 0 counts as unset: setKeepAlive(true, 0, q) stores 60, while negative values
    // pass through unchanged.
    this.keepAlivePeriod = keepAlivePeriod == 0 ? DEFAULT_KEEP_ALIVE_PERIOD : keepAlivePeriod;
  }
}
