/*
 * Holds a field's name as an editable node value; a name change goes to the parent through
 * onNameChanged. Names stay plain strings, so the converter accessors are unsupported and parsing
 * returns the input unchanged.
 */
package com.obriro.database.execution.ui.mongo.model;

import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoTreeNodeName extends MongoTreeNodeValue<String> {

  public MongoTreeNodeName(@NotNull MongoTreeNode parent, @Nullable String value) {
    super(parent, value);
    this.setEditable(true);
    this.setInlineEdit(false);
  }


  @Override
  protected void onValueChanged(@NotNull String oldValue, @NotNull String newValue) {
    parent.onNameChanged(oldValue, newValue,false);
  }


  @Override
  public DataConverter<?> getConverter() {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public void setConverter(DataConverter<?> converter) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public String createValueFromString(String strValue) {
    return strValue;
  }

  /**
   * Writes currentValue directly without calling onValueChanged, so the parent's onNameChanged is
   * not invoked here.
   */
  public void silentRename(@NotNull String newName) {
    this.currentValue = newName;
  }
}
