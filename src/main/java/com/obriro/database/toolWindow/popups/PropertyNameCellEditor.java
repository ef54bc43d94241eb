package com.obriro.database.toolWindow.popups;

import com.intellij.openapi.ui.ComboBox;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;

/**
 * Editor of a driver property name: an editable combo box offering the property names the driver reports.
 */
public class PropertyNameCellEditor extends DefaultCellEditor {
  private final ComboBox<String> comboBox;

  public PropertyNameCellEditor() {
    this(new ComboBox<>());
  }

  private PropertyNameCellEditor(ComboBox<String> comboBox) {
    super(comboBox);
    this.comboBox = comboBox;
    comboBox.setEditable(true);
  }

  public void updateSuggestions(List<String> suggestions) {
    Object current = comboBox.getEditor().getItem();
    comboBox.setModel(new DefaultComboBoxModel<>(suggestions.stream().distinct().sorted().toArray(String[]::new)));
    comboBox.getEditor().setItem(current);
  }
}
