/*
 * Stores the plain field state of a trigger: name, comment, column names, events, timing turn,
 * condition, source text, errors and several flags. Most setters first call the inherited
 * checkModifiable and only then overwrite the field. setColumnNames and setEvents normalise their
 * input, and the others store the value as given. Parent, parent family and schema all return null
 * at this level. The defaults are a placeholder name, empty lists, an empty event set, null texts,
 * valid true and the other flags false.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract, so instances come from subclasses such as the table-trigger data, which supply the
 * descriptor.
 */
abstract class GenericTriggerData extends AbstractRegularElementData implements GenericTrigger {
  @NotNull
  private String name = ModelConstants.NO_NAME;
  @Nullable
  private String comment = null;
  @NotNull
  private List<String> colNames = Collections.emptyList();
  @NotNull
  private EnumSet<TrigEvent> events = EnumSet.noneOf(TrigEvent.class);
  @Nullable
  private TrigTurn turn = null;
  @Nullable
  private String condition = null;
  @Nullable
  private String source = null;
  @NotNull
  private List<String> errors = Collections.emptyList();
  private boolean valid = true;
  private boolean obfuscated = false;
  private boolean nameQuoted = false;
  private boolean nameSurrogate = false;
  private boolean disabled = false;
  private boolean outdated = false;

  protected GenericTriggerData() {
  }

  @Nullable
  public GenericLikeTable getParent() {
    return null;
  }

  @Nullable
  public NamedFamily<GenericTrigger> getParentFamily() {
    return null;
  }

  public GenericSchema getSchema() {
    return null;
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  public void setName(@NotNull String name) {
    this.checkModifiable();
    this.name = name;
  }

  @Nullable
  public String getComment() {
    return this.comment;
  }

  public void setComment(@Nullable String comment) {
    this.checkModifiable();
    this.comment = comment;
  }

  @NotNull
  public List<String> getColumnNames() {
    // Returns the stored list itself, with no copy, so changes made through it by a caller reach
    // this object without a modifiability check.
    return this.colNames;
  }

  public void setColumnNames(@Nullable List<String> colNames) {
    this.checkModifiable();
    // A null argument is stored as an empty list, which keeps the NotNull contract of
    // getColumnNames. A non-null list is kept by reference.
    this.colNames = colNames != null ? colNames : Collections.emptyList();
  }

  @NotNull
  public Set<TrigEvent> getEvents() {
    // Hands out the internal mutable EnumSet.
    return this.events;
  }

  public void setEvents(@NotNull Set<TrigEvent> events) {
    this.checkModifiable();
    // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
    // case builds a new empty set instead. Either way the field ends up as a new set that does not
    // share storage with the argument.
    this.events = events.isEmpty() ? EnumSet.noneOf(TrigEvent.class) : EnumSet.copyOf(events);
  }

  @Nullable
  public TrigTurn getTurn() {
    return this.turn;
  }

  public void setTurn(@Nullable TrigTurn turn) {
    this.checkModifiable();
    this.turn = turn;
  }

  @Nullable
  public String getCondition() {
    return this.condition;
  }

  public void setCondition(@Nullable String condition) {
    this.checkModifiable();
    this.condition = condition;
  }

  @Nullable
  public String getSource() {
    return this.source;
  }

  public void setSource(@Nullable String source) {
    this.source = source;
  }

  @NotNull
  public List<String> getErrors() {
    return this.errors;
  }

  public void setErrors(@NotNull List<String> errors) {
    this.checkModifiable();
    // Stored as passed, without the null fallback that setColumnNames applies.
    this.errors = errors;
  }

  public boolean isValid() {
    return this.valid;
  }

  public void setValid(boolean valid) {
    this.checkModifiable();
    this.valid = valid;
  }

  public boolean isObfuscated() {
    return this.obfuscated;
  }

  public void setObfuscated(boolean obfuscated) {
    this.checkModifiable();
    this.obfuscated = obfuscated;
  }

  public boolean isNameQuoted() {
    return this.nameQuoted;
  }

  public void setNameQuoted(boolean nameQuoted) {
    this.checkModifiable();
    this.nameQuoted = nameQuoted;
  }

  public boolean isNameSurrogate() {
    return this.nameSurrogate;
  }

  public void setNameSurrogate(boolean nameSurrogate) {
    this.checkModifiable();
    this.nameSurrogate = nameSurrogate;
  }

  public boolean isDisabled() {
    return this.disabled;
  }

  public void setDisabled(boolean disabled) {
    this.checkModifiable();
    this.disabled = disabled;
  }

  public boolean isOutdated() {
    return this.outdated;
  }

  public void setOutdated(boolean outdated) {
    this.checkModifiable();
    this.outdated = outdated;
  }
}
