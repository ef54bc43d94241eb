package com.obriro.database.datasource;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.state.LocalDataSourceStateHolder;
import com.obriro.database.util.NamingUtil;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GigaDataSourceManager extends AbstractDataSourceManager to handle data sources.
 * It extends:
 *      @see  AbstractDataSourceManager
 */
public class GigaDataSourceManager extends AbstractDataSourceManager<GigaDataSource> {
    /**
     * Returned by getManagerName. isGlobal() here is always false, so the global manager found by
     * getGigaDataSourceManager must be a subclass that overrides isGlobal() to return true.
     */
    public static final String MANAGER_NAME = "Project";
    private static final Logger log = Logger.getInstance(GigaDataSourceManager.class);
    private static final String DEFAULT_DATASOURCE_NAME = "Data Source ";


    /**
     * Constructor that initializes data sources for a given Project.
     *
     * @param project        The IntelliJ project associated with the data sources.
     */
    public GigaDataSourceManager(Project project) {
        super(project, makeGigaDataSources(project));
    }

    /**
     * Constructor that initializes the manager for a given Project with the given data sources.
     *
     * @param project        The IntelliJ project associated with the data sources.
     * @param dataSources    A list of data sources.
     */
    public GigaDataSourceManager(Project project, @NotNull List<? extends GigaDataSource> dataSources) {
        super(project, dataSources);
    }

    @NotNull
    private static List<? extends GigaDataSource> makeGigaDataSources(Project project) {
        // The state holder is given the project before its stored data sources are read.
        LocalDataSourceStateHolder dataSourceStateHolder = project.getService(LocalDataSourceStateHolder.class);
        dataSourceStateHolder.setProject(project);
        // A new list, so later changes to the manager's list do not reach the holder's list,
        // though the data source objects themselves are shared.
        return new ArrayList<>(dataSourceStateHolder.getGigaDataSources());
    }

    @Nullable
    @Override
    public AbstractDatabaseDialect getDatabaseDialect(@NotNull GigaDataSource dataSource) {
        return null;
    }

    @Nullable
    @Override
    public Language getQueryLanguage(@NotNull GigaDataSource dataSource) {
        return null;
    }

    @Nullable
    @Override
    public Language getPushedQueryLanguage(@NotNull GigaDataSource dataSource) {
        return null;
    }

    /**
     * A null or empty name falls back to the default prefix. Any other name is kept unchanged.
     */
    private static String getDefaultName(String name) {
        return StringUtils.isEmpty(name) ? DEFAULT_DATASOURCE_NAME : name;
    }

    @Override
    public void addDataSource(@NotNull GigaDataSource element) {
        // The name is made unique against the names already in this manager before attaching, so
        // two attached sources never receive the same generated name.
        String nextName = getDefaultName(element.getName());
        nextName = NamingUtil.adjustName(nextName, getDataSources().stream().map(DasDataSource::getName).toList());
        element.setName(nextName);
        attachDataSource(element);
    }

    @Override
    public void removeDataSource(@NotNull GigaDataSource element) {
        detachDataSource(element);
    }


    /**
     * Updates the details of a given GigaDataSource instance. If the global status of the data source has changed,
     * it is moved to the appropriate project or global manager. Listener notifications for data source changes
     * are also emitted.
     *
     * @param dataSource The GigaDataSource instance to be updated.
     * @param changes Information about the changes made to the GigaDataSource instance.
     */
    @Override
    public void updateDataSource(GigaDataSource dataSource, DataSourceChangeInfo changes) {
        // The scope is unchanged, so a plain update is enough. Otherwise the data source's flag
        // already holds its new scope, and the source moves to the manager for that scope.
        if (isGlobal() == dataSource.isGlobal()) {
            super.updateDataSource(dataSource, changes);
            return;
        }
        // dataSource.isGlobal() is read after the change, so this finds the destination manager,
        // not the current one.
        GigaDataSourceManager targetDataSourceManager = getGigaDataSourceManager(project, dataSource.isGlobal());
        // Detach runs before attach, so the source ends up in exactly one of the two managers.
        detachDataSourceInternally(dataSource);
        targetDataSourceManager.attachDataSourceInternally(dataSource);
        // The current project gets both change events, and both name this manager as the source.
        project.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(this, dataSource);
        project.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(this, dataSource, changes);
        // The list of projects to notify comes from whichever side is global: the destination when
        // moving to global, this manager when moving back to project scope.
        GigaDataSourceManager globalDataSourceManager = dataSource.isGlobal() ? targetDataSourceManager : this;
        // The current project is excluded because it was already notified above.
        List<Project> notifiedProjects = globalDataSourceManager.getProjectsToNotify().stream().filter(prj -> !project.equals(prj)).toList();
        // Other projects see a source that became global as added, and one that left global scope
        // as removed.
        if (dataSource.isGlobal()) {
            notifiedProjects.forEach(prj -> prj.getMessageBus().syncPublisher(TOPIC).dataSourceAdded(this, dataSource));
        } else {
            notifiedProjects.forEach(prj -> prj.getMessageBus().syncPublisher(TOPIC).dataSourceRemoved(this, dataSource));
        }
    }

    /**
     * Returns the GigaDataSourceManager instance associated with the global data sources for a specific IntelliJ project.
     *
     * @param project The IntelliJ project for which the GigaDataSourceManager is sought.
     * @return The GigaDataSourceManager instance associated with the global data sources for the given project.
     */
    public static @NotNull GigaDataSourceManager getGlobalDataSourceManager(@NotNull Project project) {
        return getGigaDataSourceManager(project, true);
    }

    /**
     * Returns the GigaDataSourceManager instance associated with the non-global data sources for a specific IntelliJ project.
     *
     * @param project The IntelliJ project for which the GigaDataSourceManager is sought.
     * @return The GigaDataSourceManager instance associated with the non-global data sources for the given project.
     */

    public static @NotNull GigaDataSourceManager getProjectDataSourceManager(@NotNull Project project) {
        return getGigaDataSourceManager(project, false);
    }

    /**
     * Fetches the GigaDataSourceManager for the given project and global flag.
     *
     * @param project  The IntelliJ project associated with the data source manager.
     * @param isGlobal Flag to indicate whether to fetch the global or non-global data source manager.
     * @return The GigaDataSourceManager instance based on the project and global flag.
     */

    public static @NotNull GigaDataSourceManager getGigaDataSourceManager(@NotNull Project project, boolean isGlobal) {
        // requireNonNull throws if no registered manager matches the requested scope. The cast
        // cannot fail because the filter already checked the type.
        return (GigaDataSourceManager) Objects.requireNonNull(
                DataSourceManager.byDataSource(project, GigaDataSource.class,
                        dsm -> (dsm instanceof GigaDataSourceManager gdsm) &&
                                (gdsm.isGlobal() == isGlobal)));
    }

    @Override
    public boolean isLoading(@NotNull GigaDataSource element) {
        return false;
    }

    @Nullable
    @Override
    public AnAction getCreateDataSourceAction(@NotNull Consumer<? super GigaDataSource> consumer) {
        return null;
    }

    @Override
    public @NotNull GigaDataSource createEmpty() {
        // This only names the new source and does not attach it. Uniqueness is checked against the
        // current list, and addDataSource adjusts the name again when the source is added.
        GigaDataSource element = new GigaJdbcDataSource();
        String nextName = getDefaultName(element.getName());
        nextName = NamingUtil.adjustName(nextName, this.getDataSources().stream().map(DasDataSource::getName).toList());
        element.setName(nextName);
        return element;
    }


    /**
     * Copies a DbnDataSource instance into a new GigaDataSource instance, preserving most of the data source's attributes.
     *
     * @param copyFrom The DbnDataSource instance to be copied.
     * @return The new GigaDataSource instance, which is a copy of the provided DbnDataSource.
     */

    @NotNull
    public GigaDataSource copyDbnDataSource(@NotNull DbnDataSource copyFrom) {
        GigaDataSource newDataSource = new GigaJdbcDataSource();
        DbnDataSource.ExtractedDbnConfig dbnConfig = copyFrom.extractConfig();

        String url = dbnConfig.url();
        SavePasswordStrategy savePasswordStrategy = dbnConfig.savePasswordStrategy();
        List<String> driverLibPaths = dbnConfig.driverLibPaths();
        // The password is filed under the new source's unique id. The last flag is true only for
        // the TILL_RESTART strategy.
        DatabaseCredentialManager
                .getInstance()
                .storePassword(
                        newDataSource.getUniqueId(),
                        dbnConfig.user(),
                        dbnConfig.password(),
                        dbnConfig.savePasswordStrategy() == SavePasswordStrategy.TILL_RESTART);
        // A name of "Prod" becomes "Prod DBN". Unlike addDataSource, this does not check the name
        // for uniqueness.
        newDataSource.setName(copyFrom.getName() + " DBN");
        newDataSource.setImportedFrom(copyFrom.getUniqueId());
        newDataSource.setDefaultSchema(copyFrom.getDefaultSchema());
        newDataSource.setDefaultCatalog(copyFrom.getDefaultCatalog());
        newDataSource.setGlobal(copyFrom.isGlobal());
        // This cast assumes the connection config of a GigaJdbcDataSource is a
        // BasicConnectionConfig.
        BasicConnectionConfig resultConnectionConfig = (BasicConnectionConfig) newDataSource.getConnectionConfig();
        resultConnectionConfig.setUrl(url);
        DatabaseDriver driver =
                DatabaseDriverManager
                        .getInstance()
                        .findDriver(
                                null,
                                driverLibPaths,
                                dbnConfig.driver(),
                                copyFrom.getDbms().getName(),
                                true);
        resultConnectionConfig.setDriver(driver);
        newDataSource.setSavePasswordStrategy(savePasswordStrategy);
        // Connection properties start empty, so none are carried over from the copied source.
        resultConnectionConfig.setProperties(new Properties());
        newDataSource.setDbType(copyFrom.getDbms());
        return newDataSource;
    }

    /**
     * Copies a GigaDataSource instance to a new GigaDataSource instance, assigning a new name to the copy.
     *
     * @param newName  The name to be assigned to the new data source copy.
     * @param copyFrom The GigaDataSource instance to be copied.
     * @return The new GigaDataSource instance, which is a copy of the provided GigaDataSource.
     */
    @Override
    public @NotNull GigaDataSource copyDataSource(@NotNull String newName, @NotNull GigaDataSource copyFrom) {
        // An empty newName produces a unique name derived from the source's name, or from the
        // default prefix when that is empty too. A non-empty newName is used as given, with no
        // uniqueness check.
        GigaDataSource source =
                copyFrom.copyOf(
                        StringUtils.isEmpty(newName) ?
                                NamingUtil.adjustName(
                                        getDefaultName(copyFrom.getName()),
                                        this.getDataSources().stream().map(DasDataSource::getName).toList()) :
                                newName);
        return source;
    }

    @Override
    public void renameDataSource(@NotNull GigaDataSource element, @NotNull String name) {

    }

    @Override
    public void setGroupName(@NotNull GigaDataSource dataSource, @Nullable String groupName) {

    }

    @Override
    public boolean isMyDataSource(@NotNull Class<? extends DasDataSource> clazz) {
        // Subclasses of GigaDataSource are accepted as well.
        return GigaDataSource.class.isAssignableFrom(clazz);
    }

    public boolean isGlobal() {
        return false;
    }

    @Override
    public @NotNull String getManagerName() {
        return MANAGER_NAME;
    }
}
