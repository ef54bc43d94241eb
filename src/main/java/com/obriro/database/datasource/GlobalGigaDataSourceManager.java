/*
 * Application-wide data source manager whose sources live in the application-level provider's
 * shared set rather than in a per-project list. Every attach, detach and update first runs the
 * base logic and then asks the provider to flush the set back to stored state, and changes are
 * announced to every open project.
 */
package com.obriro.database.datasource;

import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GlobalGigaDataSourceManager extends GigaDataSourceManager {
    public static final String MANAGER_NAME = "Global";
    /**
     * Static, and reassigned by every constructor; the application service lookup gives each
     * constructor the same provider.
     */
    static GlobalGigaDataSourceProvider provider;

    public GlobalGigaDataSourceManager(Project project) {
        // The empty list passed here is not where sources are kept; getInternalDataSources answers
        // from the provider.
        super(project, new ArrayList<GigaDataSource>());
        provider = ApplicationManager.getApplication().getService(GlobalGigaDataSourceProvider.class);
    }

    @Override
    protected @NotNull Set<GigaDataSource> getInternalDataSources() {
        return provider.getDataSources();
    }

    @Override
    public List<Project> getProjectsToNotify() {
        // Snapshot of the projects open at the moment of the call.
        return List.of(ProjectManager.getInstance().getOpenProjects());
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    @Override
    public @NotNull String getManagerName() {
        return MANAGER_NAME;
    }


    @Override
    protected void attachDataSourceInternally(@NotNull GigaDataSource dataSource) {
        // Flushing after the base call makes the stored state include the source just attached.
        super.attachDataSourceInternally(dataSource);
        provider.flushDataSources();
    }

    @Override
    protected boolean detachDataSourceInternally(@NotNull GigaDataSource dataSource) {
        boolean result = super.detachDataSourceInternally(dataSource);
        provider.flushDataSources();
        return result;
    }



    @Override
    public void updateDataSource(GigaDataSource dataSource, DataSourceChangeInfo changes){
        super.updateDataSource(dataSource,changes);
        provider.flushDataSources();
    }
}
