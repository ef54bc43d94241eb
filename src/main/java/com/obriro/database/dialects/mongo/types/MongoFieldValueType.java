package com.obriro.database.dialects.mongo.types;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The BSON type of a field value as shown to the user: the label names it in the UI and in the introspected model,
 * the default value is what a newly added field of this type gets.
 */
public enum MongoFieldValueType {
    STRING("String", String.class, () -> ""),
    INT32("Int32", Integer.class, () -> 0),
    INT64("Int64", Long.class, () -> 0L),
    DOUBLE("Double", Double.class, () -> 0.0d),
    DECIMAL128("Decimal128", Decimal128.class, () -> new Decimal128(0)),
    BOOLEAN("Boolean", Boolean.class, () -> false),
    DATE("Date", Date.class, Date::new),
    TIMESTAMP("Timestamp", BsonTimestamp.class, BsonTimestamp::new),
    OBJECT_ID("ObjectId", ObjectId.class, ObjectId::new),
    BINARY("Binary", Binary.class, () -> new Binary(new byte[0])),
    REGULAR_EXPRESSION("Regular Expression", BsonRegularExpression.class, () -> new BsonRegularExpression("")),
    CODE("JavaScript", Code.class, () -> new Code("")),
    OBJECT("Object", Map.class, Document::new),
    ARRAY("Array", List.class, ArrayList::new),
    NULL("Null", Void.class, () -> null),
    /** a BSON type without an editor of its own (MinKey, Symbol, ...) */
    OTHER("Other", Object.class, () -> null);

    private final String label;
    private final Class<?> valueClass;
    private final Supplier<Object> defaultValue;

    MongoFieldValueType(@NotNull String label, @NotNull Class<?> valueClass, @NotNull Supplier<Object> defaultValue) {
        this.label = label;
        this.valueClass = valueClass;
        this.defaultValue = defaultValue;
    }

    public @NotNull String getLabel() {
        return label;
    }

    public static @NotNull MongoFieldValueType getTypeByValue(@Nullable Object value) {
        if (value == null) return NULL;
        for (MongoFieldValueType type : values()) {
            if (type.valueClass.isInstance(value)) return type;
        }
        return OTHER;
    }

    /** @return a new default value of the type, null for the null type */
    public static @Nullable Object getDefaultValueByType(@Nullable MongoFieldValueType type) {
        return type == null ? null : type.defaultValue.get();
    }

    /** @return the default value of the type of the given value */
    public static @Nullable Object getDefaultValue(@Nullable Object exampleValue) {
        return getDefaultValueByType(getTypeByValue(exampleValue));
    }
}
