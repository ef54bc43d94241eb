/*
 * Creates a data source for a database type, using the Mongo class for MONGO and the JDBC class
 * otherwise, then stores that type on it.
 */
package com.obriro.database.datasource;

import com.intellij.database.Dbms;

public class GigaDataSourceFactory {
    public static GigaDataSource createDataSource(Dbms dbms) {
        GigaDataSource dataSource;
        if (dbms == Dbms.MONGO) {
            dataSource = new GigaMongoDataSource();
        } else {
            dataSource = new GigaJdbcDataSource();
        }
        dataSource.setDbType(dbms);
        return dataSource;
    }
}
