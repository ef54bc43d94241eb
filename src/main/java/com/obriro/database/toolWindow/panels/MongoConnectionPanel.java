/*
 * Connection panel for MongoDB data sources. It reuses ConnectionPanel but swaps in a Mongo URL
 * parser, the Mongo list of DBMS types and a driver label showing the driver's name, and it
 * returns the URL from updateFields as a MongoJdbcUrl.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.toolWindow.ConnectionDetailsDialog;
import com.obriro.database.toolWindow.tabs.DriverPropertiesPanel;
import com.obriro.database.toolWindow.utils.JdbcUrl;
import com.obriro.database.toolWindow.utils.MongoJdbcUrl;
import com.obriro.database.toolWindow.utils.MongoUrlParser;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.project.Project;

import java.util.List;

import javax.swing.JLabel;

public class MongoConnectionPanel extends ConnectionPanel {

    public MongoConnectionPanel(final GigaMongoDataSource dataSource, final Project project, final DriverPropertiesPanel driverPropertiesPanel, final ConnectionDetailsDialog dialog) {
        super(dataSource, project, driverPropertiesPanel, dialog);
        // The parser is assigned after the superclass constructor, and the fields are refreshed
        // only once the Mongo parser is in place.
        this.databaseUrlParser = new MongoUrlParser();
        refreshConnectionFields();
    }

    @Override
    protected JLabel prepareDriverLabel(final Dbms dbType, final Project project) {
        // dbType and project are unused; the label shows the inherited driver's name.
        return new JLabel(driver.getName());
    }

    @Override
    protected List<Dbms> getSupportedDbTypes() {
        return DbmsSupport.getSupportedMongoDbTypes();
    }

    @Override
    protected JdbcUrl updateFields() {
        // The cast throws ClassCastException if the superclass produces a JdbcUrl that is not a
        // MongoJdbcUrl.
        return (MongoJdbcUrl) super.updateFields();
    }

    @Override
    public void apply() {
        super.apply();
    }
}
