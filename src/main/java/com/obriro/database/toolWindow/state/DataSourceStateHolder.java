/*
 * A base for components that store data sources as raw JDOM. fromState reads the children of the
 * list tag, builds a record for each known tag name, keeps supported ones by uuid, and sets aside
 * records for unsupported DBMSs and elements with unknown tags. toState writes the records it is
 * given and then writes the set-aside items back, so they survive a load and save unchanged.
 * Subclasses decide where the list tag lives, and the set-aside lists are filled only by a
 * fromState call made before toState.
 */
package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.configurationStore.XmlSerializer;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jdom.Element;

public abstract class DataSourceStateHolder {
    protected List<DataSourceState> dataSourceStates = new ArrayList<>();
    /**
     * Child elements whose tag names createInstanceByTag does not recognise, kept verbatim so they
     * can be written back.
     */
    protected List<Element> unknownDataSources = new ArrayList<>();
    /**
     * Records whose DBMS DbmsSupport reports as not supported; they are never shown in
     * dataSourceStates.
     */
    protected List<DataSourceState> unsupportedSources = new ArrayList<>();

    public void setStateList(List<DataSourceState> states) {
        dataSourceStates = states;
    }

    protected abstract Element createListTag(Element root);

    protected abstract Element findListTag(Element state);

    public Set<GigaDataSource> getGigaDataSources() {
        // Collecting into a Set drops any sources equal under GigaDataSource.equals, and the list
        // order is not kept.
        return dataSourceStates.stream().map(DataSourceState::converToDataSource).collect(Collectors.toSet());
    }

    Element toState(List<DataSourceState> dataSources) {
        Element root = new Element("component");
        Element listTag = createListTag(root);
        Set<String> datasourceNames = new HashSet<>();
        for (DataSourceState source : dataSources) {
            // A record whose serialization returns null adds nothing, but its name still counts
            // toward the clash check below.
            Element sourceElement = XmlSerializer.serialize(source);
            if (sourceElement != null) {
                listTag.addContent(sourceElement);
            }
            datasourceNames.add(source.getName());
        }
        // copy back unsupported dbs
        for (DataSourceState unsupportedSource : unsupportedSources) {
            if (datasourceNames.contains(unsupportedSource.getName())) { //todo: make user decide if to override or leave both
                // setName renames the kept record itself, so the new name, e.g. "Sales" becoming
                // "Sales PRO", stays for later writes.
                unsupportedSource.setName(unsupportedSource.getName() + " PRO");
            }
            Element sourceElement = XmlSerializer.serialize(unsupportedSource);
            if (sourceElement != null) {
                listTag.addContent(sourceElement);
            }
        }
        // copy back unknown tags
        for (Element unknownDataSource : unknownDataSources) {
            // Cloning gives a copy with no parent, which JDOM requires before adding, and leaves
            // the kept element free for the next write.
            listTag.addContent((Element) unknownDataSource.clone());
        }
        return root;
    }

    protected List<DataSourceState> fromState(Element state) {
        Map<String, DataSourceState> dataSources = new HashMap<>();
        // Clearing first stops items from an earlier load from carrying over into this one.
        unknownDataSources.clear();
        unsupportedSources.clear();
        Element listTag = findListTag(state);
        if (listTag == null) {
            // With no list tag, both set-aside lists stay empty, so a following toState writes
            // back nothing from before.
            return new ArrayList<>();
        }
        for (Element childXml : (List<Element>) listTag.getChildren()) {
            DataSourceState item = createInstanceByTag(childXml.getName());
            if (item != null) {
                com.intellij.util.xmlb.XmlSerializer.deserializeInto(item, childXml);
                // sources of unsupported DBMS are kept aside and written back unchanged
                if (DbmsSupport.isSupported(Dbms.fromString(item.getDbType()))) {
                    // Keyed by uuid, so when two elements share uuid "a" only the later one is
                    // kept; HashMap order means the returned list need not follow file order.
                    dataSources.put(item.getUuid(), item);
                } else {
                    unsupportedSources.add(item);
                }
            } else {
                unknownDataSources.add(childXml);
            }
        }

        return new ArrayList<>(dataSources.values());
    }

    /**
     * Only "data-source" and "mongo-data-source" map to records; any other name gives null, and
     * the element is kept as unknown.
     */
    private DataSourceState createInstanceByTag(String tagName) {
        if ("data-source".equals(tagName)) {
            return new JdbcDataSourceState();
        } else if ("mongo-data-source".equals(tagName)) {
            return new MongoDataSourceState();
        }

        return null;
    }
}
