/*
 * Holds the plain property values of a Mongo database in mutable fields. A static meta object
 * records its kind, interface, constructor, property list and the collection meta. Every setter
 * calls checkModifiable() before assigning, and getters return the fields as stored. The holder
 * reports no parent, no parent family, no schema and an empty collection family, so it stands
 * alone rather than as a node in the element tree.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoDatabase;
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

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoDatabaseData extends AbstractRegularElementData implements MongoDatabase {

  /**
   * Seven properties the meta object registers for a database; the introspection state and error
   * fields are not among them.
   */
  private static final BasicMetaProperty<? super MongoDatabase, ?>[] PROPERTIES = new BasicMetaProperty[]{
      PROPERTY_NAME,
      PROPERTY_NAME_QUOTED,
      PROPERTY_NAME_SURROGATE,
      PROPERTY_COMMENT,
      PROPERTY_OUTDATED,
      PROPERTY_INTROSPECTION_VERSION,
      PROPERTY_INTROSPECTION_TIMESTAMP
  };
  /**
   * Uses MongoDatabaseData::new as its factory and passes MongoCollectionData.META along with the
   * property list, tying database data to collection data.
   */
  static final BasicMetaObject<MongoDatabase> META =
      new BasicMetaObject<>(ObjectKind.SCHEMA, MongoDatabase.class, MongoDatabaseData::new, PROPERTIES, MongoCollectionData.META);


  private @Nullable String comment;
  private @NotNull String name;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean outdated;
  private @Nullable Instant introspectionTimestamp;
  private int introspectionVersion;
  private @NotNull IntrospectionState introspectionState;
  private @Nullable IntrospectionError introspectionError;

  /**
   * Private, so instances come only through the META factory. The assertion, checked only when
   * assertions are enabled, rejects any other meta object.
   */
  private MongoDatabaseData(@NotNull BasicMetaObject<MongoDatabase> meta) {
    assert meta == META : "Invalid meta";

    // Defaults for a fresh holder are no comment, the NO_NAME constant, all flags false, no
    // timestamp, version zero and the initial introspection state. introspectionError is left at
    // Java's default of null.
    comment = null;
    name = ModelConstants.NO_NAME;
    nameQuoted = false;
    nameSurrogate = false;
    outdated = false;
    introspectionTimestamp = null;
    introspectionVersion = 0;
    introspectionState = IntrospectionState.initial();
  }

  @Override
  public @NotNull BasicMetaObject<MongoDatabase> getMetaObject() {
    return META;
  }

  @Override
  public @Nullable MongoRootImpl getParent() {
    return null;
  }

  @Override
  public @Nullable NamedFamily<MongoDatabase> getParentFamily() {
    return null;
  }

  @Override
  public int getIntrospectionVersion() {
    return introspectionVersion;
  }

  @Override
  public void setIntrospectionVersion(int introspectionVersion) {
    // checkModifiable() runs before the assignment, so if it throws, the stored value stays
    // unchanged; every setter below keeps this order.
    checkModifiable();
    this.introspectionVersion = introspectionVersion;
  }

  @Override
  public @Nullable Instant getIntrospectionTimestamp() {
    return introspectionTimestamp;
  }

  @Override
  public void setIntrospectionTimestamp(@Nullable Instant introspectionTimestamp) {
    checkModifiable();
    this.introspectionTimestamp = introspectionTimestamp;
  }

  @Override
  public BasicSchema getSchema() {
    return null;
  }

  @Override
  public NamedFamily<? extends MongoCollection> getCollections() {
    // Always the shared EmptyFamily instance cast to the collection type, so a database holder
    // reports no collections of its own.
    return (NamedFamily<? extends MongoCollection>) EmptyFamily.INSTANCE;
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
  public @NotNull IntrospectionState getIntrospectionState() {
    return introspectionState;
  }

  @Override
  public void setIntrospectionState(@NotNull IntrospectionState introspectionState) {
    checkModifiable();
    this.introspectionState = introspectionState;
  }

  @Override
  public void setIntrospectionError(IntrospectionError introspectionError) {
    checkModifiable();
    this.introspectionError = introspectionError;
  }

  @Override
  public @Nullable IntrospectionError getIntrospectionError() {
    return introspectionError;
  }
}
