/*
 * Models one field of a Mongo collection as a tree node. Each field owns a positioned, named
 * family of COLUMN children built with this same constructor, so fields can nest to any depth.
 * Reads of name, own name, position and type forward to getDelegate(). Each setter first compares
 * with the current value and writes through only on a change. getParent climbs past enclosing
 * fields to the owning collection, and the database is taken from that collection.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.PositionedNamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoCollectionFieldImpl extends AbstractRegularElement<MongoCollectionField>
    implements MongoCollectionField {

  private final PositionedNamedElementFamily<MongoCollectionFieldImpl> columns;

  MongoCollectionFieldImpl(@NotNull ElementFamily<MongoCollectionFieldImpl> parentFamily,
                           long elementId) {
    super(parentFamily, elementId);

    // Child fields are created by MongoCollectionFieldImpl::new, so each nested field is another
    // instance of this class with its own columns family.
    columns = new PositionedNamedElementFamily<>(this, ObjectKind.COLUMN, MongoCollectionFieldImpl::new);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  public @NotNull MongoCollectionImpl getParent() {
    // Nested fields sit below other fields, so walk up to the owning collection
    BasicElement parent = getParentFamily().getOwner();
    // Stops at the first MongoCollectionImpl or at null. For a field under field a, the owner is
    // a, whose own getParent already yields the collection, so one step is enough.
    while (!(parent instanceof MongoCollectionImpl) && parent != null) {
      parent = parent.getParent();
    }
    return (MongoCollectionImpl) parent;
  }

  @Override
  public @NotNull BasicElement getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull PositionedNamedElementFamily<? extends MongoCollectionFieldImpl> getParentFamily() {
    return (PositionedNamedElementFamily<? extends MongoCollectionFieldImpl>) super.getParentFamily();
  }

  @Override
  public @Nullable BasicDatabase getDatabase() {
    var parent = getParent();
    return parent.getDatabase();
  }

  @Override
  public @Nullable BasicSchema getSchema() {
    // Goes through getTable() rather than the parent chain, and returns null when no table is
    // found.
    var table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren() {
    // Flattens each family into its elements; with only the columns family this yields the direct
    // child fields, not deeper ones.
    return JBIterable.from(getFamilies()).flatten(Functions.id());
  }

  @Override
  public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return List.of(columns);
  }

  @Override
  public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    // Only COLUMN maps to a family here; every other kind, including INDEX, gets null.
    if (kind == ObjectKind.COLUMN) return columns;
    return null;
  }

  @Override
  public void setName(@NotNull String name) {
    // Comparing first keeps an unchanged name from reaching the delegate; the other setters below
    // follow the same pattern.
    if (!getName().equals(name)) {
      getDelegate().setName(name);
    }
  }

  @Override
  public void setOwnName(@NotNull String ownName) {
    if (!getOwnName().equals(ownName)) {
      getDelegate().setOwnName(ownName);
    }
  }

  @Override
  public void setPosition(short position) {
    if (getPosition() != position) {
      getDelegate().setPosition(position);
    }
  }

  @Override
  public void setDasType(@NotNull DasType dasType) {
    if (!getDasType().equals(dasType)) {
      getDelegate().setDasType(dasType);
    }
  }

  @Override
  public @NotNull DasType getDasType() {
    return getDelegate().getDasType();
  }

  @Override
  public short getPosition() {
    return getDelegate().getPosition();
  }

  @Override
  public @NotNull String getName() {
    return getDelegate().getName();
  }

  @Override
  public @NotNull String getOwnName() {
    return getDelegate().getOwnName();
  }

  @Override
  public @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns() {
    return columns;
  }
}
