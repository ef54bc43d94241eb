/*
 * Holds MongoDB introspection options: two flags that start true and optional catalog and schema
 * regular expressions. IntelliJ's XML serializer stores the flags and patterns as attributes, with
 * the nested PatternConverter turning each Pattern into its source text and back. Conversion back
 * to a Pattern goes through compilePattern, which treats blank text as no pattern and always
 * compiles case-insensitively. Unparseable saved text is logged and loads as null instead of
 * failing deserialization.
 */
package com.obriro.database.datasource;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.Converter;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("MongoIntrospectionSettings")
public class MongoIntrospectionSettings extends IntrospectionSettings {

    private static final Logger LOG = Logger.getInstance(MongoIntrospectionSettings.class);

    public static final MongoIntrospectionSettings DEFAULT = new MongoIntrospectionSettings();

    @Attribute("autoStart") private boolean autoStart = true;
    @Attribute("fastMode") private boolean fastMode = true;

    /**
     * Stored as its source text only, so flags are not saved; compilePattern reapplies
     * CASE_INSENSITIVE on load.
     */
    @Attribute(value = "catalogPattern", converter = PatternConverter.class)
    @Nullable private Pattern catalogPattern;

    @Attribute(value = "schemaPattern", converter = PatternConverter.class)
    @Nullable private Pattern schemaPattern;

    @NotNull
    public static MongoIntrospectionSettings copy(@Nullable MongoIntrospectionSettings from) {
        // A null source yields a fresh instance with both flags true and no patterns.
        return from != null ? from.clone() : new MongoIntrospectionSettings();
    }

    @NotNull
    public static MongoIntrospectionSettings getOrDefault(@Nullable MongoIntrospectionSettings introspectionSettings) {
        // Returns the shared DEFAULT itself, so changing the result changes the defaults for every
        // caller.
        return Objects.requireNonNullElse(introspectionSettings, DEFAULT);
    }

    @Override
    @Nullable
    public Pattern getSchemaPattern() {
        return schemaPattern;
    }

    @Override
    public void setSchemaPattern(@Nullable Pattern schemaPattern) {
        this.schemaPattern = schemaPattern;
    }

    @Override
    @Nullable
    public Pattern getCatalogPattern() {
        return catalogPattern;
    }

    @Override
    public void setCatalogPattern(@Nullable Pattern catalogPattern) {
        this.catalogPattern = catalogPattern;
    }

    @Override
    public boolean isAutoStart() {
        return autoStart;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public boolean isFastMode() {
        return fastMode;
    }

    @Override
    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    @Override
    public String toString() {
        return "IntrospectionSettings{"
               + "autoStart=" + autoStart
               + ", fastMode=" + fastMode
               + ", schemaPattern='" + schemaPattern + '\''
               + ", catalogPattern='" + catalogPattern + '\''
               + ", introspectionObjectTypes='" + introspectionObjectTypes + '\''
               + '}';
    }

    @Override
    public MongoIntrospectionSettings clone() {
        return (MongoIntrospectionSettings) super.clone();
    }

    @Nullable
    public static Pattern compilePattern(@Nullable String value) throws PatternSyntaxException {
        // Blank input, including null, empty or whitespace only, gives null; for example "  "
        // gives null while "^test" gives a case-insensitive pattern matching TEST_db. Malformed
        // text throws PatternSyntaxException.
        return StringUtils.isNotBlank(value) ? Pattern.compile(value, Pattern.CASE_INSENSITIVE) : null;
    }

    public static class PatternConverter extends Converter<Pattern> {

        @Override
        @Nullable
        public Pattern fromString(@NotNull String strValue) {
            try {
                return compilePattern(strValue);
            } catch (PatternSyntaxException ex) {
                // Swallowing the error lets the rest of the persisted state load; the pattern
                // falls through to null.
                LOG.warn("While deserializing persistent state could not create regexp pattern from value " + strValue, ex);
            }
            return null;
        }

        @Override
        @Nullable
        public String toString(final Pattern pattern) {
            // Only the source text is written, matching what fromString expects back.
            return pattern != null ? pattern.pattern() : null;
        }
    }

}
