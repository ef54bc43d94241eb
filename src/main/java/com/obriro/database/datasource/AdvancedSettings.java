/*
 * Holds per-source advanced settings: a result-set row limit that defaults to 1,000,000 and can be
 * read and written, plus abstract keep-alive options that concrete settings classes define.
 */
package com.obriro.database.datasource;

import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdvancedSettings implements Cloneable {

    public static final int DEFAULT_RESULT_SET_MAX_ROWS = 1000000;

    protected int resultSetMaxRows = DEFAULT_RESULT_SET_MAX_ROWS;

    public AdvancedSettings(int resultSetMaxRows) {
        this.resultSetMaxRows = resultSetMaxRows;
    }

    public AdvancedSettings() {}

    @Override
    public String toString() {
        return "AdvancedSettings{" +
                ", resultSetMaxRows='" + resultSetMaxRows + '\'' +
                '}';
    }

    @Override
    @NotNull
    public AdvancedSettings clone() {
        try {
            // Object.clone makes a shallow field copy; because the class is Cloneable, the catch
            // cannot run.
            return (AdvancedSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Tag names the XML element used by the IntelliJ XML serializer for this value.
     */
    @Tag("resultSetMaxRows")
    public int getResultSetMaxRows() {
        return resultSetMaxRows;
    }

    public void setResultSetMaxRows(int resultSetMaxRows) {
        this.resultSetMaxRows = resultSetMaxRows;
    }

    public abstract boolean isKeepAlive();

    public abstract int getKeepAlivePeriod();

    @Nullable
    public abstract String getKeepAliveQuery();

}
