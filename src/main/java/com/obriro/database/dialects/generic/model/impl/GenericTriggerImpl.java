/*
 * Represents a trigger as a live model element that keeps no field state of its own. Apart from
 * the name, every value is read from and written to getDelegate(). Each setter compares the new
 * value with the current one and calls the delegate only when they differ, so writing an unchanged
 * value never reaches the delegate. The parent is the owner of the named family the trigger sits
 * in, and the database comes from that parent. A trigger has no children or families of its own.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTriggerImpl extends AbstractRegularElement<GenericTrigger> implements GenericTrigger {
  GenericTriggerImpl(@NotNull ElementFamily<GenericTriggerImpl> parentFamily, long elementId) {
    super(parentFamily, elementId);
  }

  @NotNull
  public ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @NotNull
  public GenericLikeTable getParent() {
    // Casts the family owner, so an owner that is not a GenericLikeTable fails here with a
    // ClassCastException.
    return (GenericLikeTable)this.getParentFamily().getOwner();
  }

  @NotNull
  public NamedElementFamily<GenericTriggerImpl> getParentFamily() {
    // The constructor accepts any ElementFamily, but this raw cast requires it to be a
    // NamedElementFamily at run time.
    return (NamedElementFamily)super.getParentFamily();
  }

  @NotNull
  public BasicElement getDasParent() {
    return this.getParent();
  }

  @NotNull
  public JBIterable<? extends BasicElement> getChildren() {
    // A trigger is a leaf, so it has no children; getFamilies and familyOf agree by giving an
    // empty list and null for every kind.
    return JBIterable.empty();
  }

  @NotNull
  public List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Nullable
  public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    return null;
  }

  @Nullable
  public BasicDatabase getDatabase() {
    BasicElement parent = this.getParent();
    // Returns null when there is no parent, even though getParent is declared NotNull.
    return parent != null ? parent.getDatabase() : null;
  }

  @Nullable
  public GenericSchema getSchema() {
    // The schema comes from getTable's result, and null propagates when there is no table.
    GenericLikeTable table = this.getTable();
    return table != null ? table.getSchema() : null;
  }

  @NotNull
  public String getName() {
    // The name is read through getNameInternal rather than the delegate, yet setName writes
    // through the delegate.
    return this.getNameInternal();
  }

  public void setName(@NotNull String name) {
    // Skips the delegate when the name is already equal. For example, setting "trg" on a trigger
    // already named "trg" does nothing.
    if (!this.getName().equals(name)) {
      this.getDelegate().setName(name);
    }

  }

  @Nullable
  public String getComment() {
    return this.getDelegate().getComment();
  }

  public void setComment(@Nullable String comment) {
    if (!Objects.equals(this.getComment(), comment)) {
      this.getDelegate().setComment(comment);
    }

  }

  @NotNull
  public List<String> getColumnNames() {
    return this.getDelegate().getColumnNames();
  }

  public void setColumnNames(@Nullable List<String> colNames) {
    // Writes unless both the new and current lists are empty or null. For example, with current
    // ["a"] and argument null, the first test is false but the current list is non-empty, so the
    // delegate receives null. With current [] and argument [], nothing happens.
    if (colNames != null && !colNames.isEmpty() || !this.getColumnNames().isEmpty()) {
      this.getDelegate().setColumnNames(colNames);
    }

  }

  @NotNull
  public Set<TrigEvent> getEvents() {
    return this.getDelegate().getEvents();
  }

  public void setEvents(@NotNull Set<TrigEvent> events) {
    // This is Set equality, so an EnumSet and any other Set holding the same events compare equal
    // and the write is skipped.
    if (!Objects.equals(this.getEvents(), events)) {
      this.getDelegate().setEvents(events);
    }

  }

  @Nullable
  public TrigTurn getTurn() {
    return this.getDelegate().getTurn();
  }

  public void setTurn(@Nullable TrigTurn turn) {
    if (!Objects.equals(this.getTurn(), turn)) {
      this.getDelegate().setTurn(turn);
    }

  }

  @Nullable
  public String getCondition() {
    return this.getDelegate().getCondition();
  }

  public void setCondition(@Nullable String condition) {
    if (!Objects.equals(this.getCondition(), condition)) {
      this.getDelegate().setCondition(condition);
    }

  }

  @Nullable
  public String getSource() {
    return this.getDelegate().getSource();
  }

  public void setSource(@Nullable String source) {
    if (!Objects.equals(this.getSource(), source)) {
      this.getDelegate().setSource(source);
    }

  }

  @NotNull
  public List<String> getErrors() {
    return this.getDelegate().getErrors();
  }

  public void setErrors(@NotNull List<String> errors) {
    // Uses the same emptiness rule as setColumnNames. A null argument with empty current errors is
    // skipped, while a null argument with existing errors is passed on to the delegate.
    if (errors != null && !errors.isEmpty() || !this.getErrors().isEmpty()) {
      this.getDelegate().setErrors(errors);
    }

  }

  public boolean isValid() {
    return this.getDelegate().isValid();
  }

  public void setValid(boolean valid) {
    // Like the other boolean setters, this touches the delegate only when the flag actually
    // changes.
    if (this.isValid() != valid) {
      this.getDelegate().setValid(valid);
    }

  }

  public boolean isObfuscated() {
    return this.getDelegate().isObfuscated();
  }

  public void setObfuscated(boolean obfuscated) {
    if (this.isObfuscated() != obfuscated) {
      this.getDelegate().setObfuscated(obfuscated);
    }

  }

  public boolean isNameQuoted() {
    return this.getDelegate().isNameQuoted();
  }

  public void setNameQuoted(boolean nameQuoted) {
    if (this.isNameQuoted() != nameQuoted) {
      this.getDelegate().setNameQuoted(nameQuoted);
    }

  }

  public boolean isNameSurrogate() {
    return this.getDelegate().isNameSurrogate();
  }

  public void setNameSurrogate(boolean nameSurrogate) {
    if (this.isNameSurrogate() != nameSurrogate) {
      this.getDelegate().setNameSurrogate(nameSurrogate);
    }

  }

  public boolean isDisabled() {
    return this.getDelegate().isDisabled();
  }

  public void setDisabled(boolean disabled) {
    if (this.isDisabled() != disabled) {
      this.getDelegate().setDisabled(disabled);
    }

  }

  public boolean isOutdated() {
    return this.getDelegate().isOutdated();
  }

  public void setOutdated(boolean outdated) {
    if (this.isOutdated() != outdated) {
      this.getDelegate().setOutdated(outdated);
    }

  }
}
