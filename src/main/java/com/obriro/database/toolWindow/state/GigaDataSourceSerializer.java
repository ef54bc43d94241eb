/*
 * Turns data sources into XML text and back. serialize converts each item's data source into its
 * state record, wraps the records in a DataSourceStateList, and writes the element as a string.
 * deserialize parses the text, gives every record a fresh uuid while recording its old one in
 * importedFrom, and converts each record to a GigaDataSource. Parse failures are logged and
 * rethrown as IOException.
 */
package com.obriro.database.toolWindow.state;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

public class GigaDataSourceSerializer {
    private static final Logger log = Logger.getInstance(GigaDataSourceSerializer.class);

    public static String serialize(List<DataSourceItem> dataSources) {
        if (dataSources == null) {
            return null;
        }
        // Stream.toList yields an unmodifiable list, which becomes the list inside the wrapper
        // that gets serialized.
        Element element = XmlSerializer.serialize(new DataSourceStateList(
                dataSources.stream()
                        .map(ds -> ds.getDataSource().convertToDataSourceState()).toList()
        ));

        // A null element from the serializer gives a null string, the same result as a null input.
        return element != null ? JDOMUtil.write(element) : null;
    }

    /**
     * Deserializes an XML element given as string to a list of data sources.
     *
     * @param content the content to deserialize
     * @return a list of data sources
     * @throws IOException when the content cannot be deserialized
     */
    @NotNull
    public static List<GigaDataSource> deserialize(String content) throws IOException {
        List<GigaDataSource> result = new ArrayList<>();
        try {
            Element element = JDOMUtil.load(content);
            DataSourceStateList deserializedDataSourceState = XmlSerializer.deserialize(element, DataSourceStateList.class);
            // A null result from XmlSerializer.deserialize yields an empty immutable list instead
            // of an exception.
            result = deserializedDataSourceState == null ?
                    Collections.emptyList()
                    : deserializedDataSourceState
                    .getDataSources()
                    .stream()
                    .peek(ds -> {
                        // Order matters: importedFrom must copy the uuid before it is replaced,
                        // e.g. a pasted uuid "u1" becomes importedFrom "u1" and a new random uuid,
                        // so importing the same text twice does not collide.
                        ds.setImportedFrom(ds.getUuid());
                        ds.setUuid(UUID.randomUUID().toString());
                    }).map(DataSourceState::converToDataSource).toList();
        } catch (IOException | JDOMException e) {
            log.warn(String.format("Cannot deserialize data source, reason: %s", e.getLocalizedMessage()));
            // The original exception becomes the cause, so callers still get the JDOM or I/O
            // detail behind the logged message.
            throw new IOException(e);
        }
        return result;
    }
}
