/*
 * Provides a JDBC-backed data source that opens driver connections, runs an optional init script
 * on each one, and turns connection failures into readable messages for the settings dialog.
 * getConnection goes through getConnectionHolder to ConnectionHolderImpl, which checks the
 * configured driver, connects with the merged properties, registers the holder in the shared
 * connections set, and hands back for initConnection to run the script. The inherited initError
 * and connectionStatus fields record the outcome of the most recent attempt, and testConnection
 * reads initError to tell an init-script failure apart from a connection failure. copyOf builds a
 * second data source with the same URL, driver, credentials and settings under a new name.
 */
package com.obriro.database.datasource;

import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.toolWindow.ConnectionDetailsDialog;
import com.obriro.database.toolWindow.DataSourceDialogConfigurator;
import com.obriro.database.toolWindow.JdbcDataSourceDialogConfigurator;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.state.JdbcDataSourceState;
import com.obriro.database.toolWindow.utils.DatabaseUrlParser;
import com.obriro.database.toolWindow.utils.JdbcUrlParser;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GigaJdbcDataSource extends GigaDataSource<JdbcAdvancedSettings, JdbcExecutionSettings, JdbcIntrospectionSettings, Connection, JdbcDataSource.ConnectionHolder>
        implements JdbcDataSource {
    private static final Logger log = Logger.getInstance(GigaJdbcDataSource.class);

    /**
     * Holders of open connections: the holder constructor adds each one only after a successful
     * connect, and closeConnection removes it after closing. It is backed by ConcurrentHashMap, so
     * adds and removes need no external lock.
     */
    private final Set<JdbcDataSource.ConnectionHolder> connections = ConcurrentHashMap.newKeySet();

    public GigaJdbcDataSource() {
        super();
        this.introspectionSettings = JdbcIntrospectionSettings.copy(JdbcIntrospectionSettings.DEFAULT);
        this.executionSettings = JdbcExecutionSettings.copy(JdbcExecutionSettings.DEFAULT);
        this.advancedSettings = JdbcAdvancedSettings.copy(JdbcAdvancedSettings.DEFAULT);
    }


    /**
     * Settings come from the saved state, or from the defaults when getOrDefault finds none stored
     * there.
     */
    public GigaJdbcDataSource(JdbcDataSourceState dataSourceState) {
        super(dataSourceState);
        this.setIntrospectionSettings(JdbcIntrospectionSettings.copy(
                JdbcIntrospectionSettings.getOrDefault(dataSourceState.getIntrospectionSettings())));
        this.setExecutionSettings(JdbcExecutionSettings.copy(
                JdbcExecutionSettings.getOrDefault(dataSourceState.getExecutionSettings())));
        this.setAdvancedSettings(JdbcAdvancedSettings.copy(
                JdbcAdvancedSettings.getOrDefault(dataSourceState.getAdvancedSettings())));

        // A non-empty init script on the state is moved into the advanced settings only when they
        // hold none, so an existing advanced-settings script wins. For example, a state script
        // "SET x" with a null advanced script ends up as the advanced script.
        if (StringUtils.isNotEmpty(dataSourceState.getInitScript()) && getAdvancedSettings().getInitScript() == null) {
            getAdvancedSettings().setInitScript(dataSourceState.getInitScript());
        }
    }

    @Override
    protected @NotNull BasicModel createModel() {
        return GenericModelImpl.META.newModel();
    }

    @Override
    protected void createConnectionConfig() {
        this.connectionConfig = new BasicConnectionConfig();
    }

    @Override
    protected DataSourceState createDataSourceState() {
        return new JdbcDataSourceState();
    }

    @Override
    public boolean canConnectNow() {
        return true;
    }

    @Override
    protected JdbcDataSource.ConnectionHolder getConnectionHolder(Properties p) throws SQLException {
        return new ConnectionHolderImpl(p);
    }

    @Override
    public @NotNull JdbcDataSource.ConnectionHolder getConnection() throws SQLException {
        // adjustAuthInfo supplies the authentication properties, which are then merged over the
        // connection config's properties inside the holder.
        Properties p = adjustAuthInfo();
        return getConnection(p);
    }

    @Override
    public @NotNull JdbcDataSource.ConnectionHolder getConnection(Properties p) throws SQLException {
        JdbcDataSource.ConnectionHolder holder = null;
        // set once the physical connection exists, so a later failure is attributed to the init script
        boolean connected = false;
        try {
            // Both status fields are reset on every attempt, so they always describe the latest
            // call and not an earlier one.
            initError = false;
            holder = getConnectionHolder(p);
            connected = true;
            connectionStatus = ConnectionStatus.SUCCESS;
            // Runs after the status is set to SUCCESS, so a failing init script flips it back to
            // FAILED in the catch below.
            initConnection(holder);
        } catch (Exception e) {
            // initError is true only when getConnectionHolder returned and initConnection then
            // threw. A failed connect leaves it false.
            initError = connected;
            connectionStatus = ConnectionStatus.FAILED;
            // Closes the half-initialised connection so a failed init script does not leave it
            // open and registered.
            if (holder != null) closeConnection(holder);
            // Rethrowing the caught Exception still compiles under "throws SQLException": the try
            // can only throw SQLException or unchecked exceptions.
            throw e;
        }
        return holder;
    }



    @Override
    public void initConnection(JdbcDataSource.ConnectionHolder connectionHolder) throws SQLException {
        // The script is read from the advanced settings on every call, so a change made there
        // takes effect on the next connection.
        initConnection(connectionHolder.getConnection(), getAdvancedSettings().getInitScript());
    }

    @Override
    public void releaseConnection(@NotNull JdbcDataSource.ConnectionHolder connection) {
        closeConnection(connection);
    }

    @Override
    public void closeConnection(@NotNull JdbcDataSource.ConnectionHolder connection) {
        try {
            Connection c = connection.getConnection();
            // A connection that is already closed returns here, before the remove below, so the
            // set is left unchanged.
            if (c.isClosed()) return;
            c.close();
            connections.remove(connection);
        } catch (SQLException e) {
            // A failed close is only logged and never thrown, so release and cleanup paths in
            // getConnection and testConnection do not hide the original error.
            log.warn("Cannot close connection because of %s".formatted(e));
        }
    }

    /**
     * Wraps one physical connection. It can only be built through a successful connect, so
     * getConnection never returns null.
     */
    private class ConnectionHolderImpl implements JdbcDataSource.ConnectionHolder {
        private final @NotNull Connection connection;

        ConnectionHolderImpl(Properties p) throws SQLException {
            try {
                BasicConnectionConfig connectionConfig = (BasicConnectionConfig)getConnectionConfig();
                Properties info = connectionConfig.getProperties();
                // The caller's properties overwrite config properties with the same key before
                // they reach the driver.
                info.putAll(p);

                DatabaseDriver databaseDriver = connectionConfig.getDriver();
                // A missing driver and a driver that is not ready are both reported as
                // SQLException with a bundle message. The catch below then wraps it as the cause
                // of "Can't connect to database".
                if (databaseDriver == null) {
                    throw new SQLException(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.no.driver"));
                } else if (!databaseDriver.isReady()) {
                    throw new SQLException(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.missed.settings"));
                } else {
                    Driver driver = connectionConfig.getDriver().getJdbcDriver();
                    Connection connection = driver.connect(getConnectionConfig().getUrl(), info);

                    // Driver.connect returns null when the driver does not accept the URL, and
                    // checkConnection turns that null into an exception.
                    checkConnection(connection, getConnectionConfig().getUrl(), driver.getClass().getName());

                    this.connection = connection;
                }
            } catch (Throwable e) {
                // Every failure, including Errors thrown while loading or running the driver,
                // becomes an SQLException, so callers only handle one checked type.
                throw new SQLException("Can't connect to database", e);
            }
            // Runs only when no exception left the try block, so failed attempts are never
            // registered.
            connections.add(this);
        }

        @Override
        public @NotNull Connection getConnection() {
            return connection;
        }
    }

    @Override
    public RawConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    @Override
    public @NotNull DatabaseUrlParser getUrlParser() {
        return new JdbcUrlParser();
    }


    @Override
    public DataSourceDialogConfigurator<Connection, GigaJdbcDataSource> getSettingsDialogConfigurator(ConnectionDetailsDialog dialog, Project project) {
        return new JdbcDataSourceDialogConfigurator(this, dialog, project);
    }

    @Override
    public void fillDataSourceState(DataSourceState dataSourceState) {

    }

    @Override
    public @NotNull GigaDataSource copyOf(@NotNull String newName) {
        GigaJdbcDataSource jdbcDataSource = new GigaJdbcDataSource();

        BasicConnectionConfig connectionConfig = (BasicConnectionConfig) getConnectionConfig();
        final String url = getConnectionConfig().getUrl();
        SavePasswordStrategy savePasswordStrategy = getSavePasswordStrategy();

        // Copies the stored credentials from this source's id to the new id. The flag is true only
        // when passwords are kept until restart.
        DatabaseCredentialManager.getInstance().cloneCredentials(
                getUniqueId(),
                jdbcDataSource.getUniqueId(),
                getSavePasswordStrategy() == SavePasswordStrategy.TILL_RESTART
        );

        jdbcDataSource.setName(newName);
        jdbcDataSource.setImportedFrom(getUniqueId());
        jdbcDataSource.setAutoConnect(autoConnectEnabled());
        jdbcDataSource.setDefaultSchema(getDefaultSchema());
        jdbcDataSource.setDefaultCatalog(getDefaultCatalog());
        jdbcDataSource.setGlobal(isGlobal());

        final BasicConnectionConfig newConnectionConfig = (BasicConnectionConfig) jdbcDataSource.getConnectionConfig();

        newConnectionConfig.setUrl(url);
        jdbcDataSource.setSavePasswordStrategy(savePasswordStrategy);
        jdbcDataSource.setConnectionAuthentication(getConnectionAuthentication());

        newConnectionConfig.setProperties(connectionConfig.getProperties());
        newConnectionConfig.setExtendedProperties(connectionConfig.getExtendedProperties());

        // The driver is looked up again by id in DatabaseDriverManager. If the manager no longer
        // knows that id, the copy gets a null driver, and connecting with it fails with the "no
        // driver" message.
        DatabaseDriver driver = connectionConfig.getDriver();
        if (driver != null) {
            newConnectionConfig.setDriver(
                    DatabaseDriverManager.getInstance()
                            .getDriver(driver.getId())
                            .orElse(null)
            );
        }

        jdbcDataSource.setDbType(getDbType());

        // Settings are passed through copy for each of the three kinds, the same way the
        // constructors handle them.
        jdbcDataSource.setAdvancedSettings(JdbcAdvancedSettings.copy(getAdvancedSettings()));
        jdbcDataSource.setIntrospectionSettings(JdbcIntrospectionSettings.copy(getIntrospectionSettings()));
        jdbcDataSource.setExecutionSettings(JdbcExecutionSettings.copy(getExecutionSettings()));

        return jdbcDataSource;
    }


    /**
     * Returns true for any non-null connection and otherwise always throws. The message is chosen
     * by comparing the DBMS guessed from the URL with the one guessed from the driver class name.
     * If they differ, the mismatch message names both, driver first, then URL. If they are equal,
     * a generic unknown-failure message is used.
     */
    private static boolean checkConnection(Connection connection, String url, String driver) throws SQLException {
        if (connection == null) {
            Dbms urlDbms;
            Dbms driverDbms;
            urlDbms = Dbms.fromString(url);
            driverDbms = Dbms.fromString(driver);

            String message;
            if (urlDbms != driverDbms) {
                message = String.format(
                        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.dbms.mismatch"),
                        driverDbms.getName(),
                        urlDbms.getName()
                );
            } else {
                message = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.unknown");
            }

            throw new SQLException(message);
        } else {
            return true;
        }
    }

    /**
     * A null or empty script is skipped. Otherwise the whole script is sent as a single
     * Statement.execute call, and the try-with-resources closes the statement even when execution
     * fails.
     */
    private static void initConnection(Connection connection, String initScript) throws SQLException {
        if (!StringUtils.isEmpty(initScript)) {
            try (Statement st = connection.createStatement()) {
                st.execute(initScript);
            }
        }
    }

    @Override
    public @Nullable String testConnection(Properties p) {
        try {
            // Opens a full connection, including the init script, and closes it at once, so the
            // test uses the same path as real use.
            closeConnection(getConnection(p));
            return "";
        } catch (SQLException e) {
            String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            // initError was set by getConnection during this same call, so a script failure is
            // shown as the script-error text followed by the raw driver message in parentheses.
            if (initError) {
                return StringUtils.join(new String[]{DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.script.error"), " (", errorMessage, ")"});
            } else {
                return getFriendlyErrorMessage(e);
            }
        } catch (Exception e) {
            // Unchecked exceptions show their own message, or toString when the message is null.
            // Errors fall through to the last catch.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (Throwable e) {
            return e.toString();
        }
    }

    /**
     * Checks run in a fixed order: network exceptions at the root cause first, then SQL exception
     * types and SQLState classes, and finally a generic message.
     */
    public static String getFriendlyErrorMessage(SQLException e) {
        Throwable cause = getRootCause(e);

        if (cause instanceof UnknownHostException) {
            String hostName = cause.getMessage();
            return String.format(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.server.not.found"), hostName);
        } else if (cause instanceof ConnectException) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.incorrect.server");
        } else if (cause instanceof SocketTimeoutException) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.server.timeout");
        }

        // Falls back to the outer exception when the root cause is not an SQLException, for
        // example when it is an IOException other than the three network types above.
        SQLException sqlCause = cause instanceof SQLException ? (SQLException)cause : e;
        String sqlState = sqlCause.getSQLState();

        // The subclass check and the SQLState prefix check cover drivers that report the same
        // condition in only one of the two ways. A state of "28000" matches here through the "28"
        // prefix.
        if (sqlCause instanceof SQLInvalidAuthorizationSpecException || SqlStateClass.INVALID_AUTHORIZATION.matches(sqlState)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.auth.error");
        } else if (sqlCause instanceof SQLTransientConnectionException ||
                sqlCause instanceof SQLNonTransientConnectionException ||
                SqlStateClass.CONNECTION_EXCEPTION.matches(sqlState)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.network.error");
        } else if (SqlStateClass.INVALID_DATABASE.matches(sqlState)) {
            return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.database.error");
        } else {
            // Uses the root cause's message when there is one, and the outer exception's message
            // otherwise.
            return String.format(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.common.error"), cause != null && cause.getMessage() != null ? cause.getMessage() : e.getMessage());
        }
    }

    /**
     * The two-character prefixes "28" and "08" match every state in their class, such as "08001".
     * "3D000" is a full five-character code, so only that exact state matches.
     */
    public enum SqlStateClass {
        INVALID_AUTHORIZATION("28"),
        CONNECTION_EXCEPTION("08"),
        INVALID_DATABASE("3D000");

        private final String codePrefix;

        SqlStateClass(String codePrefix) {
            this.codePrefix = codePrefix;
        }

        public boolean matches(String sqlState) {
            // A null SQLState, which some drivers report, never matches any class.
            return sqlState != null && sqlState.startsWith(codePrefix);
        }
    }
}
