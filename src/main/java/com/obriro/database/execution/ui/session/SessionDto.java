/*
 * Holds an editable snapshot of a database session's settings for the session management UI and
 * tracks whether it has been edited. It is built from a live session, as a blank new entry, or as
 * a copy of another snapshot. New and copied entries carry the placeholder id until a real one is
 * set, which is how isNew tells them apart. Setters for user-editable settings mark the snapshot
 * changed. toSessionConfig turns the snapshot back into a session config, mapping placeholder and
 * empty values to null.
 */
package com.obriro.database.execution.ui.session;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionDto {

    /**
     * Placeholder id for sessions not yet created; any id equal to this text makes isNew return
     * true.
     */
    public static final String AUTO_GENERATED = "---  auto generated  ---";
    public static final String UNNAMED = "Unnamed";
    private String id;
    private String name;
    private String dsUniqueId;
    private String dsName;
    private String schemaName;
    private String catalogName;
    private Integer isolationLevel;
    private Boolean autoCommit;
    private boolean autoConnect;
    private boolean connected;
    private boolean defaultSession;
    private boolean hasChanges;
    private boolean busy;
    public SessionDto(@NotNull DatabaseSession session, @NotNull String dsName) {
        this(session, dsName, false);
    }

    /**
     * busy comes from the caller rather than the session, and hasChanges starts false because the
     * snapshot matches the live session.
     */
    public SessionDto(@NotNull DatabaseSession session, @NotNull String dsName, boolean busy) {
        id = session.getId();
        name = session.getName();
        dsUniqueId = session.getDataSourceUniqueId();

        schemaName = session.getConfig().getSchema();
        catalogName = session.getConfig().getCatalog();
        isolationLevel = session.getConfig().getTransactionIsolation();
        autoCommit = session.getConfig().getAutoCommit();
        autoConnect = session.getAutoConnect();
        connected = session.isConnected();
        this.dsName = dsName;
        defaultSession = session.isDefault();
        hasChanges = false;
        this.busy = busy;
    }

    // For new session
    public SessionDto(String targetDsId, String dsName) {
        id = AUTO_GENERATED;
        name = UNNAMED;
        autoCommit = true;
        autoConnect = false;
        isolationLevel = null;
        connected = false;
        hasChanges = false;
        dsUniqueId = targetDsId;
        this.dsName = dsName;
        defaultSession = false;
        // Final value is true, so an unsaved new entry counts as changed; schema and catalog stay
        // null and busy stays false.
        hasChanges = true;
    }

    public SessionDto(@NotNull SessionDto copy) {
        copyDataFrom(copy);
        // copyDataFrom took the source's id and cleared hasChanges, so these lines overwrite that:
        // the copy gets the placeholder id and is marked changed, disconnected, non-default and
        // not busy.
        id = AUTO_GENERATED;
        connected = false;
        hasChanges = true;
        defaultSession = false;
        busy = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Each setter for an editable setting marks the snapshot changed; setId, setDefault,
        // setConnected and setBusy leave hasChanges alone.
        hasChanges = true;
    }

    public String getDsUniqueId() {
        return dsUniqueId;
    }

    public void setDsUniqueId(String dsUniqueId) {
        this.dsUniqueId = dsUniqueId;
        hasChanges = true;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
        hasChanges = true;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
        hasChanges = true;
    }

    public Integer getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(Integer isolationLevel) {
        this.isolationLevel = isolationLevel;
        hasChanges = true;
    }

    @Nullable
    public Boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(@Nullable Boolean autoCommit) {
        this.autoCommit = autoCommit;
        hasChanges = true;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        hasChanges = true;
    }

    public void setDefault(boolean defaultSession) {
        this.defaultSession = defaultSession;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public boolean isNew() {
        // Compares against the placeholder text; a null id would throw a NullPointerException
        // here.
        return id.equals(AUTO_GENERATED);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDefault() {
        return defaultSession;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Copies every setting plus id and connection state, but not defaultSession or busy. It then
     * resets hasChanges to false, so the copied values count as the saved state.
     */
    public void copyDataFrom(@NotNull SessionDto newSessionDto) {
        id = newSessionDto.id;
        name = newSessionDto.name;
        dsUniqueId = newSessionDto.dsUniqueId;
        schemaName = newSessionDto.schemaName;
        catalogName = newSessionDto.catalogName;
        isolationLevel = newSessionDto.isolationLevel;
        autoCommit = newSessionDto.autoCommit;
        autoConnect = newSessionDto.autoConnect;
        connected = newSessionDto.connected;
        dsName = newSessionDto.dsName;
        hasChanges = false;
    }

    public DatabaseSessionConfig toSessionConfig() {
        DatabaseSessionConfig config = new DatabaseSessionConfig();
        // Null, empty and the display text "schema not set" all mean no schema, so for example a
        // cleared field holding "" becomes null in the config.
        if (schemaName == null || "schema not set".equals(schemaName) || schemaName.isEmpty()) {
            config.setSchema(null);
        } else {
            config.setSchema(schemaName);
        }
        // Same rule for the catalog, with "catalog not set" as its placeholder text.
        if (catalogName == null || "catalog not set".equals(catalogName) || catalogName.isEmpty()) {
            config.setCatalog(null);
        } else {
            config.setCatalog(catalogName);
        }
        // Both null and the NOT_SET level's integer become null; any other level number passes
        // through unchanged.
        if (isolationLevel == null || isolationLevel == TransactionIsolationLevel.NOT_SET.getIntValue()) {
            config.setTransactionIsolation(null);
        } else {
            config.setTransactionIsolation(isolationLevel);
        }
        // Auto-commit is copied as it is, including null.
        config.setAutoCommit(autoCommit);
        return config;
    }

    @Override
    public String toString() {
        // For a new entry on a data source named db this gives "db : Unnamed"; without a data
        // source name it is just the session name.
        return (dsName == null ? "" : dsName + " : ") + name;
    }

    public void setBusy(boolean isBusy) {
        this.busy = isBusy;
    }

    public boolean isBusy() {
        return busy;
    }
}
