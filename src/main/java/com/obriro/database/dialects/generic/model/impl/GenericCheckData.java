/*
 * Stores the property values of a check constraint as plain fields, with no link to any tree:
 * parent, parent family and schema always come back null. META ties the CHECK kind to this class,
 * its private constructor and the PROPERTIES list. Each setter calls checkModifiable before it
 * writes its field, so every property change passes through the same check.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericCheck;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericCheckData extends AbstractRegularElementData implements GenericCheck {

  /**
   * Passed to META as its property list. It holds the shared naming, comment and outdated entries
   * plus the check's own predicate, deferral, disabled and column-name entries.
   */
  private static final BasicMetaProperty<? super GenericCheck, ?>[] PROPERTIES = new BasicMetaProperty[]{
      PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT,
      PROPERTY_OUTDATED, PROPERTY_PREDICATE,
      PROPERTY_DEFERRABLE, PROPERTY_INITIALLY_DEFERRED, PROPERTY_DISABLED,
      PROPERTY_COLUMN_NAMES
  };

  /**
   * Describes this data for the CHECK kind and gives GenericCheckData::new as its factory; the
   * last argument is null, so no child meta objects are given.
   */
  final static BasicMetaObject<GenericCheck> META =
      new BasicMetaObject<>(ObjectKind.CHECK, GenericCheck.class, GenericCheckData::new,
          PROPERTIES, null);
  @NotNull
  private String name;
  @Nullable
  private String comment;
  @NotNull
  private List<String> colNames;
  @Nullable
  private String predicate;
  private boolean deferrable;
  private boolean initiallyDeferred;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean disabled;
  private boolean outdated;

  /**
   * Private, so instances are created only from inside this class, as through the factory in META.
   * The assert rejects any other meta object when assertions are enabled. Fields start at NO_NAME,
   * null, an empty list and false.
   */
  private GenericCheckData(
      @NotNull BasicMetaObject<GenericCheck> meta) {
    super();
    assert meta == META : "Invalid meta";
    name = ModelConstants.NO_NAME;
    comment = null;
    // Starts as the shared immutable empty list, so getColumnNames returns a list even before any
    // setter runs.
    colNames = Collections.emptyList();
    predicate = null;
    deferrable = false;
    initiallyDeferred = false;
    nameQuoted = false;
    nameSurrogate = false;
    disabled = false;
    outdated = false;
  }

  @Override
  public @Nullable GenericTableImpl getParent() {
    // Always null, as are the parent family and the schema below.
    return null;
  }

  @Override
  public @Nullable NamedFamily<GenericCheck> getParentFamily() {
    return null;
  }

  @Override
  public GenericSchema getSchema() {
    return null;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public void setName(@NotNull String name) {
    checkModifiable();
    this.name = name;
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
  public @NotNull List<String> getColumnNames() {
    return colNames;
  }

  @Override
  public void setColumnNames(@Nullable List<String> colNames) {
    checkModifiable();
    // A null argument is stored as an empty list to keep the @NotNull contract of getColumnNames.
    // A non-null list is stored by reference, so later changes the caller makes to it show through
    // here.
    this.colNames = colNames != null ? colNames : Collections.emptyList();
  }

  @Override
  public @Nullable String getPredicate() {
    return predicate;
  }

  @Override
  public void setPredicate(@Nullable String predicate) {
    checkModifiable();
    this.predicate = predicate;
  }

  @Override
  public boolean isDeferrable() {
    return this.deferrable;
  }

  @Override
  public void setDeferrable(boolean deferrable) {
    checkModifiable();
    this.deferrable = deferrable;
  }

  @Override
  public boolean isInitiallyDeferred() {
    return this.initiallyDeferred;
  }

  @Override
  public void setInitiallyDeferred(boolean initiallyDeferred) {
    checkModifiable();
    this.initiallyDeferred = initiallyDeferred;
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
  public boolean isNameSurrogate() {
    return nameSurrogate;
  }

  @Override
  public void setNameSurrogate(boolean nameSurrogate) {
    checkModifiable();
    this.nameSurrogate = nameSurrogate;
  }

  @Override
  public boolean isDisabled() {
    return this.disabled;
  }

  @Override
  public void setDisabled(boolean disabled) {
    checkModifiable();
    this.disabled = disabled;
  }

  @Override
  public boolean isOutdated() {
    return outdated;
  }

  @Override
  public void setOutdated(boolean outdated) {
    checkModifiable();
    this.outdated = outdated;
  }

  @Override
  public @NotNull BasicMetaObject<GenericCheck> getMetaObject() {
    // Every instance returns the same static META, the object the constructor asserts against.
    return META;
  }
}
