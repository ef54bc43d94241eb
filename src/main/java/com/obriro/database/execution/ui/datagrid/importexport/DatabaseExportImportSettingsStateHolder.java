/*
 * Application-level service that saves DatabaseExportImportSettingsState to
 * databaseExportImport.xml in the tools settings category. The platform calls getState to save and
 * loadState to install the deserialized state. A reference taken before loadState still points at
 * the replaced object.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
@State(
        name = "DatabaseExportImportHolder",
        storages = @Storage("databaseExportImport.xml"),
        category = SettingsCategory.TOOLS
)
public final class DatabaseExportImportSettingsStateHolder
        implements PersistentStateComponent<DatabaseExportImportSettingsState> {

    /**
     * An empty state is used until the platform calls loadState.
     */
    private DatabaseExportImportSettingsState state = new DatabaseExportImportSettingsState();

    @Override
    public @NotNull DatabaseExportImportSettingsState getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull DatabaseExportImportSettingsState state) {
        this.state = state;
    }

}
