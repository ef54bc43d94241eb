/*
 * Abstract base for a configured database connection that moves settings between a persisted
 * DataSourceState and live fields, resolves credentials before connecting, and records the last
 * connection outcome for its icon. The state constructor fills the config built by the subclass
 * hook and then copies each saved field, while convertToDataSourceState writes them back and lets
 * the subclass add its own fields last. Subclasses supply the config object, the state type,
 * connection creation and the settings dialog. adjustAuthInfo gives them user and password
 * properties, blocking until any credential prompt queued on the UI thread finishes.
 */
package com.obriro.database.datasource;

import com.obriro.database.Icons;
import com.obriro.database.toolWindow.ConnectionDetailsDialog;
import com.obriro.database.toolWindow.ConnectionDetailsEditor;
import com.obriro.database.toolWindow.DataSourceDialogConfigurator;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.tabs.util.PropertiesConversionUtils;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.obriro.database.toolWindow.utils.DatabaseUrlParser;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LayeredIcon;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GigaDataSource<
        A extends AdvancedSettings,
        E extends ExecutionSettings,
        I extends IntrospectionSettings,
        C,
        H extends ConnectableDataSource.ConnectionHolder<C>
        > extends BasicDataSource implements ConnectableDataSource<C, H> {

    private static final Logger log = Logger.getInstance(GigaDataSource.class);


    /**
     * Drives the overlay in getBaseIcon: UNKNOWN shows no mark, SUCCESS a done mark and FAILED an
     * error mark.
     */
    protected enum ConnectionStatus {
        UNKNOWN,
        SUCCESS,
        FAILED
    }


    private SavePasswordStrategy savePasswordStrategy = SavePasswordStrategy.NEVER;
    private ConnectionAuthentication connectionAuthentication = ConnectionAuthentication.USER_AND_PASSWORD;
    /**
     * Assigned by the subclass in createConnectionConfig; the state constructor and
     * convertToDataSourceState cast it to BasicConnectionConfig, so the hook must assign a
     * non-null BasicConnectionConfig.
     */
    protected BasicConnectionConfig connectionConfig;

    private String importedFrom;
    /**
     * UNKNOWN makes getDbms fall back to the parent's result.
     */
    private Dbms dbType = Dbms.UNKNOWN;
    private boolean autoConnect;
    private String defaultSchema;
    private String defaultCatalog;
    protected I introspectionSettings;
    protected E executionSettings;
    protected A advancedSettings;
    private boolean global;

    /**
     * Volatile so a status written on one thread is seen when getBaseIcon reads it on another.
     */
    protected volatile ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
    protected boolean initError;


    public GigaDataSource() {
        // The hook runs before subclass field initializers, so it cannot rely on subclass fields
        // already holding their declared values.
        createConnectionConfig();
    }


    public GigaDataSource(DataSourceState dataSourceState) {
        createConnectionConfig();
        setName(dataSourceState.getName());

        BasicConnectionConfig dataSourceConfig = (BasicConnectionConfig) getConnectionConfig();
        dataSourceConfig.setUrl(dataSourceState.getJdbcUrl());
        // Resolves the driver from the stored id, jar paths, class name and database type so a
        // connection can be built later.
        DatabaseDriver driver = DatabaseDriverManager.getInstance().findDriver(
                dataSourceState.getJdbcDriverId(), dataSourceState.getDriverLibPaths(), dataSourceState.getJdbcDriver(), dataSourceState.getDbType(), false
        );
        dataSourceConfig.setDriver(driver);
        setSavePasswordStrategy(dataSourceState.getSavePasswordStrategy());
        setConnectionAuthentication(dataSourceState.getConnectionAuthentication());
        setUniqueId(dataSourceState.getUuid());
        setImportedFrom(dataSourceState.getImportedFrom());
        // Blank or whitespace-only names become null, so "  " is kept as no default schema rather
        // than an empty name.
        setDefaultSchema(StringUtils.stripToNull(dataSourceState.getDefaultSchema()));
        setDefaultCatalog(StringUtils.stripToNull(dataSourceState.getDefaultCatalog()));
        setAutoConnect(dataSourceState.autoConnectEnabled());
        setGlobal(dataSourceState.isGlobal());
        String savedDbType = dataSourceState.getDbType();
        // With no saved type, the parent's getDbms result is stored instead of leaving UNKNOWN.
        setDbType(savedDbType != null ? Dbms.byName(savedDbType) : super.getDbms());


        Map<String, List<String>> extendedProperties = dataSourceState.getExtendedProperties();
        // When the multi-valued map is absent or empty, the flat properties are converted into
        // that map form instead.
        if (extendedProperties == null || extendedProperties.isEmpty()) {
            if (dataSourceState.getProperties() != null) {
                Properties props = new Properties();
                props.putAll(dataSourceState.getProperties());
                extendedProperties = PropertiesConversionUtils.convertPropertiesToMap(props);
            }
        }
        // url and driver already live in their own config fields set above, so they are dropped
        // from the property map to avoid a second copy.
        extendedProperties.remove("url");
        extendedProperties.remove("driver");
        dataSourceConfig.setExtendedProperties(extendedProperties);
    }


    protected abstract void createConnectionConfig();


    /**
     * Writes the same fields the state constructor reads, so a saved source can be rebuilt; the
     * subclass hook runs last and may overwrite anything set here.
     */
    public DataSourceState convertToDataSourceState() {
        DataSourceState dataSourceState = createDataSourceState();
        dataSourceState.setName(getName());
        dataSourceState.setUuid(getUniqueId());
        dataSourceState.setImportedFrom(getImportedFrom());
        dataSourceState.setJdbcUrl(getConnectionConfig().getUrl());
        dataSourceState.setAutoConnect(autoConnectEnabled());
        BasicConnectionConfig config = (BasicConnectionConfig) getConnectionConfig();
        // Driver fields are written only when a driver is set; the library paths come from each
        // artifact of that driver's library.
        if (config.getDriver() != null) {
            dataSourceState.setJdbcDriverId(config.getDriver().getId());
            dataSourceState.setJdbcDriver(config.getDriver().getDriverClassName());
            List<String> paths = config.getDriver().getLibrary().getArtifacts()
                    .stream().map(Artifact::getPath).toList();
            dataSourceState.setDriverLibPaths(paths);
        }
        dataSourceState.setSavePasswordStrategy(getSavePasswordStrategy());
        dataSourceState.setConnectionAuthentication(getConnectionAuthentication());
        dataSourceState.setDefaultSchema(getDefaultSchema());
        dataSourceState.setDefaultCatalog(getDefaultCatalog());
        dataSourceState.setIntrospectionSettings(getIntrospectionSettings());
        dataSourceState.setExecutionSettings(getExecutionSettings());
        dataSourceState.setAdvancedSettings(getAdvancedSettings());
        dataSourceState.setGlobal(isGlobal());
        dataSourceState.setExtendedProperties(config.getExtendedProperties());
        // The raw cast lets the Properties object be stored where a Map is expected.
        dataSourceState.setProperties((Map) config.getProperties());

        // Stored by name; the state constructor reads it back with Dbms.byName.
        dataSourceState.setDbType(getDbType().getName());
        fillDataSourceState(dataSourceState);
        return dataSourceState;
    }


    protected abstract DataSourceState createDataSourceState();

    protected abstract void fillDataSourceState(DataSourceState dataSourceState);


    @Override
    public Icon getBaseIcon() {
        // Layer 0 is always the database icon; layer 1 holds the status mark and stays empty for
        // UNKNOWN.
        LayeredIcon layeredIcon = new LayeredIcon(2);
        layeredIcon.setIcon(Icons.DBMS, 0);
        switch (connectionStatus) {
            case SUCCESS:
                layeredIcon.setIcon(AllIcons.Nodes.DoneMark, 1);
                break;
            case FAILED:
                layeredIcon.setIcon(AllIcons.Nodes.ErrorMark, 1);
                break;
        }
        return layeredIcon;
    }


    @Override
    @NotNull
    public abstract H getConnection() throws Exception;


    @NotNull
    public abstract H getConnection(Properties properties) throws Exception;


    protected abstract H getConnectionHolder(Properties properties) throws Exception;


    public abstract void initConnection(H connectionHolder) throws Exception;


    /**
     * USER_AND_PASSWORD adds user and password, USER adds only user, and other modes add neither;
     * missing stored values become empty strings. Synchronized, so on one instance a second caller
     * waits until the first has finished any prompt.
     */
    protected synchronized Properties adjustAuthInfo() {
        String user = StringUtils.defaultString(DatabaseCredentialManager.getUser(getUniqueId()));
        String password = StringUtils.defaultString(DatabaseCredentialManager.getPassword(getUniqueId()));
        Properties authProperties = new Properties();
        if (connectionAuthentication == ConnectionAuthentication.USER_AND_PASSWORD
                || connectionAuthentication == ConnectionAuthentication.USER) {
            authProperties.put("user", user);
        }
        if (connectionAuthentication == ConnectionAuthentication.USER_AND_PASSWORD) {
            authProperties.put("password", password);
        }

        ConnectionAuthInfo connectionAuthInfo = new ConnectionAuthInfo(
                connectionAuthentication, user, password, savePasswordStrategy
        );
        // When the current info counts as dismissed, the details dialog runs on the UI thread
        // while the calling thread waits on the future below.
        if (AuthInfoUtil.authInfoDismissed(connectionAuthInfo)) {
            CompletableFuture<Void> authInfoAdjusted = new CompletableFuture<>();
            // ModalityState.any() lets the prompt run even while a modal dialog is open.
            ApplicationManager.getApplication().invokeLater(() -> {
                try {
                    ConnectionAuthInfo adjustedConnectionAuthInfo
                            = ConnectionDetailsEditor.adjustDataSourceAuthInfo(connectionAuthInfo, getDisplayName());
                    setSavePasswordStrategy(adjustedConnectionAuthInfo.getSavePasswordStrategy());
                    setConnectionAuthentication(adjustedConnectionAuthInfo.getConnectionAuthentication());
                    // The dialog's result replaces the user built above; the password is replaced
                    // only when the adjusted mode is USER_AND_PASSWORD.
                    authProperties.put("user", adjustedConnectionAuthInfo.getConnectionUser());
                    if (adjustedConnectionAuthInfo.getConnectionAuthentication() == ConnectionAuthentication.USER_AND_PASSWORD) {
                        authProperties.put("password", adjustedConnectionAuthInfo.getConnectionPassword());
                    }
                    // Saves the new credentials under this source's id with the chosen strategy,
                    // passing the previous user and password along.
                    DatabaseCredentialManager.getInstance().storeAuthData(
                            getUniqueId(),
                            adjustedConnectionAuthInfo.getSavePasswordStrategy(),
                            adjustedConnectionAuthInfo.getConnectionUser(),
                            adjustedConnectionAuthInfo.getConnectionPassword(),
                            user, password
                    );
                    // Completing the future releases the waiting caller; any failure is passed
                    // through completeExceptionally instead.
                    authInfoAdjusted.complete(null);
                } catch (Throwable throwable) {
                    authInfoAdjusted.completeExceptionally(throwable);
                }
            }, ModalityState.any());
            try {
                // On interrupt the flag is restored, and on a dialog failure a warning is logged;
                // either way the properties built so far are returned.
                authInfoAdjusted.get();
            } catch (InterruptedException exception) {
                log.info("Won't wait for connection authentication info adjustment", exception);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                log.warn("Connection authentication info cannot be adjusted", e);
            }
        }
        return authProperties;
    }


    @NotNull
    public SavePasswordStrategy getSavePasswordStrategy() {
        return savePasswordStrategy;
    }


    public void setSavePasswordStrategy(SavePasswordStrategy savePasswordStrategy) {
        this.savePasswordStrategy = savePasswordStrategy;
    }


    @Override
    public RawConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }


    public String getImportedFrom() {
        return importedFrom;
    }


    public void setImportedFrom(String uuid) {
        importedFrom = uuid;
    }


    public boolean autoConnectEnabled() {
        return autoConnect;
    }


    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }


    @Nullable
    @Override
    public String getDefaultSchema() {
        return defaultSchema;
    }


    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }


    @Nullable
    @Override
    public String getDefaultCatalog() {
        return defaultCatalog;
    }


    public void setDefaultCatalog(String defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
    }

    @NotNull
    @Override
    public I getIntrospectionSettings() {
        return introspectionSettings;
    }


    public void setIntrospectionSettings(@NotNull I introspectionSettings) {
        this.introspectionSettings = introspectionSettings;
    }


    @NotNull
    @Override
    public E getExecutionSettings() {
        return executionSettings;
    }


    public void setExecutionSettings(@NotNull E executionSettings) {
        this.executionSettings = executionSettings;
    }


    @Override
    public boolean isGlobal() {
        return global;
    }


    @NotNull
    @Override
    public String getDisplayName() {
        // Global sources use the parent's display name, project sources their own name.
        return isGlobal() ? super.getDisplayName() : getName();
    }


    @NotNull
    @Override
    public String getManagerName() {
        return isGlobal() ? "Global" : "Project";
    }


    public void setGlobal(boolean global) {
        this.global = global;
    }


    public ConnectionAuthentication getConnectionAuthentication() {
        return connectionAuthentication;
    }


    public void setConnectionAuthentication(ConnectionAuthentication connectionAuthentication) {
        this.connectionAuthentication = connectionAuthentication;
    }


    public void setConnectionStatusFailed() {
        // Switches the icon overlay to the error mark on the next getBaseIcon call.
        connectionStatus = ConnectionStatus.FAILED;
    }


    public void setConnectionStatusSuccess() {
        connectionStatus = ConnectionStatus.SUCCESS;
    }


    public Dbms getDbType() {
        return dbType;
    }


    public void setDbType(Dbms dbType) {
        this.dbType = dbType;
    }


    @NotNull
    @Override
    public A getAdvancedSettings() {
        return advancedSettings;
    }


    public void setAdvancedSettings(@NotNull A advancedSettings) {
        this.advancedSettings = advancedSettings;
    }


    @Override
    @NotNull
    public Dbms getDbms() {
        // An explicit type wins; UNKNOWN defers to the parent's detection.
        return getDbType() != Dbms.UNKNOWN ? getDbType() : super.getDbms();
    }


    public abstract <T extends GigaDataSource<? extends AdvancedSettings, ? extends ExecutionSettings, ? extends IntrospectionSettings, C, H>>
    DataSourceDialogConfigurator<C, T> getSettingsDialogConfigurator(ConnectionDetailsDialog dialog, Project project);


    @NotNull
    public abstract DatabaseUrlParser getUrlParser();


    @NotNull
    public abstract GigaDataSource copyOf(@NotNull String uniqueId);


    /**
     * Follows getCause links to the deepest throwable; the self check stops at one that names
     * itself as cause. For example, a wrapper around an SQLException that wraps an IOException
     * yields the IOException.
     */
    protected static Throwable getRootCause(Throwable throwable) {
        Throwable cause;
        while (((cause = throwable.getCause())) != null && cause != throwable) {
            throwable = cause;
        }
        return throwable;
    }
}
