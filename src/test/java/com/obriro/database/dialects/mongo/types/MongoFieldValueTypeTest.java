package com.obriro.database.dialects.mongo.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obriro.database.execution.ui.mongo.utils.MongoUtils;

import java.util.List;

import org.bson.Document;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class MongoFieldValueTypeTest {

    @Test
    void typeOfValues() {
        assertEquals(MongoFieldValueType.NULL, MongoFieldValueType.getTypeByValue(null));
        assertEquals(MongoFieldValueType.INT64, MongoFieldValueType.getTypeByValue(5L));
        assertEquals(MongoFieldValueType.OBJECT, MongoFieldValueType.getTypeByValue(new Document("a", 1)));
        // the completion of the filter fields relies on this label
        assertEquals("Array", MongoFieldValueType.getTypeByValue(List.of(1)).getLabel());
        assertEquals(MongoFieldValueType.OTHER, MongoFieldValueType.getTypeByValue(new MinKey()));
    }

    @Test
    void defaultValues() {
        assertEquals("", MongoFieldValueType.getDefaultValue("text"));
        assertEquals(0, MongoFieldValueType.getDefaultValue(42));
        assertNull(MongoFieldValueType.getDefaultValueByType(null));
        ObjectId id = new ObjectId();
        // a new ObjectId each time, never a copy of the example
        assertNotEquals(id, MongoFieldValueType.getDefaultValue(id));
        assertInstanceOf(Document.class, MongoFieldValueType.getDefaultValueByType(MongoFieldValueType.OBJECT));
    }

    @Test
    void copiesKeepTheTypesOfValues() {
        assertEquals(Long.class, MongoUtils.cloneDocument(new Document("n", 5L)).get("n").getClass());
        assertEquals(0L, MongoUtils.createEmptyDocumentByOther(new Document("n", 5L)).get("n"));
    }
}
