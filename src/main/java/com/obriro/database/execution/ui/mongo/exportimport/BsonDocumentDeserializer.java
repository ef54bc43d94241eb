/*
 * Converts the JSON value at the parser's position into a BSON Document by reading it as a tree
 * and reparsing its JSON text.
 */
package com.obriro.database.execution.ui.mongo.exportimport;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.bson.Document;

public class BsonDocumentDeserializer extends JsonDeserializer<Document> {
    @Override
    public Document deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // The parser's current value is consumed as one tree, so nested objects and arrays end up
        // inside a single Document.
        return Document.parse(jsonParser.readValueAsTree().toString());
    }
}
