/*
 * Mongo-backed data source that keeps its execution, advanced and introspection settings, builds
 * connections from its URL, extended properties and user/password, tests reachability and turns
 * driver exceptions into localized messages. Each connection holder builds one MongoClient when it
 * is created and hands back that same client until closeConnection closes it. getConnection marks
 * the shared connectionStatus as SUCCESS once a holder exists, then runs initConnection; a
 * RuntimeException from either step marks it FAILED and is rethrown. testConnection and
 * getFriendlyErrorMessage turn those failures into the text the caller shows.
 */
package com.obriro.database.datasource;

import com.obriro.database.dialects.mongo.model.impl.MongoModelImpl;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.toolWindow.ConnectionDetailsDialog;
import com.obriro.database.toolWindow.MongoDataSourceDialogConfigurator;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.state.MongoDataSourceState;
import com.obriro.database.toolWindow.tabs.util.PropertiesConversionUtils;
import com.obriro.database.toolWindow.utils.DatabaseUrlParser;
import com.obriro.database.toolWindow.utils.JdbcUrl;
import com.obriro.database.toolWindow.utils.MongoUrlParser;
import com.obriro.database.toolWindow.utils.mongo.MongoClientFactory;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.project.Project;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketOpenException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GigaMongoDataSource extends
        GigaDataSource<MongoAdvancedSettings, MongoExecutionSettings, MongoIntrospectionSettings, MongoClient, MongoDataSource.ConnectionHolder> implements
        MongoDataSource {
    private static final String MONGO_ERR_NETWORK_UNREACHABLE = "Network is unreachable";
    private static final String MONGO_ERR_CONNECTION_REFUSED = "Connection refused";
    private static final String MONGO_ERR_UNAUTHORIZED = "Unauthorized";
    private static final String MONGO_ERR_AUTH_FAILED = "Authentication failed";

    private static final String MONGO_ERR_MAX_CONNECTIONS = "Max number of connections reached";
    private static final String MONGO_ERR_TOO_MANY_REQUESTS = "Too Many Requests";
    private static final String MONGO_ERR_BSON_TOO_LARGE = "BSONObjectTooLarge";

    /**
     * A new, unsaved data source takes each of its three settings sections from the matching
     * DEFAULT constant passed through copy.
     */
    public GigaMongoDataSource() {
        super();
        executionSettings = MongoExecutionSettings.copy(MongoExecutionSettings.DEFAULT);
        advancedSettings = MongoAdvancedSettings.copy(MongoAdvancedSettings.DEFAULT);
        introspectionSettings = MongoIntrospectionSettings.copy(MongoIntrospectionSettings.DEFAULT);

    }

    /**
     * Restores a saved data source: each settings section comes from the saved state through
     * getOrDefault and copy, and is set with the setters after the base state is loaded.
     */
    public GigaMongoDataSource(MongoDataSourceState dataSourceState) {
        super(dataSourceState);
        setIntrospectionSettings(
                MongoIntrospectionSettings.copy(MongoIntrospectionSettings.getOrDefault(dataSourceState.getIntrospectionSettings())));
        setExecutionSettings(
                MongoExecutionSettings.copy(MongoExecutionSettings.getOrDefault(dataSourceState.getExecutionSettings())));
        setAdvancedSettings(
                MongoAdvancedSettings.copy(MongoAdvancedSettings.getOrDefault(dataSourceState.getAdvancedSettings())));
    }

    @Override
    protected @NotNull BasicModel createModel() {
        return MongoModelImpl.META.newModel();
    }

    @Override
    protected void createConnectionConfig() {
        connectionConfig = new BasicMongoConnectionConfig();
    }

    @Override
    protected DataSourceState createDataSourceState() {
        return new MongoDataSourceState();
    }

    @Override
    public void fillDataSourceState(DataSourceState dataSourceState) {

    }

    @Override
    public @NotNull DatabaseUrlParser getUrlParser() {
        return new MongoUrlParser();
    }

    @Override
    public MongoDataSourceDialogConfigurator getSettingsDialogConfigurator(ConnectionDetailsDialog dialog, Project project) {
        return new MongoDataSourceDialogConfigurator(this, dialog, project);
    }

    /**
     * Builds a fresh instance with default settings, then carries over credentials, flags, URL,
     * properties, driver, database type and the three settings sections. Credentials are cloned
     * from this unique id to the new one, with the flag true only for the TILL_RESTART strategy.
     */
    @Override
    public @NotNull GigaDataSource copyOf(@NotNull String newName) {
        GigaDataSource newDataSource = new GigaMongoDataSource();
        BasicMongoConnectionConfig config = (BasicMongoConnectionConfig) getConnectionConfig();
        String url = getConnectionConfig().getUrl();
        SavePasswordStrategy savePasswordStrategy = getSavePasswordStrategy();
        DatabaseCredentialManager.getInstance()
                .cloneCredentials(getUniqueId(), newDataSource.getUniqueId(), (getSavePasswordStrategy() == SavePasswordStrategy.TILL_RESTART));
        newDataSource.setName(newName);
        newDataSource.setImportedFrom(getUniqueId());
        newDataSource.setAutoConnect(autoConnectEnabled());
        newDataSource.setDefaultSchema(getDefaultSchema());
        newDataSource.setDefaultCatalog(getDefaultCatalog());
        newDataSource.setGlobal(isGlobal());
        BasicMongoConnectionConfig resultConnectionConfig = (BasicMongoConnectionConfig) newDataSource.getConnectionConfig();
        resultConnectionConfig.setUrl(url);
        newDataSource.setSavePasswordStrategy(savePasswordStrategy);
        newDataSource.setConnectionAuthentication(getConnectionAuthentication());
        resultConnectionConfig.setProperties(config.getProperties());
        resultConnectionConfig.setExtendedProperties(config.getExtendedProperties());
        DatabaseDriver sourceDriver = config.getDriver();
        // The driver is looked up again by id in the driver manager, so a driver not registered
        // there becomes null. With no source driver, the copy keeps whatever driver its new config
        // already has.
        if (sourceDriver != null) {
            resultConnectionConfig.setDriver(DatabaseDriverManager.getInstance().getDriver(sourceDriver.getId()).orElse(null));
        }
        newDataSource.setDbType(getDbType());
        newDataSource.setAdvancedSettings(MongoAdvancedSettings.copy(getAdvancedSettings()));
        newDataSource.setIntrospectionSettings(MongoIntrospectionSettings.copy(getIntrospectionSettings()));
        newDataSource.setExecutionSettings(MongoExecutionSettings.copy(getExecutionSettings()));

        return newDataSource;
    }

    @Override
    public boolean canConnectNow() {
        return true;
    }

    @Override
    public MongoDataSource.ConnectionHolder getConnectionHolder(Properties authProperties) {
        return new GigaMongoDataSource.ConnectionHolderImpl(authProperties);
    }

    @Override
    public @NotNull MongoDataSource.ConnectionHolder getConnection() {
        // adjustAuthInfo supplies the user and password that the connection holder adds to the
        // client properties.
        Properties authProperties = adjustAuthInfo();
        return getConnection(authProperties);
    }

    @Override
    public @NotNull MongoDataSource.ConnectionHolder getConnection(Properties authProperties) {
        MongoDataSource.ConnectionHolder connectionHolder;
        try {
            connectionHolder = getConnectionHolder(authProperties);
            // SUCCESS is set once the holder, and with it the client, has been built, but before
            // initConnection runs. Anything thrown after that point still resets the status to
            // FAILED below.
            connectionStatus = GigaDataSource.ConnectionStatus.SUCCESS;
            initConnection(connectionHolder);
        } catch (RuntimeException e) {
            connectionStatus = GigaDataSource.ConnectionStatus.FAILED;
            throw e;
        }

        return connectionHolder;
    }

    @Override
    public void initConnection(MongoDataSource.ConnectionHolder connectionHolder) {
    }

    /**
     * Inner class, so it reads the enclosing data source's connection config at construction time;
     * later edits to the config do not affect a client that has already been built.
     */
    private class ConnectionHolderImpl implements MongoDataSource.ConnectionHolder {

        private final MongoClient sharedClient;

        public ConnectionHolderImpl(Properties authProperties) {
            BasicConnectionConfig config = (BasicConnectionConfig) getConnectionConfig();
            Map<String, List<String>> properties = config.getExtendedProperties();
            // user and password are put into the map returned by copyProperties rather than into
            // the config's own extended-properties map.
            Map<String, List<String>> propertiesCopy = PropertiesConversionUtils.copyProperties(properties);
            // A missing key yields a list holding null, and a value that is not a String fails the
            // cast with ClassCastException.
            propertiesCopy.put("user", Collections.singletonList((String) authProperties.get("user")));
            propertiesCopy.put("password", Collections.singletonList((String) authProperties.get("password")));
            sharedClient = MongoClientFactory.createClient(getConnectionConfig().getUrl(), propertiesCopy);
        }

        @Override
        public @NotNull MongoClient getConnection() {
            return sharedClient;
        }
    }

    @Override
    public @Nullable String testConnection(Properties properties) {
        String errorMessage = null;
        try (MongoClient connection = getConnection(properties).getConnection()) {
            // For example, a URL that names database "sales" pings "sales"; an unparseable URL or
            // one with no database falls back to "test".
            JdbcUrl jdbcUrlInfo = new MongoUrlParser().parseJdbcUrl(connectionConfig.getUrl());
            String defaultDb = "test";
            if (jdbcUrlInfo != null && jdbcUrlInfo.getDatabase() != null) {
                defaultDb = jdbcUrlInfo.getDatabase();
            }
            MongoDatabase database = connection.getDatabase(defaultDb);
            try {

                Document ping = new Document("ping", 1);
                database.runCommand(ping);
            } catch (MongoException e) {
                return getFriendlyErrorMessage(e);
            }
        } catch (Exception e) {
            return getFriendlyErrorMessage(e);

        }
        return errorMessage;
    }

    @Override
    public void releaseConnection(@NotNull MongoDataSource.ConnectionHolder connection) {

    }

    @Override
    public void closeConnection(@NotNull MongoDataSource.ConnectionHolder connection) {
        // Closes the single client the holder owns, so the holder cannot be used again afterwards.
        connection.getConnection().close();

    }

    /**
     * Checks run in a fixed order and the first match wins, so reordering them changes which
     * message a caller sees. Type and code checks look at the thrown exception, except
     * MongoSocketOpenException, which is checked on the root cause, and every text match uses the
     * root cause's message. For example, a MongoCommandException with error code 13 returns
     * not.authorized before the text checks run, even if its message also contains "Unauthorized".
     */
    public static String getFriendlyErrorMessage(Throwable throwable) {
        if (throwable == null) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.unknown.error");
        }

        Throwable cause = getRootCause(throwable);
        // A null message becomes "" so the case-sensitive contains calls and the final format
        // never receive null.
        String causeMessage = cause.getMessage() != null ? cause.getMessage() : "";

        if (throwable instanceof MongoTimeoutException || cause instanceof MongoSocketOpenException) {
            // A timeout or socket-open failure whose cause text mentions an unreachable network or
            // a refused connection reports network.unavailable; any other such failure reports
            // connection.timeout.
            if (causeMessage.contains(MONGO_ERR_NETWORK_UNREACHABLE) ||
                    causeMessage.contains(MONGO_ERR_CONNECTION_REFUSED)) {
                return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.network.unavailable");
            }
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.connection.timeout");
        }

        if (throwable instanceof MongoWriteException writeException &&
                writeException.getError().getCode() == 11000) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.duplicate.key");
        }

        if (throwable instanceof MongoCommandException commandException &&
                commandException.getErrorCode() == 13) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.not.authorized");
        }

        if (causeMessage.contains(MONGO_ERR_UNAUTHORIZED) ||
                causeMessage.contains(MONGO_ERR_AUTH_FAILED)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.auth.failed");
        }

        if (causeMessage.contains(MONGO_ERR_MAX_CONNECTIONS) ||
                causeMessage.contains(MONGO_ERR_TOO_MANY_REQUESTS)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.overloaded");
        }

        if (causeMessage.contains(MONGO_ERR_BSON_TOO_LARGE)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.data.size.exceeded");
        }

        // When nothing matches, the root cause's message is formatted into the fallback template.
        String template = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.fallback");
        return String.format(template, causeMessage);
    }
}
