/*
 * Gives xmlb a root object for a list of data-source records. The v2 XCollection with its element
 * types lets the serializer write and read JDBC and Mongo records in one list;
 * GigaDataSourceSerializer wraps and unwraps its lists through this class.
 */
package com.obriro.database.toolWindow.state;

import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

public class DataSourceStateList {
    @XCollection(style = XCollection.Style.v2,
            elementTypes = {JdbcDataSourceState.class, MongoDataSourceState.class})
    private List<DataSourceState> dataSources = new ArrayList<>();

    public DataSourceStateList() {
        // default constructor is mandatory
    }

    /**
     * Stores the given list as is, so the caller's list becomes the one that gets serialized.
     */
    public DataSourceStateList(List<DataSourceState> dataSources) {
        this.dataSources = dataSources;
    }

    public List<DataSourceState> getDataSources() {
        return dataSources;
    }

    public void setDataSources(List<DataSourceState> dataSources) {
        this.dataSources = dataSources;
    }
}
