/*
 * Stores a database's name, comment, naming flags, outdated flag and introspection state and error
 * as plain fields, with no parent, parent family or schema. META gives the DATABASE kind, this
 * class's constructor and PROPERTIES, with GenericSchemaData.META as its one child meta object.
 * Even so, getSchemas here always returns the shared empty family. Every setter, including those
 * for the introspection state and error, calls checkModifiable before it writes.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericDatabaseData extends AbstractRegularElementData implements GenericDatabase {

  /**
   * Lists only the shared naming, comment and outdated properties. The introspection state and
   * error are not in this list; they have their own getters and setters below.
   */
  private static final BasicMetaProperty<? super GenericDatabase, ?>[] PROPERTIES = new BasicMetaProperty[]{
      PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT,
      PROPERTY_OUTDATED
  };

  /**
   * The child array holds one entry, GenericSchemaData.META, the meta object for schema data.
   */
  final static BasicMetaObject<GenericDatabase> META =
      new BasicMetaObject<>(ObjectKind.DATABASE, GenericDatabase.class,
          GenericDatabaseData::new, PROPERTIES, new BasicMetaObject<?>[]{GenericSchemaData.META});

  @Nullable
  private String comment;
  @NotNull
  private String name;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean outdated;
  @NotNull
  private IntrospectionState introspectionState;
  @Nullable
  private IntrospectionError introspectionError;

  /**
   * introspectionError is not assigned here, so it keeps Java's default of null until
   * setIntrospectionError is called. The assert rejects any meta object other than META when
   * assertions are enabled.
   */
  private GenericDatabaseData(@NotNull BasicMetaObject<GenericDatabase> meta) {
    super();
    assert meta == META : "Invalid meta";
    comment = null;
    name = ModelConstants.NO_NAME;
    nameQuoted = false;
    nameSurrogate = false;
    outdated = false;
    introspectionState = IntrospectionState.initial();
  }

  @Override
  public @Nullable GenericRootImpl getParent() {
    return null;
  }

  @Override
  public @Nullable NamedFamily<GenericDatabase> getParentFamily() {
    return null;
  }

  @Override
  public BasicSchema getSchema() {
    return null;
  }

  @Override
  public @NotNull NamedFamily<GenericSchema> getSchemas() {
    // Always returns the shared EmptyFamily.INSTANCE, because this data object keeps no schema
    // list.
    return EmptyFamily.INSTANCE;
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
  public boolean isOutdated() {
    return outdated;
  }

  @Override
  public void setOutdated(boolean outdated) {
    checkModifiable();
    this.outdated = outdated;
  }

  @Override
  public @NotNull BasicMetaObject<GenericDatabase> getMetaObject() {
    return META;
  }

  @Override
  public void setIntrospectionError(IntrospectionError introspectionError) {
    checkModifiable();
    // Null is accepted as well and clears a recorded error; the getter is @Nullable to match.
    this.introspectionError = introspectionError;
  }

  @Override
  public @Nullable IntrospectionError getIntrospectionError() {
    return introspectionError;
  }

  @Override
  public @NotNull IntrospectionState getIntrospectionState() {
    return introspectionState;
  }

  @Override
  public void setIntrospectionState(@NotNull IntrospectionState introspectionState) {
    // The state is @NotNull and starts from IntrospectionState.initial(), so getIntrospectionState
    // gives a non-null value as long as callers keep to the annotation.
    checkModifiable();
    this.introspectionState = introspectionState;
  }
}
