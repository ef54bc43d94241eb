/*
 * A combo box whose editable text filters its items as the user types. setModel wraps any given
 * model in a private filtering model that copies the items once. On its first call while an editor
 * exists, it also attaches a key listener to the editor's text field. On a printable key,
 * Backspace or Delete, the listener keeps only items whose text contains the typed text (ignoring
 * case), reopens the popup if any remain, and restores the typed text and caret. An optional icon
 * is drawn in the editor and beside each popup row.
 */
package com.obriro.database.ui.components;

import com.intellij.openapi.ui.ComboBox;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import org.jetbrains.annotations.NotNull;

public class JAutoCompleteComboBox<E> extends ComboBox<E> {

    /**
     * Records that the key listener is attached, so later setModel calls do not add a second one.
     */
    private boolean init = false;

    public JAutoCompleteComboBox() {
        super();
    }

    /**
     * The icon goes into the editor through IconTextFieldEditor and to the left of every popup
     * row, 5 pixels from the text.
     */
    public JAutoCompleteComboBox(@NotNull Icon icon){
        this();
        setEditor(new IconTextFieldEditor(icon));
        setRenderer(new DefaultListCellRenderer(){
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                listCellRendererComponent.setIcon(icon);
                listCellRendererComponent.setIconTextGap(5);
                return listCellRendererComponent;
            };
        });
    }

    private void setIcon(@NotNull Icon icon){
        if(getEditor() instanceof IconTextFieldEditor iconTextFieldEditor){
            iconTextFieldEditor.setIcon(icon);
        }
    }

    @Override
    public void setModel(@NotNull ComboBoxModel<E> aModel) {
        // Items are copied at this point, so later changes to aModel are not seen by this box.
        super.setModel(new AutoCompleteModel<>(aModel));
        if (editor != null && !init) {
            var editorComponent = (JTextField) editor.getEditorComponent();

            editorComponent.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    if (editor == null) {
                        return;
                    }

                    // Saved first so the caret can be put back after setItem replaces the editor
                    // text.
                    int caretPosition = editorComponent.getCaretPosition();

                    Object selectedItem = getSelectedItem();
                    //when press enter key will confirm operation
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (selectedItem != null) {
                            editor.setItem(selectedItem.toString());
                        }

                    } else if (Character.isLetterOrDigit(e.getKeyChar()) || (e.getKeyChar() >= 32 && e.getKeyChar() <= 127) || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
                        // Read before filtering, because setSelectedIndex(0) can write the first
                        // suggestion into the editor; it is written back below so the typed text
                        // stays.
                        var str = editor.getItem().toString();
                        ((AutoCompleteModel<E>)getModel()).updateModel(editor.getItem().toString());
                        hidePopup();

                        // For example, typing "ab" over items "Tab", "abc" and "xyz" leaves two
                        // suggestions, opens the popup and selects "Tab".
                        if (getModel().getSize() != 0) {
                            showPopup();
                            setSelectedIndex(0);
                        }
                        editor.setItem(str);
                        editorComponent.setCaretPosition(caretPosition);
                    }
                }
            });

            init = true;
        }
    }

    private static class AutoCompleteModel<E> extends DefaultComboBoxModel<E> {
        private final List<E> elements;
        private final List<E> suggestions;

        public AutoCompleteModel(@NotNull ComboBoxModel<E> comboBoxModel) {
            super();
            List<E> elements = new ArrayList<>();
            // Both lists start as the full item list, so the popup shows every item before any
            // typing.
            for(int i = 0; i < comboBoxModel.getSize(); i++){
                elements.add(comboBoxModel.getElementAt(i));
            }
            this.elements = new ArrayList<>(elements);
            this.suggestions = new ArrayList<>(elements);
        }

        public void updateModel(@NotNull String pattern) {
            // An empty pattern matches every non-null item, since contains("") is always true;
            // null items are never suggested.
            suggestions.clear();
            pattern = pattern.toLowerCase();
            for (E element : elements) {
                if(element == null){
                    continue;
                }
                String elementString = element.toString().toLowerCase();
                if (elementString.contains(pattern)) {
                    suggestions.add(element);
                }
            }
            super.fireContentsChanged(this, 0, suggestions.size());
        }

        @Override
        public void addElement(E anObject) {
            // The superclass's own list also grows, but getSize and getElementAt read only
            // suggestions.
            elements.add(anObject);
            suggestions.add(anObject);
            super.addElement(anObject);
        }

        @Override
        public int getSize() {
            return suggestions.size();
        }

        @Override
        public E getElementAt(int index) {
            return suggestions.get(index);
        }
    }

    public static class IconTextFieldEditor extends BasicComboBoxEditor {

        private Icon icon;

        public IconTextFieldEditor(@NotNull Icon icon) {
            this.icon = icon;
            // This text field replaces BasicComboBoxEditor's default field; the icon sits with no
            // left padding and a 6 pixel gap before the text.
            var jTextField = new JIconTextField(icon);
            jTextField.setIconLeftPadding(0);
            jTextField.setIconGap(6);
            this.editor = jTextField;
        }

        @NotNull
        public Icon getIcon() {
            return this.icon;
        }

        public void setIcon(@NotNull Icon icon) {
            this.icon = icon;
        }
    }

}
