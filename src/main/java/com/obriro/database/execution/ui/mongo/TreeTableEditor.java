/*
 * Edits MongoDB tree-table cells in Swing by choosing one of four reusable components from the
 * Java type of the node's current value: a true/false combo box, a key-filtered number field, an
 * expandable text field for strings, or a plain single-line field for all other types.
 * getTableCellEditorComponent stores the node in source, loads its text, points editorComponent at
 * the chosen component and clears the shared hasChanges flag, which item and document listeners
 * set again on any edit. stopCellEditing then returns either the untouched value or text parsed
 * back through the node, and keeps editing open with an error border when parsing throws. Pressing
 * Enter in any of the components commits through stopCellEditing.
 */
package com.obriro.database.execution.ui.mongo;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.execution.ui.CreatableFromString;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.util.ui.Borders;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.ExpandableTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;

import org.bson.BsonTimestamp;
import org.bson.types.Decimal128;
import org.jetbrains.annotations.NotNull;

public class TreeTableEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * Length limit used by getTextFromSource: for a 5,200-character string it keeps 5,000
     * characters and appends "...[200 more symbols]".
     */
    private static final int MAX_INLINE_EDIT_STRING = 5_000;
    private final ExpandableTextField stringTextField = initStringField();
    private final JBTextField oneLineTextField;
    private final JComboBox<String> booleanComboBox = initBooleanComboBox();
    private final JBTextField numberField = initNumberField();
    /**
     * Component returned by the most recent getTableCellEditorComponent call; stopCellEditing
     * shows parse errors on it.
     */
    private JComponent editorComponent;
    /**
     * Node being edited; its current value's type picks both the editor component and the parsing
     * path.
     */
    private MongoTreeNodeValue<?> source;
    /**
     * Result handed to the table through getCellEditorValue, set only by stopCellEditing.
     */
    private Object value;
    /**
     * False until a listener sees an edit after the editor opened; while false, stopCellEditing
     * returns the original value without parsing.
     */
    private boolean hasChanges;
    /**
     * Key filter currently installed on numberField, kept so the next edit can remove it before
     * installing a filter for another numeric type.
     */
    private KeyAdapter numberKeyFilter;

    public TreeTableEditor() {
        oneLineTextField = initOneLineTextField();
    }

    private JBTextField initOneLineTextField() {
        // Reuses the number-field factory to get the same Enter-to-commit handling, styled here
        // with the string color.
        JBTextField oneLineTextField = createNumberField();
        oneLineTextField.setForeground(DatabaseColors.getJsonStringColor());
        oneLineTextField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.foreground()),
                BorderFactory.createEmptyBorder(2, 0, 1, 0)
        ));
        oneLineTextField.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        return oneLineTextField;
    }

    @NotNull
    private JBTextField initNumberField() {
        JBTextField numberField = createNumberField();
        numberField.setForeground(DatabaseColors.getJsonNumberColor());
        numberField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.foreground()),
                BorderFactory.createEmptyBorder(2, 0, 1, 0)
        ));
        numberField.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        return numberField;
    }

    @NotNull
    private JBTextField createNumberField() {
        return new JBTextField() {
            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                boolean b = super.processKeyBinding(ks, e, condition, pressed);
                // After the field's own bindings have run, a pressed Enter seen at the
                // ancestor-of-focused-component stage while this field has focus commits the cell.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && hasFocus() && pressed && condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
                    stopCellEditing();
                }
                return b;
            }
        };
    }

    @NotNull
    private JComboBox<String> initBooleanComboBox() {
        JComboBox<String> booleanComboBox = createBooleanComboBox();
        booleanComboBox.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        // Index 0 is "true" and index 1 is "false"; getTableCellEditorComponent relies on this
        // order when it selects the current value.
        booleanComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"true", "false"}));
        booleanComboBox.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.foreground()),
                BorderFactory.createEmptyBorder(2, 0, 1, 0)
        ));
        booleanComboBox.setPreferredSize(new Dimension(50, booleanComboBox.getHeight()));
        return booleanComboBox;
    }

    @NotNull
    private ComboBox<String> createBooleanComboBox() {
        return new ComboBox<>() {
            @Override
            public void requestFocus() {
                super.requestFocus();
                // Opening the popup later on the event thread lets the focus change finish first,
                // so the list shows as soon as the combo box is focused.
                ApplicationManager.getApplication().invokeLater(() -> this.setPopupVisible(true));
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                boolean b = super.processKeyBinding(ks, e, condition, pressed);
                if (e.getKeyCode() == KeyEvent.VK_ENTER && hasFocus() && pressed && condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
                    stopCellEditing();
                }
                return b;
            }
        };
    }

    @NotNull
    private ExpandableTextField initStringField() {
        ExpandableTextField stringTextField = createExpandableTextField();
        stringTextField.setEditable(true);
        stringTextField.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        stringTextField.setMonospaced(false);
        stringTextField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.foreground()),
                BorderFactory.createEmptyBorder(2, 1, 1, 0)
        ));
        stringTextField.setForeground(DatabaseColors.getJsonStringColor());
        return stringTextField;
    }

    @NotNull
    private ExpandableTextField createExpandableTextField() {
        // The converters split the single-line text on "↩" into lines for the expanded popup and
        // join them back with "↩", so line breaks survive round trips through the popup.
        return new ExpandableTextField(
                text -> Arrays.asList(text.split("↩")),
                lines -> StringUtil.join(lines, "↩")) {
            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                boolean b = super.processKeyBinding(ks, e, condition, pressed);
                if (e.getKeyCode() == KeyEvent.VK_ENTER && hasFocus() && pressed && condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
                    stopCellEditing();
                }
                return b;
            }
        };
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof MongoTreeNodeValue<?>) {
            source = (MongoTreeNodeValue<?>) value;
        } else {
            // Only MongoTreeNodeValue cells are supported; a null value fails here as well when
            // getClass is called.
            throw new IllegalArgumentException("Unsupported type: %s".formatted(value.getClass()));
        }

        if (source.getCurrentValue() instanceof Boolean) {
            boolean bolValue = (Boolean) source.getCurrentValue();
            booleanComboBox.setSelectedIndex(bolValue ? 0 : 1);
            booleanComboBox.addItemListener(e -> hasChanges = true);
            // Cleared after setSelectedIndex so that loading the current value is not counted as a
            // user edit.
            hasChanges = false;
            editorComponent = booleanComboBox;
            return booleanComboBox;
        } else if (source.getCurrentValue() instanceof Number || source.getCurrentValue() instanceof BsonTimestamp) {
            // Removing the previous filter first means a Long or other numeric type gets no
            // filter, instead of whichever one the last edit installed; removing a null listener
            // does nothing in AWT.
            numberField.removeKeyListener(numberKeyFilter);
            numberKeyFilter = null;
            if (source.getCurrentValue() instanceof Integer || source.getCurrentValue() instanceof BsonTimestamp) {
                numberField.addKeyListener(numberKeyFilter = new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        char c = e.getKeyChar();
                        // Integer and BsonTimestamp input accepts only digits, backspace and
                        // delete: typing '7' goes through, while 'x' beeps and is consumed before
                        // it reaches the document.
                        if (!Character.isDigit(c)) {
                            if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE) { //allow back space and deletion
                                if (c != KeyEvent.VK_ENTER) {
                                    return;
                                }
                            }
                            Toolkit.getDefaultToolkit().beep();
                            e.consume();
                        }
                    }

                });
            } else if (source.getCurrentValue() instanceof Double || source.getCurrentValue() instanceof Decimal128) {
                numberField.addKeyListener(numberKeyFilter = new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        char c = e.getKeyChar();
                        if (!Character.isDigit(c)) {
                            // Double and Decimal128 input also accepts Enter and the period, so
                            // "3.14" can be typed while letters beep and are dropped.
                            if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE || c == KeyEvent.VK_ENTER || c == KeyEvent.VK_PERIOD) {
                                return;
                            }
                            Toolkit.getDefaultToolkit().beep();
                            e.consume();
                        }
                    }

                });
            }
            numberField.getDocument().addDocumentListener(new DocumentAdapter() {
                @Override
                protected void textChanged(@NotNull DocumentEvent e) {
                    hasChanges = true;
                }
            });
            numberField.setText(source.toString());
            // setText fires any document listeners already on the field, so the flag is cleared
            // only after the text is loaded.
            hasChanges = false;
            editorComponent = numberField;
            return numberField;
        } else if (source.getCurrentValue() instanceof String) {
            // Every line break of any platform style becomes "↩" so the value fits one line;
            // getValueFromEditorComponent turns each "↩" back into the system line separator.
            stringTextField.setText(source.toString().replaceAll("\\R", "↩"));

            stringTextField.getDocument().addDocumentListener(new DocumentAdapter() {
                @Override
                protected void textChanged(@NotNull DocumentEvent e) {
                    hasChanges = true;
                }
            });
            hasChanges = false;
            editorComponent = stringTextField;
            return stringTextField;
        } else {
            oneLineTextField.setText(source.toString());
            oneLineTextField.getDocument().addDocumentListener(new DocumentAdapter() {
                @Override
                protected void textChanged(@NotNull DocumentEvent e) {
                    hasChanges = true;
                }
            });
            hasChanges = false;
            editorComponent = oneLineTextField;
            return oneLineTextField;
        }
    }

    private String getTextFromSource(@NotNull CreatableFromString<?> creatable) {
        String toStringValue = creatable.toString();
        // Text that is exactly one line break is returned whole; any other text longer than the
        // limit is cut and tagged with the count of dropped characters.
        boolean hasLines = toStringValue.matches("\\R");
        if (!hasLines) {
            int oversize = toStringValue.length() - MAX_INLINE_EDIT_STRING;
            if (oversize > 0) {
                return toStringValue.substring(0, MAX_INLINE_EDIT_STRING) + "..." + "[" + oversize + " more symbols]";
            }
        }
        return toStringValue;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Parsing runs only after an edit; any exception from it leaves value unchanged and is
            // shown to the user.
            value = !hasChanges ? source.getCurrentValue() : getValueFromEditorComponent();
        } catch (Exception e) {
            // Returning false keeps the cell in edit mode with the error border and the exception
            // message as tooltip, so the text can be corrected.
            editorComponent.setBorder(Borders.errorBorder);
            editorComponent.setToolTipText(e.getMessage());
            return false;
        }
        return super.stopCellEditing();
    }

    private Object getValueFromEditorComponent() throws DataConversionException {
        if (source.getCurrentValue() instanceof Boolean) {
            String value = (String) booleanComboBox.getSelectedItem();
            // A null selection yields null; otherwise the selected "true" or "false" string
            // becomes a Boolean.
            return value == null ? null : Boolean.valueOf(value);
        } else if (source.getCurrentValue() instanceof Number || source.getCurrentValue() instanceof BsonTimestamp || source.getCurrentValue() instanceof Decimal128) {
            // The node parses the text into its own type and may throw DataConversionException,
            // which stopCellEditing reports on the field.
            return source.createValueFromString(numberField.getText());
        } else if (source.getCurrentValue() instanceof String) {
            // A literal "↩" typed by the user also becomes a line break here, and on Windows a
            // stored "\n" comes back as "\r\n".
            return source.createValueFromString(stringTextField.getText().replaceAll("↩", System.lineSeparator()));
        } else {
            return source.createValueFromString(oneLineTextField.getText());
        }
    }

    @Override
    public boolean isCellEditable(EventObject e) {

        if (e instanceof MouseEvent) {
            // Mouse clicks start editing only on a double click or more; key presses and other
            // events start it at once.
            return ((MouseEvent) e).getClickCount() >= 2;
        }
        return true;
    }
}
