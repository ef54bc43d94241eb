/*
 * Converts a JSON value into an Instant for Jackson by parsing its text with Instant.parse, which
 * expects ISO-8601 UTC text such as 2020-01-02T03:04:05Z, and turns missing or unparsable text
 * into a JsonParseException at the current token.
 */
package com.obriro.database.model.serial.custom;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;

public class InstantDeserializer extends StdDeserializer<Instant> {
    public InstantDeserializer() {
        super(Instant.class);
    }

    @Override
    public Instant deserialize(JsonParser p, DeserializationContext ctx) throws IOException {

        String dateTime = p.getValueAsString();
        // getValueAsString yields null when the current token has no scalar text form, so such
        // tokens are rejected here before parsing.
        if (dateTime == null) {

            throw new JsonParseException(p, "Unexpected Instant value",
                    p.currentTokenLocation());
        }

        try {
            return Instant.parse(dateTime);
        } catch (DateTimeParseException ex) {
            // The DateTimeParseException is kept as the cause, so its message and error index stay
            // available to callers.
            throw new JsonParseException(p, "Can't parse Instant",
                    p.currentTokenLocation(), ex);
        }
    }
}
