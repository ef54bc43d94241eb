/*
 * Modal dialog for editing an array of values as one text field per element. Rows are built from
 * arrayValue, and each field writes its converted text back into arrayValue when it loses focus.
 * Adding, deleting and moving elements change arrayValue first, then reinit rebuilds every row and
 * resizes the window or enables scrolling. On OK every field is converted again into a fresh
 * array, and arrayValue is replaced only when all of them succeed.
 */
package com.obriro.database.execution.ui.datagrid.datatable.cells;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.execution.ui.ExecutableParamsDialog;
import com.obriro.database.execution.ui.PopupBuilder;
import com.obriro.database.util.SpringLayoutUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArrayEditDialog<T> extends DialogWrapper {
    /**
     * The placeholder text a field shows once it has been marked as null; the code checks for it
     * to map empty text to null.
     */
    private final static String NULL = "NULL";
    /**
     * The placeholder text shown on an empty String field, so an empty string can be told apart
     * from null.
     */
    private final static String EMPTY_STRING = "EMPTY_STRING";
    /**
     * The height of one row in pixels; needed heights are counted as (elements + 1) times this
     * value.
     */
    private final static int STANDARD_BUTTON_HEIGHT = 34;
    /**
     * The space kept free below the screen height: on a 1080-pixel screen the dialog grows to at
     * most 780 pixels.
     */
    private final static int SCREEN_GAP = 300;

    private final DataConverter<T> converter;
    private final RawDataSource dataSource;
    private final Class<T> componentType;
    private T[] arrayValue;
    private final int screenHeight;

    private final JPanel grid = new JPanel();
    private final List<JBTextField> fields = new ArrayList<>();
    /**
     * The scroll pane starts with both scroll bars off; the vertical bar is turned on only once
     * the rows outgrow the window.
     */
    private final JBScrollPane jbScrollPane = new JBScrollPane(grid,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    public ArrayEditDialog(@NotNull Project project,
                           @NotNull RawDataSource dataSource,
                           @Nullable T[] arrayValue,
                           @NotNull DataConverter<T> converter,
                           @NotNull Class<T> componentType) {
        super(project);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        this.dataSource = dataSource;
        this.converter = converter;
        this.componentType = componentType;
        // A null or empty input becomes a one-element array holding null; any other input is
        // copied, so edits do not touch the caller's array.
        this.arrayValue = (arrayValue == null || arrayValue.length == 0) ? ArrayUtils.newInstance(componentType, 1) : Arrays.copyOf(arrayValue, arrayValue.length);
        this.screenHeight = (int)screenSize.getHeight();

        //tricky part to show scroll bar , when they required
        this.getWindow().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // With 3 elements the rows need (3 + 1) * 34 = 136 pixels, and the scroll bar is
                // allowed only when the grid is shorter than that.
                int needHeight = (arrayValue == null ? 1 : arrayValue.length + 1) * STANDARD_BUTTON_HEIGHT;
                if (needHeight > grid.getHeight()) {
                    jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                }
            }
        });

        int needHeight = (arrayValue == null ? 1 : arrayValue.length + 1) * STANDARD_BUTTON_HEIGHT;
        // On a 1080-pixel screen the limit is 780, so 22 or more elements start the dialog at 500
        // by 780 pixels.
        if (needHeight > screenHeight - SCREEN_GAP) {
            this.setSize(500, screenHeight - SCREEN_GAP);
        }

        this.setTitle("Array Editor");
        this.setModal(true);
        // init must run last, because it builds the content through createCenterPanel, which reads
        // the fields set above.
        this.init();
    }

    @Override
    protected Action @NotNull [] createLeftSideActions() {
        final var addActon = new DialogWrapperAction("New Element") {
            @Override
            protected void doAction(ActionEvent e) {
                // The new element starts as null, and the rebuild moves focus to its field.
                arrayValue = ArrayUtils.add(arrayValue, null);
                reinit(true);
            }
        };

        return new Action[]{addActon};
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        grid.setLayout(new BoxLayout(grid, BoxLayout.Y_AXIS));
        jbScrollPane.setBorder(null);

        //build grid
        createUI(false);

        return jbScrollPane;
    }

    private void createUI(boolean focusOnLast) {
        // fields is cleared on each rebuild, so that its index i always matches arrayValue[i],
        // which doOKAction relies on.
        fields.clear();

        if (arrayValue != null && arrayValue.length > 0) {
            //iterate over existing values
            for (int i = 0; i < arrayValue.length; i++) {
                T value = arrayValue[i];
                // && binds before ||, so focus goes to the last row when focusOnLast is set, or to
                // the only row of a one-element array.
                createElementRow(value, i, focusOnLast && (i == arrayValue.length - 1) || arrayValue.length == 1);
            }
        }

        // Deleting the last element leaves a zero-length array, which is shown as a label instead
        // of rows.
        if (arrayValue != null && arrayValue.length == 0) {
            JLabel emptyLabel = new JLabel("Empty array", JLabel.CENTER);
            grid.add(emptyLabel);
        }
    }

    private void createElementRow(T value, int i, boolean focus) {
        JPanel row = new JPanel(new SpringLayout());

        final JLabel label = createLabel("Element #" + i + ":");

        String stringValue;
        try {
            stringValue = converter.toString(value);
        } catch (DataConversionException e) {
            // A value the converter cannot format is shown as placeholder text rather than
            // aborting the dialog.
            stringValue = "Conversion error";
        }

        //set value and save this pointer
        final JBTextField jTextField = createTextField(stringValue, i);

        fields.add(jTextField);

        //add actions
        final JButton deleteButton = createIconButton(AllIcons.General.Delete, "Delete element", e -> deleteElement(i));
        final JButton upButton = createIconButton(AllIcons.General.ArrowUp, "Move element up", e -> onMoveUp(i));
        final JButton downButton = createIconButton(AllIcons.General.ArrowDown, "Move element down", e -> onMoveDown(i));

        // The first row cannot move up and the last cannot move down.
        if (i == 0) {
            upButton.setEnabled(false);
        }
        if (i == arrayValue.length - 1) {
            downButton.setEnabled(false);
        }

        row.add(label);
        row.add(jTextField);
        row.add(upButton);
        row.add(downButton);
        row.add(deleteButton);

        SpringLayoutUtil.makeCompactGrid(row, 1, 5, 0, 0, 6, 0);

        grid.add(row);

        if (focus) {
            //set focus
            jTextField.requestFocus();
        }
    }

    private static @NotNull JButton createIconButton(Icon icon, String s, ActionListener actionListener) {
        final var delete = new JButton(icon);
        delete.setPreferredSize(new Dimension(16, STANDARD_BUTTON_HEIGHT));
        delete.setMaximumSize(new Dimension(16, STANDARD_BUTTON_HEIGHT));
        delete.setMinimumSize(new Dimension(16, STANDARD_BUTTON_HEIGHT));
        delete.setToolTipText(s);
        delete.setBorderPainted(false);
        delete.setContentAreaFilled(false);
        delete.addActionListener(actionListener);
        return delete;
    }

    private static @NotNull JLabel createLabel(String New_Element) {
        final var label = new JLabel(New_Element);
        label.setMaximumSize(new Dimension(100, 20));
        label.setPreferredSize(new Dimension(100, 20));
        label.setMinimumSize(new Dimension(100, 20));
        return label;
    }

    private @NotNull JBTextField createTextField(@Nullable String stringValue, int index) {
        final var jTextField = new JBTextField(stringValue);
        jTextField.setMaximumSize(new Dimension(1000, 20));
        jTextField.setPreferredSize(new Dimension(300, 20));

        final String emptyText = ExecutableParamsDialog.getEmptyText(componentType, dataSource);

        // A null element shows the type's empty text as a grey placeholder instead of a value.
        if (stringValue == null) {
            jTextField.getEmptyText().setText(emptyText);
        }

        //place emptyText back instead of giving string
        if (stringValue != null && stringValue.isEmpty() && componentType == String.class) {
            jTextField.getEmptyText().setText(EMPTY_STRING);
        }

        if (!emptyText.equals(NULL)) {
            jTextField.setToolTipText(emptyText);
        }

        jTextField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                final JBTextField textField = (JBTextField) e.getSource();
                // Right-clicking a field (button 3) opens the array field popup at the point of
                // the click.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    final JPopupMenu dialogTextFieldPopup = PopupBuilder.createArrayDialogTextFieldPopup(
                            ArrayEditDialog.this, textField, componentType);

                    Point point = e.getPoint();
                    dialogTextFieldPopup.show(textField, point.x, point.y);
                }
            }
        });
        jTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {

            }

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving a field commits its text into the array at this field's index.
                setArrayElementValue(jTextField, index);
            }
        });
        return jTextField;
    }

    private void setArrayElementValue(JBTextField jTextField, int index) {
        String text = jTextField.getText();
        String emptyText = jTextField.getEmptyText().getText();

        //null string
        if (text != null && text.isEmpty()) {
            if (emptyText.equals(NULL)) {
                text = null;
            } else if (componentType == String.class) {
                jTextField.getEmptyText().setText(EMPTY_STRING);
            } else {
                text = null;
            }
        }

        //validate by converting it
        try {
            T element = converter.fromString(text);
            // The array changes only on a successful conversion; on failure the old element stays
            // and the field shows an error.
            arrayValue[index] = element;
            setErrorText(null, jTextField);
        } catch (DataConversionException e) {
            setErrorText("Can not covert value: " + text + " to " + componentType.getName(), jTextField);
        }
    }

    @Override
    protected void doOKAction() {
        if (arrayValue == null) {
            super.doOKAction();
        }

        // Values are converted again from every field instead of trusting arrayValue, which focus
        // loss alone may not have updated.
        final T[] newArray = ArrayUtils.newInstance(componentType, arrayValue.length);
        // i advances only after a successful conversion; the first failure shows an error and
        // returns, so the dialog stays open.
        for (int i = 0; i < fields.size(); ) {
            JBTextField field = fields.get(i);
            String text = field.getText();
            String emptyText = field.getEmptyText().getText();

            //null string
            if (text != null && text.isEmpty() && emptyText.equals(NULL)) {
                text = null;
            }

            // The same empty-text rules as in setArrayElementValue apply, so OK and focus loss
            // give the same value.
            if (text != null && text.isEmpty() && componentType != String.class) {
                text = null;
            }

            //validate by converting it
            try {
                T element = converter.fromString(text);
                newArray[i] = element;
                i++;
            } catch (DataConversionException e) {
                setErrorText("Can not covert value: " + text + " to " + componentType.getName(), field);
                return;
            }
        }

        //refresh value
        arrayValue = newArray;

        super.doOKAction();
    }

    private void deleteElement(int i) {
        // The removal goes through a new array from ArrayUtils.remove, and the rows are rebuilt so
        // the buttons' indexes match it.
        arrayValue = ArrayUtils.remove(arrayValue, i);
        reinit(false);
    }

    private void onMoveDown(int i) {
        if (i < arrayValue.length - 1) {
            ArrayUtils.swap(arrayValue, i, i + 1);
        }

        reinit(false);
    }

    private void onMoveUp(int i) {
        if (i > 0) {
            ArrayUtils.swap(arrayValue, i, i - 1);
        }

        reinit(false);
    }

    private void reinit(boolean focusOnLast) {
        //resize of window
        Dimension dialogSize = this.getSize();
        int gridHeight = grid.getHeight();
        // The dialog grows by one row while it stays under the limit: a grid of 700 pixels needing
        // 714 grows to 734, since that is under 780; past the limit, scrolling is turned on
        // instead.
        int needHeight = (arrayValue.length + 1) * STANDARD_BUTTON_HEIGHT;
        if (gridHeight < needHeight) {
            if (gridHeight + STANDARD_BUTTON_HEIGHT < screenHeight - SCREEN_GAP) {
                this.setSize((int) dialogSize.getWidth(), (int) (dialogSize.getHeight() + STANDARD_BUTTON_HEIGHT));

            } else {
                jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
        }

        // All rows are rebuilt from arrayValue, and the content panel is refreshed to show them.
        grid.removeAll();
        createUI(focusOnLast);
        getContentPanel().updateUI();
    }

    public void setNullValue(JBTextField textField) {
        textField.setText(null);
        // The NULL placeholder makes the empty text convert to null in both setArrayElementValue
        // and doOKAction.
        textField.getEmptyText().setText(NULL);
        //move focus to the parent of the text field
        textField.getParent().requestFocus();
        setErrorText(null, textField);
    }

    public @Nullable T[] getArrayValue() {
        // After a successful OK this is the freshly converted array; before that, it holds
        // whatever focus loss and the row actions have written.
        return arrayValue;
    }
}
