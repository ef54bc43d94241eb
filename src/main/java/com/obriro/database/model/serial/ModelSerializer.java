/*
 * Writes an element tree as a JSON document: a header with format, version, timestamp, dbms and
 * kind, followed by a "model" object, which is the layout ModelDeserializer reads back.
 * writeElement recurses so that each element becomes an object holding its meta object's
 * properties, followed by its non-empty child families as arrays under "$" plus the kind code. The
 * field-name constants and createMapper are shared with the deserializer, so both sides use the
 * same names and the same value binding.
 */
package com.obriro.database.model.serial;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.obriro.database.dialects.postgres.types.PostgresSerialType;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.obriro.database.model.serial.custom.InstantDeserializer;
import com.obriro.database.model.serial.custom.InstantSerializer;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasSimpleTypeClass;

import java.io.IOException;
import java.io.Writer;
import java.time.Instant;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ModelSerializer {

  /**
   * The reader requires an exact match on format and version, so changing either makes previously
   * written documents unreadable.
   */
  static final String SERIAL_FORMAT = "GIDBMODEL";
  static final String SERIAL_VERSION = "1.0";
  static final String FORMAT_FIELD = "format";
  static final String VERSION_FIELD = "version";
  static final String TIMESTAMP_FIELD = "timestamp";
  static final String DBMS_FIELD = "dbms";
  static final String KIND_FIELD = "kind";
  static final String MODEL_FIELD = "model";

  /**
   * Creates custom mapper for Obriro data objects.
   */
  static @NotNull ObjectMapper createMapper() {
    ObjectMapper mapper = new ObjectMapper();
    // Getter and field auto-detection are turned off, so value classes are not bound through their
    // getters and fields by default.
    mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);

    var module = new SimpleModule();
    // Instant gets a matching serializer and deserializer pair, so timestamps in property values
    // are written and read the same way.
    module.addSerializer(Instant.class, new InstantSerializer());
    module.addDeserializer(Instant.class, new InstantDeserializer());
    mapper.registerModule(module);

    registerSubtypes(mapper);

    return mapper;
  }

  /**
   * Registers type names so that polymorphic property values carry these names on write and are
   * resolved by them on read.
   */
  private static void registerSubtypes(@NotNull ObjectMapper mapper) {
    mapper.registerSubtypes(
            new NamedType(DasSimpleType.class, "Simple"),
            new NamedType(PostgresSerialType.class, "PostgreSQL:Serial"),
            new NamedType(DasSimpleTypeClass.class, "Simple")
    );
  }

  /**
   * Serializes the model into the given writer.
   *
   * @param model the model
   * @param out the writer
   * @throws IOException on IO error
   */
  public static void writeModel(@NotNull BasicModel model, @NotNull Writer out) throws IOException {
    // The whole model is written starting from its root element.
    writeModel(model.getRoot(), out);
  }

  /**
   * Serializes the element into the given writer.
   *
   * @param element the element
   * @param out the writer
   * @throws IOException on IO error
   */
  public static void writeModel(@NotNull BasicElement element, @NotNull Writer out) throws IOException {
    ObjectMapper mapper = createMapper();

    try (JsonGenerator generator = mapper.createGenerator(out)) {
      // Closing the generator flushes output but leaves the caller's writer open.
      generator.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

      generator.writeStartObject();
      generator.writeStringField(FORMAT_FIELD, SERIAL_FORMAT);
      generator.writeStringField(VERSION_FIELD, SERIAL_VERSION);
      // Written for reference only; the reader consumes and ignores it.
      generator.writeStringField(TIMESTAMP_FIELD, Instant.now().toString());
      // The element must belong to a model; the DBMS name is taken from the model root and checked
      // against the target model on read.
      generator.writeStringField(DBMS_FIELD, Objects.requireNonNull(element.getModel(), "Null model").getRoot().getDbms().getName());
      generator.writeStringField(KIND_FIELD, element.getKind().code());
      // Only the field name is written here; writeElement supplies the value object, and the outer
      // object is closed afterwards.
      generator.writeFieldName(MODEL_FIELD);

      writeElement(element, generator);
      generator.writeEndObject();
    }
  }

  /**
   * Writes properties first, in the order getProperties returns them, and then child families, in
   * the order getChildren returns them.
   */
  private static <E extends BasicElement> void writeElement(@NotNull E element, @NotNull JsonGenerator out) throws IOException {
    @SuppressWarnings("unchecked") BasicMetaObject<E> meta = (BasicMetaObject<E>)element.getMetaObject();

    out.writeStartObject();
    for (BasicMetaProperty<? super E, ?> property: meta.getProperties()) {
      writeProperty(element, property, out);
    }

    BasicMetaObject<?>[] childrenMeta = meta.getChildren();
    for (BasicMetaObject<?> childMeta: childrenMeta) {
      ObjectKind childKind = childMeta.getKind();
      Family<?> children = Objects.requireNonNull(element.familyOf(childKind));
      // Empty families are left out, and the reader leaves a family it does not find untouched.
      if (!children.isEmpty()) {
        // The "$" prefix is what lets readProperty tell families apart from properties.
        out.writeArrayFieldStart("$" + childKind.code());
        for (BasicElement child: children) {
          writeElement(child, out);
        }
        out.writeEndArray();
      }
    }
    out.writeEndObject();
  }

  private static <E extends BasicElement> void writeProperty(@NotNull E element, @NotNull BasicMetaProperty<E, ?> property, @NotNull JsonGenerator out) throws IOException {
    String name = property.getName();
    Object value = property.get(element);
    // The value goes through the generator's codec, so the mapper settings from createMapper apply
    // to every property value.
    out.writeObjectField(name, value);
  }
}
