package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.datasource.MongoAdvancedSettings;
import com.obriro.database.datasource.MongoExecutionSettings;
import com.obriro.database.datasource.MongoIntrospectionSettings;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;

/**
 * Saved state of a MongoDB data source: the {@code <mongo-data-source>} tag.
 * The settings beans, transient in the base class, are kept here under their own tags.
 */
@Tag("mongo-data-source")
public class MongoDataSourceState extends DataSourceState<MongoAdvancedSettings, MongoExecutionSettings, MongoIntrospectionSettings> {

    public MongoDataSourceState() {
        // empty constructor for deserialization
    }

    @Property(surroundWithTag = false)
    public MongoIntrospectionSettings getMongoIntrospectionSettings() {
        return introspectionSettings;
    }

    public void setMongoIntrospectionSettings(MongoIntrospectionSettings settings) {
        this.introspectionSettings = settings;
    }

    @Property(surroundWithTag = false)
    public MongoExecutionSettings getMongoExecutionSettings() {
        return executionSettings;
    }

    public void setMongoExecutionSettings(MongoExecutionSettings settings) {
        this.executionSettings = settings;
    }

    @Property(surroundWithTag = false)
    public MongoAdvancedSettings getMongoAdvancedSettings() {
        return advancedSettings;
    }

    public void setMongoAdvancedSettings(MongoAdvancedSettings settings) {
        this.advancedSettings = settings;
    }

    @Override
    public GigaDataSource converToDataSource() {
        return new GigaMongoDataSource(this);
    }
}
