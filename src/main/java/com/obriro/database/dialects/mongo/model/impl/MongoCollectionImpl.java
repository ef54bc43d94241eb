/*
 * Represents one Mongo collection as a TABLE element owned by a database's named family. It holds
 * a positioned family of fields and a named family of indexes. getChildren, getFamilies and
 * familyOf all expose just these two families, with fields listed before indexes. Both the parent
 * and the schema resolve to the owning database. The name and introspection-error setters write to
 * getDelegate() only when the value differs.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.dialects.mongo.model.MongoIndex;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.impl.PositionedNamedElementFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoCollectionImpl extends AbstractRegularElement<MongoCollection>
    implements MongoCollection {

  private final PositionedNamedElementFamily<MongoCollectionFieldImpl> columns;
  private final NamedElementFamily<MongoIndexImpl> indices;

  MongoCollectionImpl(@NotNull ElementFamily<MongoCollectionImpl> parentFamily,
                      long elementId) {
    super(parentFamily, elementId);

    // Top-level fields use the same positioned family and constructor as nested fields, so a
    // field's own columns family repeats this structure one level down.
    columns = new PositionedNamedElementFamily<>(this, ObjectKind.COLUMN, MongoCollectionFieldImpl::new);
    indices = new NamedElementFamily<>(this, ObjectKind.INDEX, MongoIndexImpl::new);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  public @NotNull MongoDatabaseImpl getParent() {
    return (MongoDatabaseImpl) getParentFamily().getOwner();
  }

  @Override
  public @NotNull NamedElementFamily<MongoCollectionImpl> getParentFamily() {
    return (NamedElementFamily<MongoCollectionImpl>) super.getParentFamily();
  }

  @Override
  public @NotNull BasicElement getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren() {
    // Iteration follows the order of getFamilies, so all fields come before all indexes.
    return JBIterable.from(getFamilies()).flatten(Functions.id());
  }

  @Override
  public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return List.of(columns, indices);
  }

  @Override
  public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    if (kind == ObjectKind.COLUMN) return columns;
    if (kind == ObjectKind.INDEX) return indices;
    // Any kind other than COLUMN or INDEX has no family in a collection.
    return null;
  }

  @Override
  public BasicDatabase getDatabase() {
    var parent = getParent();
    return parent.getDatabase();
  }

  @Override
  public @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns() {
    return columns;
  }

  @Override
  public @NotNull NamedFamily<? extends MongoIndex> getIndices() {
    return indices;
  }

  @Override
  public @NotNull String getName() {
    // Reads through getNameInternal rather than getDelegate, while setName writes to the delegate.
    return getNameInternal();
  }

  @Override
  public void setName(@NotNull String name) {
    if (!getName().equals(name)) {
      getDelegate().setName(name);
    }
  }

  @Override
  public @Nullable MongoDatabaseImpl getSchema() {
    // The schema slot is filled by the owning database itself, the same object getParent returns.
    return (MongoDatabaseImpl) getParentFamily().getOwner();
  }

  @Override
  public void setIntrospectionError(IntrospectionError introspectionError) {
    // Objects.equals treats two nulls as equal, so clearing an error that is already absent does
    // not touch the delegate.
    if (!Objects.equals(getIntrospectionError(), introspectionError)) {
      getDelegate().setIntrospectionError(introspectionError);
    }
  }

  @Override
  public IntrospectionError getIntrospectionError() {
    return getDelegate().getIntrospectionError();
  }
}
