/*
 * Holds the properties of a scheduled event as a mutable record: name, comment, body, source,
 * type, status and five boolean flags. Instances come from META's factory, GenericEventData::new,
 * and the constructor asserts it was handed that same META. Every setter except setErrors calls
 * checkModifiable() before storing. The record is detached from any tree: schema, parent and
 * parent family are always null. getErrors always returns an empty list.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericEvent;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericEventData extends AbstractRegularElementData implements GenericEvent {

  /**
   * Lists eleven properties, one for each field below, and is handed to META as its property set.
   */
  private static final BasicMetaProperty<? super GenericEvent, ?>[] PROPERTIES = new BasicMetaProperty[]{
      PROPERTY_NAME, PROPERTY_COMMENT, PROPERTY_EVENT_BODY, PROPERTY_SOURCE, PROPERTY_EVENT_TYPE,
      PROPERTY_EVENT_STATUS, PROPERTY_OBFUSCATED, PROPERTY_VALID, PROPERTY_NAME_QUOTED,
      PROPERTY_NAME_SURROGATE, PROPERTY_OUTDATED};

  /**
   * Ties the kind SCHEDULED_EVENT and the GenericEvent interface to this class's constructor,
   * which is the only way to create an instance.
   */
  static final BasicMetaObject<GenericEvent> META = new BasicMetaObject<>(
      ObjectKind.SCHEDULED_EVENT,
      GenericEvent.class,
      GenericEventData::new,
      PROPERTIES, null);

  private @NotNull String name;
  private @Nullable String comment;
  private @Nullable String body;
  private @Nullable String source;
  private @Nullable String type;
  private @Nullable String status;
  private boolean valid;
  private boolean obfuscated;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean outdated;

  /**
   * The assert compares identity and runs only when assertions are enabled; without them, any meta
   * is accepted silently.
   */
  private GenericEventData(@NotNull BasicMetaObject<GenericEvent> meta) {
    assert meta == META : "Invalid meta";
    // Starts with NO_NAME instead of null, so getName keeps its non-null promise; body, source,
    // type and status start as null.
    this.name = ModelConstants.NO_NAME;
    this.comment = null;
    // A new event counts as valid until told otherwise, while all the other flags start false.
    this.valid = true;
    this.obfuscated = false;
    this.nameQuoted = false;
    this.nameSurrogate = false;
    this.outdated = false;
  }

  @Override
  public @Nullable String getEventBody() {
    return body;
  }

  @Override
  public void setEventBody(@Nullable String body) {
    // The check comes before the assignment, so if it fails by throwing, the stored body keeps its
    // old value.
    checkModifiable();
    this.body = body;
  }

  @Override
  public @Nullable String getEventType() {
      return type;
  }

  @Override
  public void setEventType(@Nullable String type) {
    checkModifiable();
    this.type = type;
  }

  @Override
  public @Nullable String getStatus() {
      return status;
  }

  @Override
  public void setStatus(@Nullable String status) {
    checkModifiable();
    this.status = status;
  }

  @Override
  public void setName(@NotNull String name) {
    checkModifiable();
    this.name = name;
  }

  @Override
  public boolean isNameSurrogate() {
    return nameSurrogate;
  }

  @Override
  public void setNameSurrogate(boolean value) {
    checkModifiable();
    nameSurrogate = value;
  }

  @Override
  public boolean isNameQuoted() {
    return nameQuoted;
  }

  @Override
  public void setNameQuoted(boolean nameQuoted) {
    checkModifiable();
    this.nameQuoted = nameQuoted;
  }

  @Override
  public @Nullable String getComment() {
    return comment;
  }

  @Override
  public void setComment(@Nullable String comment) {
    checkModifiable();
    this.comment = comment;
  }

  @Override
  public @NotNull BasicMetaObject<?> getMetaObject() {
      return META;
  }

  @Override
  public @NotNull String getName() {
      return name;
  }

  @Override
  public @Nullable GenericSchema getSchema() {
    // With no parent family, the record belongs to no schema.
    return null;
  }

  @Override
  public @Nullable NamedFamily<GenericEvent> getParentFamily() {
    return null;
  }

  @Override
  public @Nullable GenericSchema getParent() {
    return null;
  }

  @Override
  public @Nullable String getSource() {
      return source;
  }

  @Override
  public void setSource(@Nullable String source) {
    checkModifiable();
    this.source = source;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public void setValid(boolean valid) {
    checkModifiable();
    this.valid = valid;
  }

  @Override
  public boolean isObfuscated() {
    return obfuscated;
  }

  @Override
  public void setObfuscated(boolean obfuscated) {
    checkModifiable();
    this.obfuscated = obfuscated;
  }

  @Override
  public boolean isOutdated() {
      return outdated;
  }

  @Override
  public void setOutdated(boolean value) {
      checkModifiable();
      this.outdated = value;
  }

  @Override
  public @NotNull List<String> getErrors() {
      // List.of returns an immutable empty list, so a caller trying to add to it gets
      // UnsupportedOperationException.
      return List.of();
  }

  /**
   * Drops the given list without calling checkModifiable, so getErrors stays empty whatever is
   * passed.
   */
  @Override
  public void setErrors(@NotNull List<String> errors) {
  }
}
