/*
 * Keeps an ordered list for choosing data sources. A GLOBAL header sits at index 0, followed by
 * global sources sorted by name ignoring case, then a LOCAL header at localIndex, then local
 * sources sorted the same way. Sources arrive through the constructor lists and through
 * DataSourceManager events on the project message bus, which the inner listener forwards to
 * addElement, removeElement and updateElement. Each insert into the global section and each
 * removal above the local header adjusts localIndex, so its value must match the header's real
 * position before any scan starts.
 */
package com.obriro.database.toolWindow.group;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;

import java.util.List;

import javax.swing.DefaultListModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceListModel extends DefaultListModel<DataSourceItem> {
    // Position of the local group header; global items sit between index 0 and this one.
    private int localIndex;

    public DataSourceListModel(@NotNull Project project,
                               @NotNull List<GigaDataSource> localDataSources,
                               @NotNull List<GigaDataSource> globalDataSources) {

        super();
        // Subscribes to the project's data source add, remove and change events and routes them
        // through the listener below.
        project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManagerListener());
        initModel(localDataSources, globalDataSources);
    }

    public void initModel(@NotNull List<GigaDataSource> localDataSources,
                          @NotNull List<GigaDataSource> globalDataSources) {
        // Headers go through super.addElement because the overridden addElement drops group items.
        super.addElement(new DataSourceItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.group.global").toUpperCase()));
        super.addElement(new DataSourceItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.group.local").toUpperCase()));
        // With no globals yet, the local header sits directly after the global one.
        localIndex = 1;
        // The order of these two calls does not affect the result, because addElement places each
        // source in its sorted section by its own global flag.
        addDataSources(localDataSources);
        addDataSources(globalDataSources);
    }

    private void addDataSources(List<GigaDataSource> dataSources) {
        for (GigaDataSource dataSource : dataSources) {
            this.addElement(new DataSourceItem(dataSource));

        }
    }

    public void removeElement(DataSourceItem element) {
        int i = this.indexOf(element);
        // indexOf returns -1 when nothing is found. The i > 0 check rejects that and also keeps
        // the GLOBAL header at 0 from being removed.
        if (i > 0) {
            removeElementAt(i);
            // Removing a global source shifts the local header up by one. For example, with
            // globals at 1 and 2 and localIndex 3, removing index 1 gives localIndex 2.
            localIndex = localIndex > i ? localIndex - 1 : localIndex;
        }
    }

    @Override
    public void addElement(DataSourceItem element) {
        // Group items passed here are ignored. Only sources are inserted, into their sorted
        // section.
        if (!element.isGroup()) {
            // add(i, e) and super.addElement(e) already fire intervalAdded
            if (element.getDataSource().isGlobal()) {
                insertGlobalDataSource(element);
            } else {
                insertLocalDataSource(element);
            }
        }
    }

    public synchronized void updateElement(DataSourceItem element, DataSourceChangeInfo changes) {
        int elementIndex = this.indexOf(element);
        // An item is moved by removing and re-adding it in three cases: it sits in the wrong
        // section for its global flag, or its name changed. For example, a local source that is
        // not in the list gets index -1, which is below localIndex. removeElement then does
        // nothing and addElement inserts it.
        if (!element.isGroup() && ((elementIndex > localIndex && element.getDataSource().isGlobal())
                || (elementIndex < localIndex && !element.getDataSource().isGlobal())
                || (changes != null && changes.containsAny(DataSourceChangeInfo.Change.NAME)))) {
            removeElement(element);
            addElement(element);
        }
    }

    /**
     * Scans from index 1 up to the local header. It inserts before the first global whose name
     * sorts later ignoring case, or at the header's position, then bumps localIndex because the
     * header moved down. For example, with alpha at 1, delta at 2 and localIndex 3, inserting beta
     * lands at 2 and localIndex becomes 4.
     */
    private int insertGlobalDataSource(DataSourceItem element){
        final int startIndex = 1;
        final int endIndex = localIndex;

        for (int i = startIndex; i <= endIndex; i++) {
            if (i == endIndex
                    || element.getName().compareToIgnoreCase(this.getElementAt(i).getName()) < 0){
                add(i, element);
                localIndex++;
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans the local section. It inserts before the first name that sorts later, or appends at
     * the end through super.addElement, since this class's addElement would route the item again.
     */
    private int insertLocalDataSource(DataSourceItem element){
        final int startIndex = localIndex + 1;
        final int endIndex = this.size();

        for (int i = startIndex; i <= endIndex; i++) {
            if (i == endIndex) {
                super.addElement(element);
                return i;
            }

            if (element.getName().compareToIgnoreCase(this.getElementAt(i).getName()) < 0){
                add(i, element);
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles only GigaDataSource events. Each event wraps the source in a new item, and equality
     * on the data source lets that new item find the existing row.
     */
    private class DataSourceManagerListener implements DataSourceManager.Listener {

        @Override
        public <T extends RawDataSource> void dataSourceAdded(@NotNull final DataSourceManager<T> manager, @NotNull final T dataSource) {
            if (dataSource instanceof GigaDataSource) {
                DataSourceListModel.this.addElement(new DataSourceItem((GigaDataSource) dataSource));
            }

        }

        @Override
        public <T extends RawDataSource> void dataSourceRemoved(@NotNull final DataSourceManager<T> manager, @NotNull final T dataSource) {
            if (dataSource instanceof GigaDataSource) {
                DataSourceListModel.this.removeElement(new DataSourceItem((GigaDataSource) dataSource));
            }

        }

        @Override
        public <T extends RawDataSource> void dataSourceChanged(@Nullable final DataSourceManager<T> manager, @Nullable final T dataSource, @Nullable final DataSourceChangeInfo changes) {
            if (dataSource instanceof GigaDataSource) {
                DataSourceListModel.this.updateElement(new DataSourceItem((GigaDataSource) dataSource), changes);
            }
        }
    }

}
