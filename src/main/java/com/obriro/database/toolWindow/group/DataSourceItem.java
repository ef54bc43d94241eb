/*
 * Wraps either a group header, which has only a name, or a GigaDataSource, whose name is read from
 * the source on each call. isGroup tells the two apart by a null data source. The display helpers
 * supply a label, an icon, a URL suffix and a horizontal gap for renderers.
 */
package com.obriro.database.toolWindow.group;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.DatabaseDynamicBundle;

import java.util.Objects;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;

public class DataSourceItem {
    private final String name;
    private final GigaDataSource dataSource;

    public DataSourceItem(String name) {
        this.name = name;
        this.dataSource = null;
    }

    public DataSourceItem(GigaDataSource dataSource) {
        this.name = dataSource.getName();
        this.dataSource = dataSource;
    }

    public boolean isGroup() {
        return dataSource == null;
    }

    /**
     * The item counts as global in two cases. One is a header whose name matches the bundle's
     * global group text ignoring case, which matters because the list model upper-cases header
     * names. The other is a data source flagged global.
     */
    public boolean isGlobalGroup() {
        return
                isGroup() && DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.group.global").equalsIgnoreCase(getName())
                        || getDataSource() != null && getDataSource().isGlobal();
    }


    @Override
    public String toString() {
        return this.name;
    }

    public GigaDataSource getDataSource() {
        return dataSource;
    }

    public String getDisplayName() {
        // Header names are wrapped in HTML bold. Source names are shown as plain text.
        return isGroup() ? "<html><b>" + name + "</b></html>" : this.dataSource.getName();
    }

    public String getName() {
        return isGroup() ? name : this.dataSource.getName();
    }

    public Icon getIcon() {
        return this.dataSource != null ? this.dataSource.getIcon() : null;
    }

    public String getUrl() {
        // join with no separator concatenates its arguments, giving " (url)". A header gets an
        // empty string.
        return this.dataSource != null ? StringUtils.join(" (", this.dataSource.getConnectionConfig().getUrl(), ")") : "";
    }

    public int getHgap() {
        // Sources get a 10-pixel horizontal gap and headers 5, which the renderer passes to its
        // FlowLayout.
        return this.dataSource != null ? 10 : 5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceItem that = (DataSourceItem) o;
        // Because && binds tighter than ||, two headers are equal when their names match. Two
        // sources are equal when their data sources are equal, whatever their names are.
        return Objects.equals(name, that.name) && dataSource == null && that.dataSource == null ||
                (dataSource != null && Objects.equals(dataSource, that.dataSource));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, dataSource);
    }
}
