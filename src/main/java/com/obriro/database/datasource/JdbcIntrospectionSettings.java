/*
 * Holds the settings that control JDBC introspection: whether it starts on its own, whether it
 * uses fast mode, optional case-insensitive catalog and schema name filters, and whether
 * inaccessible objects are filtered out. The fields are persisted as XML attributes. The two
 * Pattern fields go through PatternConverter, which stores only the regular-expression text and
 * recompiles it with compilePattern on load. A blank or unparsable stored value becomes a null
 * pattern.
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

@Tag("IntrospectionSettings")
public class JdbcIntrospectionSettings extends IntrospectionSettings {
    private static final Logger LOG = Logger.getInstance(JdbcIntrospectionSettings.class);

    /**
     * Shared instance returned by getOrDefault for a null argument; changing it through a setter
     * affects every caller that fell back to it.
     */
    public final static JdbcIntrospectionSettings DEFAULT = new JdbcIntrospectionSettings();

    /**
     * Both autoStart and fastMode default to true, while filterOutInaccessibleObjects takes the
     * Java default of false.
     */
    @Attribute("autoStart")
    private boolean autoStart = true;

    @Attribute("fastMode")
    private boolean fastMode = true;

    /**
     * Null means no catalog filter. Only the expression source is written out, so any flags on a
     * Pattern given to the setter other than the case-insensitive flag are not restored after
     * reload.
     */
    @Attribute(
            value = "catalogPattern",
            converter = PatternConverter.class
    )
    @Nullable
    private Pattern catalogPattern;

    @Attribute(
            value = "schemaPattern",
            converter = PatternConverter.class
    )
    @Nullable
    private Pattern schemaPattern;

    @Attribute("filterOutInaccessibleObjects")
    private boolean filterOutInaccessibleObjects;

    /**
     * A null source yields a fresh instance with the field defaults above rather than a clone of
     * DEFAULT.
     */
    public static @NotNull JdbcIntrospectionSettings copy(@Nullable JdbcIntrospectionSettings from) {
        return from != null ? from.clone() : new JdbcIntrospectionSettings();
    }

    public static @NotNull JdbcIntrospectionSettings getOrDefault(@Nullable JdbcIntrospectionSettings introspectionSettings) {
        return Objects.requireNonNullElse(introspectionSettings, DEFAULT);
    }

    /**
     * @return the schemaPattern
     */
    @Override
    public @Nullable Pattern getSchemaPattern() {
        return schemaPattern;
    }

    /**
     * @param schemaPattern the schemaPattern to set
     */
    @Override
    public void setSchemaPattern(@Nullable Pattern schemaPattern) {
        this.schemaPattern = schemaPattern;
    }

    /**
     * @return the catalogPattern
     */
    @Override
    public @Nullable Pattern getCatalogPattern() {
        return catalogPattern;
    }

    /**
     * @param catalogPattern the catalogPattern to set
     */
    @Override
    public void setCatalogPattern(@Nullable Pattern catalogPattern) {
        this.catalogPattern = catalogPattern;
    }

    /**
     * @return the autoStart
     */
    @Override
    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * @param autoStart the autoStart to set
     */
    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * @return the fastMode
     */
    @Override
    public boolean isFastMode() {
        return fastMode;
    }

    /**
     * @param fastMode the fastMode to set
     */
    @Override
    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    @Override
    public boolean isFilterOutInaccessibleObjects() {
        return filterOutInaccessibleObjects;
    }

    @Override
    public void setFilterOutInaccessibleObjects(boolean filterOutInaccessibleObjects) {
        this.filterOutInaccessibleObjects = filterOutInaccessibleObjects;
    }

    @Override
    public String toString() {
        return "IntrospectionSettings{"
                + "autoStart=" + autoStart
                + ", fastMode=" + fastMode
                + ", "
                + "schemaPattern='" + schemaPattern + '\''
                + ", catalogPattern='" + catalogPattern + '\''
                + ", introspectionObjectTypes='" + introspectionObjectTypes + '\''
                + ", filterOutInaccessibleObjects='" + filterOutInaccessibleObjects + '\''
                + '}';
    }

    /**
     * A null, empty or whitespace-only value gives null, meaning no filter. Any other text
     * compiles case-insensitively, so "PUBLIC" matches a schema named "public". Invalid syntax
     * such as "[" throws PatternSyntaxException to the caller.
     */
    public static @Nullable Pattern compilePattern(@Nullable String value) throws PatternSyntaxException {
        return StringUtils.isNotBlank(value) ? Pattern.compile(value, Pattern.CASE_INSENSITIVE) : null;
    }

    @Override
    public JdbcIntrospectionSettings clone() {
        return (JdbcIntrospectionSettings) super.clone();
    }

    /**
     * Lets the XML serializer turn a Pattern attribute into its source string and back.
     */
    public static class PatternConverter extends Converter<Pattern> {
        @Override
        public @Nullable Pattern fromString(@NotNull String strValue) {
            try {
                return compilePattern(strValue);
            } catch (PatternSyntaxException ex) {
                LOG.warn("While deserializing persistent state could not create regexp pattern from value " + strValue, ex);
                return null;
            }
        }

        @Override
        public @Nullable String toString(Pattern pattern) {
            // A null pattern maps to null.
            if (pattern == null) {
                return null;
            } else {
                return pattern.pattern();
            }
        }
    }
}
