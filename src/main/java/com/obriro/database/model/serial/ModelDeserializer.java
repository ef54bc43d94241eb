/*
 * Reads a JSON document in the layout ModelSerializer writes back into an existing element tree.
 * readModel checks the header object: "format" must come first, then "version", "dbms", "kind" and
 * "timestamp" in any order, and "model" must follow version, dbms and kind and be the last field.
 * readElement, readProperty and readFamily then recurse through the model object. Plain fields are
 * set through the meta object's properties, "$"-prefixed fields fill child families, and unknown
 * fields are skipped. All helpers share one JsonParser, and each expects the parser to sit on the
 * field name or start token its caller left it on.
 */
package com.obriro.database.model.serial;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.family.ModifiableFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.obriro.database.model.serial.ModelSerializer.DBMS_FIELD;
import static com.obriro.database.model.serial.ModelSerializer.FORMAT_FIELD;
import static com.obriro.database.model.serial.ModelSerializer.KIND_FIELD;
import static com.obriro.database.model.serial.ModelSerializer.MODEL_FIELD;
import static com.obriro.database.model.serial.ModelSerializer.SERIAL_FORMAT;
import static com.obriro.database.model.serial.ModelSerializer.SERIAL_VERSION;
import static com.obriro.database.model.serial.ModelSerializer.TIMESTAMP_FIELD;
import static com.obriro.database.model.serial.ModelSerializer.VERSION_FIELD;
import static com.intellij.util.ObjectUtils.tryCast;
import static java.util.Objects.requireNonNull;

public class ModelDeserializer {

  /**
   * Deserializes the model from the given reader.
   *
   * @param model the model
   * @param in the reader
   * @throws IOException on IO error
   */
  public static void readModel(@NotNull BasicModel model, @NotNull Reader in) throws IOException {
    // The root element's kind and meta object decide which header kind and which properties are
    // accepted.
    readModel(model.getRoot(), in);
  }

  /**
   * Deserializes the model from the given reader.
   *
   * @param element the element
   * @param in the reader
   * @throws IOException on IO error
   */
  public static void readModel(@NotNull BasicElement element, @NotNull Reader in) throws IOException {
    ObjectMapper mapper = ModelSerializer.createMapper();

    try (JsonParser parser = mapper.createParser(in)) {
      // The try block closes the parser, but with this flag off the caller's reader stays open.
      parser.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);

      readToken(parser, JsonToken.START_OBJECT);
      readToken(parser, JsonToken.FIELD_NAME);

      // The format field must be the first field, so a document that does not start with the right
      // format is rejected before anything else is read.
      if (!FORMAT_FIELD.equals(parser.currentName())) {
        throw expected(parser, FORMAT_FIELD);
      }
      readAndCheckValue(parser, SERIAL_FORMAT, FORMAT_FIELD);

      String version = null;
      Dbms dbms = null;
      String kind = null;
      // Set once the model object is read; any field after it is rejected by the check below.
      boolean complete = false;

      while (readToken(parser, JsonToken.FIELD_NAME, JsonToken.END_OBJECT) != JsonToken.END_OBJECT) {
        if (complete) {
          throw new JsonParseException(parser, "Unexpected input", parser.currentTokenLocation());
        }

        String name = requireNonNull(parser.currentName(), "A non-null header field name expected");
        switch (name) {
          case VERSION_FIELD -> version = readAndCheckValue(
                  parser,
                  SERIAL_VERSION,
                  VERSION_FIELD
          );
          case DBMS_FIELD -> {
            // A target element without a model counts as UNKNOWN, which accepts any DBMS from the
            // document.
            Dbms modelDbms = element.getModel() != null
                    ? element.getModel().getRoot().getDbms()
                    : Dbms.UNKNOWN;

            parser.nextToken();
            String name_ = parser.readValueAs(String.class);
            // Names that byName does not recognise fall back to UNKNOWN instead of failing.
            Dbms dbms_ = Dbms.byName(name_);
            if (dbms_ == null) {
              dbms_ = Dbms.UNKNOWN;
            }
            // A mismatch fails only when both sides are known; an UNKNOWN on either side accepts
            // the other.
            if (modelDbms != Dbms.UNKNOWN && dbms_ != Dbms.UNKNOWN && !dbms_.equals(modelDbms)) {
              throw expected(parser, modelDbms.getName(), name_, DBMS_FIELD);
            }
            dbms = dbms_;
          }
          // The kind must equal the code of the target element's kind, so a document can only be
          // read into an element of the same kind it was written from.
          case KIND_FIELD -> kind = readAndCheckValue(
                  parser,
                  element.getKind().code(),
                  KIND_FIELD
          );
          // The timestamp is consumed and discarded; it does not affect reading.
          case TIMESTAMP_FIELD -> {
            parser.nextToken();
            parser.readValueAs(String.class);
          }
          case MODEL_FIELD -> {
            if (version == null) {
              throw expected(parser, VERSION_FIELD);
            }

            if (dbms == null) {
              throw expected(parser, DBMS_FIELD);
            }

            if (kind == null) {
              throw expected(parser, KIND_FIELD);
            }

            // The model value must be an object; readElement then checks that the parser is on
            // that START_OBJECT.
            readToken(parser, JsonToken.START_OBJECT);

            readElement(element, parser);
            complete = true;
          }
          default -> throw new JsonParseException(parser, "Unexpected field \"%s\"".formatted(name), parser.currentTokenLocation());
        }
      }

      // Input that ends the header object without a model field is rejected.
      if (!complete) {
        throw expected(parser, MODEL_FIELD);
      }
    }
  }

  /**
   * Fills the element from the object the parser is on and consumes everything up to its
   * END_OBJECT; readProperty must consume each field's value so the loop lands on the next field
   * name.
   */
  private static <E extends BasicElement> void readElement(@NotNull E element, @NotNull JsonParser in) throws IOException {
    // The cast ties the meta object to E so that its property setters accept this element.
    @SuppressWarnings("unchecked") BasicMetaObject<E> meta = (BasicMetaObject<E>)element.getMetaObject();

    if (in.currentToken() != JsonToken.START_OBJECT) {
      throw expected(in, JsonToken.START_OBJECT.asString());
    }

    while (readToken(in, JsonToken.FIELD_NAME, JsonToken.END_OBJECT) != JsonToken.END_OBJECT) {
      readProperty(element, meta, in);
    }
  }

  private static <E extends BasicElement, T> void readProperty(@NotNull E element, @NotNull BasicMetaObject<E> meta, @NotNull JsonParser in) throws IOException {
    String name = requireNonNull(in.currentName(), "A non-null property name expected");
    // A "$" prefix marks a child family named by an ObjectKind code, mirroring what writeElement
    // emits as "$" plus the kind code.
    if (name.startsWith("$")) {
      String code = name.substring(1);

      ObjectKind kind = ObjectKind.getKind(code);
      // An unknown code, or a kind that is not a child of this meta object, leads to the whole
      // value being skipped.
      BasicMetaObject<?> childMeta = kind != null ? meta.findChild(kind) : null;
      if (childMeta != null) {
        // The family must be modifiable; otherwise the call fails with a message naming both the
        // child kind and the parent kind.
        ModifiableFamily<?> family = requireNonNull(
                tryCast(element.familyOf(childMeta.getKind()), ModifiableFamily.class),
                () -> childMeta.getKind() + " modifiable family expected in " + element.getKind()
        );

        readFamily(family, in);
      } else {
        skipValue(in);
      }
    } else {
      // Property names unknown to the meta object are skipped, so documents with extra fields
      // still load.
      @SuppressWarnings("unchecked") BasicMetaProperty<? super E, T> metaProperty = (BasicMetaProperty<? super E, T>)meta.findProperty(name);
      if (metaProperty != null) {
        T value = readValue(metaProperty, in);
        metaProperty.set(element, value);
      } else {
        skipValue(in);
      }
    }
  }

  /**
   * Expects an array of objects. Each object first creates a new element in the family and then
   * fills it, so an empty object still adds an element, while an empty array adds none.
   */
  private static void readFamily(@NotNull ModifiableFamily<?> family, @NotNull JsonParser in) throws IOException {
    readToken(in, JsonToken.START_ARRAY);
    while (readToken(in, JsonToken.END_ARRAY, JsonToken.START_OBJECT) != JsonToken.END_ARRAY) {
      BasicElement element = family.createElement();
      readElement(element, in);
    }
  }

  /**
   * Advances onto the value token and binds it through the parser's codec, the mapper from
   * createMapper. A TypeReference is preferred over the raw class so that generic types keep their
   * parameters.
   */
  private static @Nullable <T> T readValue(@NotNull BasicMetaProperty<?, T> metaProperty, @NotNull JsonParser in) throws IOException {
    in.nextToken();
    TypeReference<?> typeRef = metaProperty.getTypeReference();
    if (typeRef != null) {
      @SuppressWarnings({"unchecked"}) T value = (T)in.readValueAs(typeRef);
      return value;
    } else {
      Class<T> type = metaProperty.getType();
      return in.readValueAs(type);
    }
  }

  /**
   * A scalar is consumed by moving onto it. For an object or array, skipChildren moves to the
   * matching end token, so the next nextToken reaches the following field.
   */
  private static void skipValue(@NotNull JsonParser in) throws IOException {
    JsonToken token = in.nextToken();
    if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
      in.skipChildren();
    }
  }

  /**
   * A JSON null yields a null value, which fails the equality check and throws before the final
   * null check.
   */
  private static @NotNull String readAndCheckValue(@NotNull JsonParser in, @NotNull String expected, @NotNull String fieldName) throws IOException {
    in.nextToken();

    String value = in.readValueAs(String.class);
    if (!expected.equals(value)) {
      throw new JsonParseException(in, "\"%s\" expected as %s, but \"%s\" found".formatted(expected, fieldName, value), in.currentTokenLocation());
    }

    return requireNonNull(value);
  }

  /**
   * Advances one token and returns it only if it is among the expected ones. At end of input
   * nextToken gives null, which matches none and throws.
   */
  private static @NotNull JsonToken readToken(@NotNull JsonParser in, JsonToken... expected) throws IOException {
    JsonToken token = in.nextToken();

    for (JsonToken t : expected) {
      if (token == t) {
        return requireNonNull(token);
      }
    }

    throw new JsonParseException(in, "Expected: " + Arrays.asList(expected), in.currentTokenLocation());
  }

  private static @NotNull JsonParseException expected(@NotNull JsonParser in, @NotNull String expected) {
    return new JsonParseException(in, "\"%s\" expected".formatted(expected), in.currentTokenLocation());
  }

  /**
   * Same message shape as readAndCheckValue, used when the expected value comes from the target
   * model, not from a constant.
   */
  private static @NotNull JsonParseException expected(@NotNull JsonParser in, @NotNull String expected, @Nullable String actual, @NotNull String fieldName) {
    return new JsonParseException(in, "\"%s\" expected as %s, but \"%s\" found".formatted(expected, fieldName, actual), in.currentTokenLocation());
  }
}
