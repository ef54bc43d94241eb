package com.obriro.database.datasource;

import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;

/**
 * Static helpers that pick which of two managers, project or global, should handle an operation on
 * a data source.
 */
public class GigaDataSourceManagerHelper {
    /**
     * Updates a GigaDataSource instance within a context of two managers: projectManager and globalManager.
     * It determines the correct DataSourceManager (either projectManager or globalManager) that contains
     * the dataSource and then calls its updateDataSource method to apply the updates.
     *
     * @param dataSource     The GigaDataSource instance to be updated.
     * @param projectManager The project-specific DataSourceManager instance.
     * @param globalManager The global DataSourceManager instance.
     * @param changes Information about the changes made to the GigaDataSource instance.
     */
    public static void updateDataSource(GigaDataSource dataSource,
                                        DataSourceManager<GigaDataSource> projectManager,
                                        DataSourceManager<GigaDataSource> globalManager,
                                        DataSourceChangeInfo changes) {
        // The owner is found by membership, not by the flag, because the flag may already hold the
        // new scope. The owning manager then compares the two and moves the source when they
        // differ. Anything the global manager does not contain goes to the project manager. The
        // cast throws if that manager is not a GigaDataSourceManager.
        DataSourceManager<GigaDataSource> owner = globalManager.containsDataSource(dataSource) ? globalManager : projectManager;
        ((GigaDataSourceManager) owner).updateDataSource(dataSource, changes);
    }


    /**
     * Copies a GigaDataSource instance within a context of two managers: projectManager and globalManager.
     * It determines the correct DataSourceManager (either projectManager or globalManager) that contains
     * the dataSource and then creates a copy of it using the copyDataSource method with an empty name.
     *
     * @param dataSource The GigaDataSource instance to be copied.
     * @param projectManager The project-specific DataSourceManager instance.
     * @param globalManager The global DataSourceManager instance.
     * @return The new GigaDataSource instance, which is a copy of the provided GigaDataSource.
     */
    public static GigaDataSource copyDataSource(GigaDataSource dataSource,
                                                DataSourceManager<GigaDataSource> projectManager,
                                                DataSourceManager<GigaDataSource> globalManager) {
        // The owner is found by membership here as well, so a source whose flag was just changed
        // is still copied by the manager that holds it.
        DataSourceManager<GigaDataSource> owner = globalManager.containsDataSource(dataSource) ? globalManager : projectManager;
        // The empty name makes GigaDataSourceManager.copyDataSource generate a unique name within
        // the owning manager.
        return owner.copyDataSource("", dataSource);
    }

    /**
     * Adds a GigaDataSource instance to the appropriate DataSourceManager based on its global status.
     * If the dataSource is global, it will be added to the globalManager, otherwise, it will be added to the projectManager.
     *
     * @param dataSource The GigaDataSource instance to be added.
     * @param projectManager The project-specific DataSourceManager instance.
     * @param globalManager The global DataSourceManager instance.
     */
    public static void addDataSource(GigaDataSource dataSource,
                                     DataSourceManager<GigaDataSource> projectManager,
                                     DataSourceManager<GigaDataSource> globalManager) {
        // Adding, removing and navigating go by the flag alone. Removing therefore assumes the
        // flag still matches the manager that holds the source.
        DataSourceManager<GigaDataSource> targetDataSourceManager = dataSource.isGlobal() ? globalManager : projectManager;
        targetDataSourceManager.addDataSource(dataSource);
    }

    /**
     * Removes a GigaDataSource instance from the appropriate DataSourceManager based on its global status.
     * If the dataSource is global, it will be removed from the globalManager, otherwise, it will be removed from the projectManager.
     *
     * @param dataSource The GigaDataSource instance to be removed.
     * @param projectManager The project-specific DataSourceManager instance.
     * @param globalManager The global DataSourceManager instance.
     */
    public static void removeDataSource(GigaDataSource dataSource,
                                        DataSourceManager<GigaDataSource> projectManager,
                                        DataSourceManager<GigaDataSource> globalManager) {
        DataSourceManager<GigaDataSource> targetDataSourceManager = dataSource.isGlobal() ? globalManager : projectManager;
        targetDataSourceManager.removeDataSource(dataSource);
    }

    /**
     * Navigates to the model of a GigaDataSource instance using the appropriate DataSourceManager
     * based on its global status.
     * If the dataSource is global, the navigation will be done using the globalManager,
     * otherwise, it will be performed using the projectManager.
     *
     * @param project The Project instance where the navigation will take place.
     * @param dataSource The GigaDataSource instance to navigate to.
     * @param projectManager The project-specific DataSourceManager instance.
     * @param globalManager The global DataSourceManager instance.
     */
    public static void navigateFromDataSource(Project project,
                                              GigaDataSource dataSource,
                                              DataSourceManager<GigaDataSource> projectManager,
                                              DataSourceManager<GigaDataSource> globalManager) {
        DataSourceManager<GigaDataSource> targetDataSourceManager = dataSource.isGlobal() ? globalManager : projectManager;
        targetDataSourceManager.navigateToModel(dataSource, null);
    }
}
