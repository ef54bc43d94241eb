package com.obriro.database.ui.components;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The auto-complete combo box created empty and filled item by item, as a plain combo box is. */
class JAutoCompleteComboBoxTest {

    @Test
    void itemsAddedToAnEmptyBoxAreShown() {
        JAutoCompleteComboBox<String> box = new JAutoCompleteComboBox<>();
        box.addItem("orders");
        box.addItem("customers");
        assertEquals(2, box.getItemCount());
        assertEquals("customers", box.getItemAt(1));
        assertEquals("orders", box.getSelectedItem());
    }
}
