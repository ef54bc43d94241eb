/*
 * Mutable editing copy of a DatabaseDriver's fields, plus a modified flag kept for its callers. It
 * is built from a driver with its own copy of the library, and its values go back through
 * DatabaseDriver.update. copyOf gives an independent DTO with a new id.
 */
package com.obriro.database.toolWindow.driver;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class DatabaseDriverDto {
    private String id;
    private String name;
    private String dbType;
    @NotNull
    private DatabaseDriverLibrary library;
    @NotNull
    private String driverClassName;

    /**
     * Set only by callers; neither constructor nor copyOf fills it in.
     */
    private boolean modified;
    private boolean readOnly;

    public DatabaseDriverDto() {
        this.id = UUID.randomUUID().toString();
        this.driverClassName = ""; // just to eliminate any NPEs
        this.library = new DatabaseDriverLibrary();
    }

    /**
     * With a null argument every field keeps its Java default: id, name, dbType, library and
     * driverClassName are null and readOnly is false.
     */
    public DatabaseDriverDto(DatabaseDriver databaseDriver) {
        if (databaseDriver != null) {
            this.id = databaseDriver.getId();
            this.name = databaseDriver.getName();
            this.dbType = databaseDriver.getDbType();
            this.library = databaseDriver.getLibrary().copyOf();
            this.driverClassName = databaseDriver.getDriverClassName();
            this.readOnly = databaseDriver.isReadOnly();
        }
    }

    public DatabaseDriverDto copyOf() {
        // Built through the no-argument constructor, so the copy gets a new random id rather than
        // this one, and modified starts false.
        DatabaseDriverDto databaseDriverDto = new DatabaseDriverDto();
        databaseDriverDto.setName(this.name);
        databaseDriverDto.setDbType(this.dbType);
        // The library is duplicated through copyOf, not shared, so edits to one DTO's library do
        // not show in the other.
        databaseDriverDto.setLibrary(library.copyOf());
        databaseDriverDto.setDriverClassName(driverClassName);
        databaseDriverDto.setReadOnly(readOnly);
        return databaseDriverDto;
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
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public @NotNull DatabaseDriverLibrary getLibrary() {
        return library;
    }

    public void setLibrary(@NotNull DatabaseDriverLibrary library) {
        this.library = library;
    }

    public @NotNull String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(@NotNull String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return name;
    }
}
