/*
 * An application-level service that keeps global data sources in globalDataSources.xml as raw XML.
 * getState rebuilds a fresh component element through toState on every call. loadState replaces
 * the record list through fromState. The list lives in a dataSources tag directly under the
 * component root.
 */
package com.obriro.database.toolWindow.state;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "GlobalDataSources",
        storages = @Storage(value = "globalDataSources.xml"), category = SettingsCategory.TOOLS)
@Service(Service.Level.APP)
public final class GlobalDataSourceStateHolder extends DataSourceStateHolder
        implements PersistentStateComponent<Element> {
    @Nullable
    @Override
    public Element getState() {
        return toState(dataSourceStates);
    }

    @Override
    public void loadState(@NotNull Element state) {
        // Clearing empties the old list object, so any caller still holding it, for example one
        // passed in through setStateList, sees it emptied too.
        dataSourceStates.clear();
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
        Element listTag = null;
        // The first child named dataSources wins and any later ones are ignored; with none,
        // fromState returns an empty list.
        for (Element child : (java.util.List<Element>) state.getChildren()) {
            if ("dataSources".equals(child.getName())) {
                listTag = child;
                break;
            }
        }
        return listTag;
    }
}
