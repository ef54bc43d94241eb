/*
 * Contract for the shared global data-source set and writing it to stored state.
 */
package com.obriro.database.datasource;

import java.util.Set;

public interface GlobalGigaDataSourceProvider {

    Set<GigaDataSource> getDataSources();

    void flushDataSources();
}
