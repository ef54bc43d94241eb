/*
 * Holds the trigger data kind whose descriptor META lists the trigger properties in a fixed order
 * and creates instances through the private constructor. The constructor only accepts META, and
 * getParent always returns null.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTableTriggerData extends GenericTriggerData {
  private static final BasicMetaProperty<? super GenericTrigger, ?>[] PROPERTIES = new BasicMetaProperty[]{PROPERTY_NAME,
          PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED, PROPERTY_EVENTS, PROPERTY_TURN, PROPERTY_CONDITION, PROPERTY_COLUMN_NAMES, PROPERTY_DISABLED, PROPERTY_SOURCE,
          PROPERTY_ERRORS, PROPERTY_OBFUSCATED, PROPERTY_VALID};
  static final BasicMetaObject<GenericTrigger> META = new BasicMetaObject<>(ObjectKind.TRIGGER, GenericTrigger.class, GenericTableTriggerData::new, PROPERTIES, null);

  private GenericTableTriggerData(@NotNull BasicMetaObject<GenericTrigger> meta) {
    // With assertions enabled, this rejects any descriptor other than META, so every instance is
    // tied to the one shared descriptor.
    assert meta == META : "Invalid meta";
  }

  @Nullable
  public GenericTableImpl getParent() {
    // Narrows the inherited return type to GenericTableImpl while still giving no parent.
    return null;
  }

  @NotNull
  public BasicMetaObject<GenericTrigger> getMetaObject() {
    return META;
  }
}
