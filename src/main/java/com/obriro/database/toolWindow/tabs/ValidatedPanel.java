/*
 * Contract for the data source tabs: validate to a list of errors, apply, dispose, report changes,
 * and an optional hook for database type changes.
 */
package com.obriro.database.toolWindow.tabs;

import com.intellij.database.Dbms;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ValidatedPanel {
    List<ValidationInfo> doValidate();

    void apply();

    void dispose();

    Set<DataSourceChangeInfo.Change> getChanges();

    /**
     * Does nothing by default, so only panels that depend on the dialect need to override it.
     */
    default void onDbmsTypeChange(@NotNull Dbms dbms){}
}
