package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.datasource.JdbcAdvancedSettings;
import com.obriro.database.datasource.JdbcExecutionSettings;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;

/**
 * Saved state of a JDBC data source: the {@code <data-source>} tag.
 * The settings beans, transient in the base class, are kept here under their own tags.
 */
@Tag("data-source")
public class JdbcDataSourceState extends DataSourceState<JdbcAdvancedSettings, JdbcExecutionSettings, JdbcIntrospectionSettings> {

    public JdbcDataSourceState() {
        // empty constructor for deserialization
    }

    @Property(surroundWithTag = false)
    public JdbcIntrospectionSettings getJdbcIntrospectionSettings() {
        return introspectionSettings;
    }

    public void setJdbcIntrospectionSettings(JdbcIntrospectionSettings settings) {
        this.introspectionSettings = settings;
    }

    @Property(surroundWithTag = false)
    public JdbcExecutionSettings getJdbcExecutionSettings() {
        return executionSettings;
    }

    public void setJdbcExecutionSettings(JdbcExecutionSettings settings) {
        this.executionSettings = settings;
    }

    @Property(surroundWithTag = false)
    public JdbcAdvancedSettings getJdbcAdvancedSettings() {
        return advancedSettings;
    }

    public void setJdbcAdvancedSettings(JdbcAdvancedSettings settings) {
        this.advancedSettings = settings;
    }

    @Override
    public GigaDataSource converToDataSource() {
        return new GigaJdbcDataSource(this);
    }
}
