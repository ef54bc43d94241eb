/*
 * Represents a database node in a generic model tree whose only child collection is a named family
 * of schemas, created through GenericSchemaImpl::new. Property reads go through getDelegate(), and
 * each setter writes to the delegate only when the new value differs from the current one, so
 * repeated identical writes leave it untouched. Navigation upward casts the owning family's owner
 * to GenericRootImpl. The database must therefore be created inside a NamedElementFamily owned by
 * a root. Children are produced by flattening the family list.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.introspection.IntrospectionState;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericDatabaseImpl extends AbstractRegularElement<GenericDatabase> implements GenericDatabase {

  /**
   * The family gets this database as its owner. familyOf, getFamilies and getSchemas all return
   * this same instance, so lookup by kind, listing and typed access see the same schemas.
   */
  private final NamedElementFamily<GenericSchemaImpl> schemas =
      new NamedElementFamily<>(this, ObjectKind.SCHEMA, GenericSchemaImpl::new);

  GenericDatabaseImpl(@NotNull ElementFamily<GenericDatabaseImpl> parentFamily, long id) {
    super(parentFamily, id);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  public @NotNull GenericRootImpl getParent() {
    // The cast holds only when the parent family's owner is a GenericRootImpl; a database placed
    // under any other owner fails here with ClassCastException.
    return (GenericRootImpl) getParentFamily().getOwner();
  }

  @Override
  public @NotNull NamedElementFamily<GenericDatabaseImpl> getParentFamily() {
    // Narrows the inherited type; this holds only if the constructor was given a
    // NamedElementFamily, otherwise the cast throws.
    return (NamedElementFamily<GenericDatabaseImpl>) super.getParentFamily();
  }

  @Override
  public @NotNull BasicElement getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren() {
    // Each family is itself iterable over its elements, so flattening with the identity function
    // turns [schemas] into the schema elements in family order. The raw Function cast sidesteps
    // the generic mismatch between the family type and BasicElement.
    return JBIterable.from(getFamilies())
        .flatten((Function) Functions.id());
  }

  @Override
  public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(schemas);
  }

  @Override
  public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    // Only SCHEMA maps to a family here; every other kind, DATABASE included, yields null.
    return kind == ObjectKind.SCHEMA ? schemas : null;
  }

  @Override
  public @NotNull GenericDatabaseImpl getDatabase() {
    return this;
  }

  @Override
  public @Nullable BasicSchema getSchema() {
    // A database sits above schemas rather than inside one, so it has no schema.
    return null;
  }

  @Override
  public @NotNull NamedFamily<? extends GenericSchema> getSchemas() {
    return schemas;
  }

  @Override
  public @NotNull String getName() {
    return getNameInternal();
  }

  @Override
  public void setName(@NotNull String name) {
    // The name is non-null on both sides, so plain equals is enough; an unchanged name causes no
    // delegate write.
    if (!getName().equals(name)) {
        getDelegate().setName(name);
    }
  }

  @Override
  public @Nullable String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(@Nullable String comment) {
    // Objects.equals is used because either comment may be null; null replacing null is treated as
    // no change.
    if (!Objects.equals(getComment(), comment)) {
        getDelegate().setComment(comment);
    }
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(boolean value) {
    if (isNameQuoted() != value) {
        getDelegate().setNameQuoted(value);
    }
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(boolean value) {
    if (isNameSurrogate() != value) {
        getDelegate().setNameSurrogate(value);
    }
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(boolean value) {
    if (isOutdated() != value) {
        getDelegate().setOutdated(value);
    }
  }

  @Override
  public @NotNull IntrospectionState getIntrospectionState() {
    return getDelegate().getIntrospectionState();
  }

  @Override
  public void setIntrospectionState(@NotNull IntrospectionState newState) {
    // The notification is sent only on a real change, and after the delegate already holds the new
    // state, so code it reaches reads the new value through getIntrospectionState.
    if (getIntrospectionState() != newState) {
        getDelegate().setIntrospectionState(newState);
        notifyIntrospectionStateChanged();
    }
  }

  @Override
  public void setIntrospectionError(IntrospectionError err) {
    // The error has no nullness annotation and may be null; Objects.equals treats two nulls as
    // equal and skips the write.
    if (!Objects.equals(getIntrospectionError(), err)) {
        getDelegate().setIntrospectionError(err);
    }
  }

  @Override
  public IntrospectionError getIntrospectionError() {
    return getDelegate().getIntrospectionError();
  }
}
