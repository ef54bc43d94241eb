/*
 * Holds the introspection options for a data source: two switches, case-insensitive catalog and
 * schema filters, a flag for dropping inaccessible objects, and the set of object types to read.
 * IntelliJ XML-binding annotations save the switches and patterns as attributes. Patterns pass
 * through the nested converter as source text. The enum set is saved as a set of names through the
 * string-set accessors rather than directly. clone detaches the type set, so a copy can be edited
 * without touching the original.
 */
package com.obriro.database.datasource;

import com.obriro.database.introspection.IntrospectionObjectType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.Converter;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Transient;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class incorporates introspection settings.
 */
public class IntrospectionSettings implements Cloneable {

  private static final Logger LOG = Logger.getInstance(IntrospectionSettings.class);
  /**
   * getOrDefault returns this same object rather than a copy; use copy when an editable instance
   * is needed.
   */
  public static final IntrospectionSettings DEFAULT = new IntrospectionSettings();

  @Attribute("autoStart")
  private boolean autoStart = true;

  @Attribute("fastMode")
  private boolean fastMode = true;

  /**
   * Null means no catalog filter; when restored through PatternConverter, a blank or invalid
   * stored value also loads as null.
   */
  @Attribute(value = "catalogPattern", converter = PatternConverter.class)
  @Nullable
  private Pattern catalogPattern;
  @Attribute(value = "schemaPattern", converter = PatternConverter.class)
  @Nullable
  private Pattern schemaPattern;

  /*
   * This property holds types of database objects that need to be introspected. It's transient because XML serialization
   * is done differently: this set gets converted to list of string
   * @see IntrospectionSettings#getIntrospectionObjectTypes()
   */
  @Transient
  @NotNull
  protected EnumSet<IntrospectionObjectType> introspectionObjectTypes = EnumSet.allOf(IntrospectionObjectType.class);

  @Attribute("filterOutInaccessibleObjects")
  private boolean filterOutInaccessibleObjects;

  @NotNull
  public static IntrospectionSettings copy(@Nullable IntrospectionSettings from) {
    // A null source yields a new instance with field defaults, not DEFAULT itself, so the result
    // is never the shared object.
    return from != null ? from.clone() : new IntrospectionSettings();
  }

  /**
   * Returns the given settings if not null, otherwise returns default.
   */
  @NotNull
  public static IntrospectionSettings getOrDefault(@Nullable IntrospectionSettings introspectionSettings) {
    return Objects.requireNonNullElse(introspectionSettings, DEFAULT);
  }

  @Nullable
  public Pattern getSchemaPattern() {
    return schemaPattern;
  }

  public void setSchemaPattern(@Nullable Pattern schemaPattern) {
    this.schemaPattern = schemaPattern;
  }

  @Nullable
  public Pattern getCatalogPattern() {
    return catalogPattern;
  }

  public void setCatalogPattern(@Nullable Pattern catalogPattern) {
    this.catalogPattern = catalogPattern;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public boolean isFastMode() {
    return fastMode;
  }

  public void setFastMode(boolean fastMode) {
    this.fastMode = fastMode;
  }

  public boolean isFilterOutInaccessibleObjects() {
    return filterOutInaccessibleObjects;
  }

  public void setFilterOutInaccessibleObjects(boolean filterOutInaccessibleObjects) {
    this.filterOutInaccessibleObjects = filterOutInaccessibleObjects;
  }

  @Transient
  @NotNull
  public EnumSet<IntrospectionObjectType> getIntrospectableDbObjectTypes() {
    // Returns the live set, not a copy: adding or removing types through it changes these
    // settings.
    return introspectionObjectTypes;
  }

  public void setIntrospectableDbObjectTypes(@NotNull EnumSet<IntrospectionObjectType> introspectionObjectTypes) {
    this.introspectionObjectTypes = introspectionObjectTypes;
  }

  @OptionTag("introspectableDbObjectTypes")
  @NotNull
  public Set<String> getIntrospectionObjectTypes() {
    // EnumSet iterates in declaration order and LinkedHashSet keeps that order, so names are
    // written to the XML option tag in a stable order.
    return introspectionObjectTypes.stream()
      .map(Enum::name)
      .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public void setIntrospectionObjectTypes(@NotNull Set<String> values) {
    // Starts from an empty set, so an empty input leaves no types selected instead of the
    // all-types default.
    introspectionObjectTypes = EnumSet.noneOf(IntrospectionObjectType.class);
    for (String val : values) {
      try {
        // Names are trimmed but matched case-sensitively by valueOf; an unknown name is logged and
        // skipped so the remaining names still load.
        introspectionObjectTypes.add(IntrospectionObjectType.valueOf(val.trim()));
      } catch (IllegalArgumentException e) {
        LOG.warn("Unsupported introspection object: " + val);
      }
    }
  }

  @Override
  public String toString() {
    return "IntrospectionSettings{" +
      "autoStart=" + autoStart +
      ", fastMode=" + fastMode +
      ", schemaPattern='" + schemaPattern + '\'' +
      ", catalogPattern='" + catalogPattern + '\'' +
      ", introspectionObjectTypes='" + introspectionObjectTypes + '\'' +
      ", filterOutInaccessibleObjects='" + filterOutInaccessibleObjects + '\'' +
      '}';

  }

  /**
   * Clone method.
   */
  @Override
  public IntrospectionSettings clone() {
    try {
      // Object.clone copies fields shallowly; booleans and immutable Pattern objects can be
      // shared, but the mutable EnumSet must be replaced.
      IntrospectionSettings copy = (IntrospectionSettings) super.clone();
      copy.introspectionObjectTypes = EnumSet.copyOf(introspectionObjectTypes);
      return copy;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because the class implements Cloneable.
      throw new AssertionError();
    }
  }

  /**
   * Utility method to build a filter pattern.
   */
  @Nullable
  public static Pattern compilePattern(@Nullable String value) throws PatternSyntaxException {
    // Null or whitespace-only input gives null, meaning no pattern; anything else compiles with
    // CASE_INSENSITIVE, so "public" also matches "PUBLIC", and bad syntax throws
    // PatternSyntaxException to the caller.
    return StringUtils.isNotBlank(value) ? Pattern.compile(value, Pattern.CASE_INSENSITIVE) : null;
  }

  /**
   * XML data binder for regexp patterns.
   */
  public static class PatternConverter extends Converter<Pattern> {
    @Override
    @Nullable
    public Pattern fromString(@NotNull String strValue) {
      try {
        return compilePattern(strValue);
      } catch (PatternSyntaxException ex) {
        LOG.warn("While deserializing persistent state could not create regexp pattern from value " + strValue, ex);
        // Invalid regex text is logged and dropped so the rest of the persisted state still loads,
        // leaving the filter unset.
        return null;
      }
    }

    @Override
    @Nullable
    public String toString(Pattern pattern) {
      if (pattern == null) {
        return null;
      }
      // Only the source text is stored, not the flags; on load fromString always recompiles with
      // CASE_INSENSITIVE, whatever flags the pattern had.
      return pattern.pattern();
    }
  }
}
