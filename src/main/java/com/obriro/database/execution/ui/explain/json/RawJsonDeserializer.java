/*
 * Wraps another deserializer so that each PlanNode it builds also keeps its own JSON text. The
 * value is read once into a tree, the delegate parses a new parser over that tree, and the tree is
 * then stored pretty-printed without "Plans". Other results pass through unchanged.
 */
package com.obriro.database.execution.ui.explain.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class RawJsonDeserializer extends StdDeserializer<Object> implements ResolvableDeserializer {

    private final JsonDeserializer<?> deserializer;

    public RawJsonDeserializer(JsonDeserializer<?> deserializer) {
        // The cast picks the JavaType constructor over the Class one, because a bare null would
        // make the call ambiguous.
        super((JavaType) null);
        this.deserializer = deserializer;
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        p = p.getCodec().treeAsTokens(node);

        if (p.getCurrentToken() == null) {
            p.nextToken(); // ensure that parser points to the first token
        }
        Object obj = deserializer.deserialize(p, ctxt);
        if (obj instanceof PlanNode planNode) {
            if (node instanceof ObjectNode objectNode) {
                // This is removed only after the delegate has run, so the children are still
                // parsed while the stored text covers this node alone.
                objectNode.remove("Plans");
            }

            planNode.setJson(node.toPrettyString());
        }
        return obj;
    }

    @Override
    public void resolve(DeserializationContext ctxt) throws JsonMappingException {
        // Jackson calls resolve on this wrapper, not on the wrapped deserializer, so the call is
        // passed on to it.
        if (deserializer instanceof ResolvableDeserializer rd) {
            rd.resolve(ctxt);
        }
    }
}
