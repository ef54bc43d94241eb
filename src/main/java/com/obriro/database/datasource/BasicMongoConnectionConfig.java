/*
 * Connection settings whose driver is always a MongoFakeDatabaseDriver: the constructor assigns
 * it, and the overriding setter ignores any argument.
 */
package com.obriro.database.datasource;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.mongo.MongoFakeDatabaseDriver;

public class BasicMongoConnectionConfig extends BasicConnectionConfig{
    public BasicMongoConnectionConfig(){
        driver = new MongoFakeDatabaseDriver();
    }
    // The driver is fixed and cannot be replaced
    @Override
    public void setDriver(DatabaseDriver driver) {
    }
}
