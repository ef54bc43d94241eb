/*
 * Presents a Mongo driver that needs nothing loaded: it always reports itself ready, and it
 * answers property queries with the fixed MongoUriParameters list, ignoring the project, URL and
 * properties it is given.
 */
package com.obriro.database.toolWindow.driver.mongo;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.utils.mongo.MongoUriParameters;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Properties;

public class MongoFakeDatabaseDriver extends DatabaseDriver {

    private static final String MONGO_DRIVER = "Mongo driver";

    public MongoFakeDatabaseDriver() {
        // Joins the label and the version with a space, giving the name "Mongo driver 5.5.1".
        this.name = String.join(" ", MONGO_DRIVER, "5.5.1");
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public List<String> getDriverProperties(Project project, String url, Properties properties) {
        return MongoUriParameters.getProperties();
    }
}
