package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-level data sources. They are loaded here and handed to the project {@link GigaDataSourceManager};
 * once that manager has changed its list, the saved state is taken from the manager.
 */
@State(name = "ProjectDataSources", storages = @Storage(value = "dataSources.xml"))
@Service(Service.Level.PROJECT)
public final class LocalDataSourceStateHolder extends DataSourceStateHolder
        implements PersistentStateComponent<Element> {
    private Project project;
    private volatile boolean changed;

    public void setProject(Project project) {
        if (this.project == project) {
            return;
        }
        this.project = project;
        project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManager.Listener() {
            @Override
            public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
                noteChange(manager, dataSource);
            }

            @Override
            public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
                noteChange(manager, dataSource);
            }

            @Override
            public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource,
                                                                    @Nullable DataSourceChangeInfo changes) {
                noteChange(manager, dataSource);
            }
        });
    }

    private void noteChange(@Nullable DataSourceManager<?> manager, @Nullable Object dataSource) {
        if (manager instanceof GigaDataSourceManager gigaManager && !gigaManager.isGlobal()
                || dataSource instanceof GigaDataSource gigaDataSource && !gigaDataSource.isGlobal()) {
            changed = true;
        }
    }

    @Nullable
    @Override
    public Element getState() {
        if (changed && project != null) {
            // the manager's list is the truth once it has changed
            setStateList(GigaDataSourceManager.getProjectDataSourceManager(project).getDataSources().stream()
                    .map(GigaDataSource::convertToDataSourceState)
                    .toList());
        }
        return toState(dataSourceStates);
    }

    @Override
    public void loadState(@NotNull Element state) {
        dataSourceStates = fromState(state);
    }

    @Override
    protected Element createListTag(Element root) {
        Element listTag = new Element("dataSources");
        root.addContent(listTag);
        return listTag;
    }

    @Override
    protected Element findListTag(Element state) {
        return state.getChild("dataSources");
    }
}
