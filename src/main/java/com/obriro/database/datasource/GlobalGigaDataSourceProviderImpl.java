/*
 * Application-level service holding the global data sources: at construction it wraps the state
 * holder's sources in a synchronized set, and getDataSources returns that same live set.
 * flushDataSources converts each source to its state form and replaces the holder's state list
 * with the result.
 */
package com.obriro.database.datasource;

import com.obriro.database.toolWindow.state.DataSourceStateHolder;
import com.obriro.database.toolWindow.state.GlobalDataSourceStateHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

@Service(Service.Level.APP)
public class GlobalGigaDataSourceProviderImpl implements GlobalGigaDataSourceProvider {
    /**
     * Declared before dataSources because field initializers run in order and the next line reads
     * this field.
     */
    private DataSourceStateHolder dataSourceStateHolder = ApplicationManager.getApplication().getService(GlobalDataSourceStateHolder.class);
    private Set<GigaDataSource> dataSources = Collections.synchronizedSet(dataSourceStateHolder.getGigaDataSources());

    @Override
    public Set<GigaDataSource> getDataSources() {
        return dataSources;
    }

    @Override
    public void flushDataSources() {
        dataSourceStateHolder.setStateList(
                getDataSources().stream()
                        .map(GigaDataSource::convertToDataSourceState)
                        .collect(Collectors.toList()));
    }


}
