/*
 * Describes a named element that carries source text, an error list and two boolean flags. Each of
 * these is published both through accessors and as a BasicMetaProperty that pairs a name and type
 * with the matching getter and setter, so generic code can read and write them by property.
 */
package com.obriro.database.model.basic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasObjectWithSource;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicObjectWithSource extends DasObjectWithSource, BasicNamedElement {
  BasicMetaProperty<BasicObjectWithSource, String> PROPERTY_SOURCE = new BasicMetaProperty<>("source", String.class, BasicObjectWithSource::getSource, BasicObjectWithSource::setSource);
  /**
   * A raw List.class loses the element type, so the anonymous TypeReference subclass records
   * List<String> for Jackson to rebuild the full generic type.
   */
  BasicMetaProperty<BasicObjectWithSource, List<String>> PROPERTY_ERRORS = new BasicMetaProperty<>("errors", List.class, new TypeReference<List<String>>() {
  }, BasicObjectWithSource::getErrors, BasicObjectWithSource::setErrors);
  BasicMetaProperty<BasicObjectWithSource, Boolean> PROPERTY_VALID = new BasicMetaProperty<>("valid", Boolean.class, BasicObjectWithSource::isValid, BasicObjectWithSource::setValid);
  BasicMetaProperty<BasicObjectWithSource, Boolean> PROPERTY_OBFUSCATED = new BasicMetaProperty<>("obfuscated", Boolean.class, BasicObjectWithSource::isObfuscated, BasicObjectWithSource::setObfuscated);

  @Nullable
  String getSource();
  void setSource(@Nullable String source);

  boolean isValid();
  void setValid(boolean valid);

  boolean isObfuscated();
  void setObfuscated(boolean obfuscated);

  @NotNull
  List<String> getErrors();
  void setErrors(@NotNull List<String> errors);

  /**
   * Varargs convenience: setErrors("a", "b") passes a fixed-size list view of the array to the
   * List overload, and a call with no arguments passes an empty list.
   */
  default void setErrors(String... errors) {
    setErrors(Arrays.asList(errors));
  }
}
