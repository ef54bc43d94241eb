/*
 * An abstract base for one saved data-source record, generic over its advanced, execution and
 * introspection settings types. Public fields carry xmlb annotations: name, uuid, importedFrom and
 * global become attributes, and the connection details become child tags. The three settings
 * fields are marked @Transient and stay out of this mapping. Getters fill in defaults for a
 * missing strategy or authentication type. Subclasses implement converToDataSource, which
 * DataSourceStateHolder and GigaDataSourceSerializer call to turn a record into a GigaDataSource.
 */
package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.AdvancedSettings;
import com.obriro.database.datasource.ExecutionSettings;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public abstract class DataSourceState<A extends AdvancedSettings, E extends ExecutionSettings, I extends IntrospectionSettings> {
    @Attribute
    public String name;

    /**
     * DataSourceStateHolder.fromState uses the uuid as its map key, so two stored records with the
     * same uuid end up as one.
     */
    @Attribute
    public String uuid;

    /**
     * GigaDataSourceSerializer.deserialize sets this to the uuid the source had in the imported
     * text, just before giving it a new uuid.
     */
    @Attribute
    public String importedFrom;

    @Attribute
    public boolean global;

    @Tag("jdbc-driver")
    public String jdbcDriver;

    @Tag("jdbc-driver-id")
    public String jdbcDriverId;

    @Tag("jdbc-url")
    public String jdbcUrl;

    /**
     * fromState passes this to Dbms.fromString to decide whether the record is kept in use or set
     * aside as unsupported.
     */
    @Tag("dbtype")
    public String dbType;

    @Tag("autoConnect")
    public boolean autoConnect;

    @Tag("defaultSchema")
    public String defaultSchema;

    @Tag("defaultCatalog")
    public String defaultCatalog;

    @Transient
    public I introspectionSettings;

    @Transient
    public E executionSettings;

    /**
     * Starts as an empty list, so a record never begins with null paths; the setter may still
     * replace it.
     */
    @Tag("driver-lib")
    public List<String> driverLibPaths = new ArrayList<>();

    /**
     * Null means no stored strategy; getSavePasswordStrategy then reports NEVER.
     */
    @Tag("strategy")
    public SavePasswordStrategy savePasswordStrategy;

    @Tag("authentication")
    public ConnectionAuthentication connectionAuthentication;

    @Deprecated
    @Tag("properties")
    public Map<String, String> properties;

    /**
     * Entries are written straight into the record with no wrapping tag; each entry is an
     * extendedProperties element whose key is held in a key attribute.
     */
    @MapAnnotation(surroundWithTag = false, entryTagName = "extendedProperties", keyAttributeName = "key")
    public Map<String, List<String>> extendedProperties = new HashMap<>();

    @Tag("init-script")
    public String initScript;

    @Transient
    protected A advancedSettings;

    // empty constructor for deserialization
    public DataSourceState() {
        this.name = "Data source connection";
        // Each construction gets a new random uuid, so new records are distinct; deserialization
        // overwrites it when the stored element carries one.
        this.uuid = UUID.randomUUID().toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcDriverId() {
        return jdbcDriverId;
    }

    public void setJdbcDriverId(String jdbcDriverId) {
        this.jdbcDriverId = jdbcDriverId;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    @Override
    public String toString() {
        // For example, a name of "Orders" with a null URL prints as "Orders (null)".
        return name + " (" + jdbcUrl + ")";
    }

    public SavePasswordStrategy getSavePasswordStrategy() {
        // A record saved with no strategy tag reads as NEVER here, while the field itself stays
        // null.
        return savePasswordStrategy != null ? savePasswordStrategy : SavePasswordStrategy.NEVER;
    }

    public void setSavePasswordStrategy(SavePasswordStrategy savePasswordStrategy) {
        this.savePasswordStrategy = savePasswordStrategy;
    }

    public String getImportedFrom() {
        return importedFrom;
    }

    public void setImportedFrom(String importedFrom) {
        this.importedFrom = importedFrom;
    }

    public List<String> getDriverLibPaths() {
        return driverLibPaths;
    }

    public void setDriverLibPaths(List<String> driverLibPaths) {
        this.driverLibPaths = driverLibPaths;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public boolean autoConnectEnabled() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }

    public String getDefaultCatalog() {
        return defaultCatalog;
    }

    public void setDefaultCatalog(String defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
    }

    @Transient
    public I getIntrospectionSettings() {
        return introspectionSettings;
    }

    @Transient
    public void setIntrospectionSettings(I schemaPattern) {
        this.introspectionSettings = schemaPattern;
    }

    @Transient
    public E getExecutionSettings() {
        return executionSettings;
    }

    @Transient
    public void setExecutionSettings(E executionSettings) {
        this.executionSettings = executionSettings;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public ConnectionAuthentication getConnectionAuthentication() {
        // A record saved with no authentication tag reads as USER_AND_PASSWORD.
        return connectionAuthentication != null ? connectionAuthentication : ConnectionAuthentication.USER_AND_PASSWORD;
    }

    public void setConnectionAuthentication(ConnectionAuthentication connectionAuthentication) {
        this.connectionAuthentication = connectionAuthentication;
    }

    public String getInitScript() {
        return initScript;
    }

    public void setInitScript(String initScript) {
        this.initScript = initScript;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    @Transient
    public A getAdvancedSettings() {
        return advancedSettings;
    }

    @Transient
    public void setAdvancedSettings(A advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    // TODO: decouple state from tree datasource instances
    public abstract GigaDataSource converToDataSource();

    public Map<String, List<String>> getExtendedProperties() {
        // Returns a sorted copy with keys in natural order; changing the returned map leaves the
        // record untouched, but the value lists are the same objects.
        return new TreeMap<>(extendedProperties);
    }

    public void setExtendedProperties(Map<String, List<String>> extendedProperties) {
        // An empty map is ignored and the current entries stay, e.g. passing an empty map after
        // loading two keys keeps both keys; a null argument throws NullPointerException at
        // isEmpty.
        if (!extendedProperties.isEmpty()) {
            this.extendedProperties = extendedProperties;
        }
    }
}
