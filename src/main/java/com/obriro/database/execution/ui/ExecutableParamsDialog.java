/*
 * Modal dialog that asks for a value for each named statement parameter and converts the entered
 * text to that parameter's Java type. createCenterPanel, run from init(), builds one text field
 * per parameter in the map's order. Losing focus checks a field, doValidate blocks OK on empty or
 * unconvertible fields, and doOKAction converts every field into params and stores that list on
 * the optional PSI element. The constructor reads a stored list back, so previous values reappear
 * next time. An empty field's meaning lives in its placeholder hint (NULL or EMPTY STRING), and
 * array values live in arraysFields rather than in the text.
 */
package com.obriro.database.execution.ui;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.datatable.cells.ArrayEditDialog;
import com.obriro.database.util.ActionUtil;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutableParamsDialog extends DialogWrapper {
    /**
     * Key under which the last accepted parameter list is kept on the PSI element and read back by
     * the constructor.
     */
    public static final Key<List<Object>> STATEMENT_PARAMS = new Key<>("STATEMENT_PARAMS");
    /**
     * Used as placeholder hint text, and also compared against the hint to tell an empty field
     * meaning null from one meaning an empty string.
     */
    public static final String NULL = "NULL";
    public static final String EMPTY_STRING = "EMPTY STRING";

    private final Project project;
    private final List<Object> params = new ArrayList<>();
    private final RawDataSource dataSource;
    private final @Nullable PsiElement element;
    private final DataAccessProvider provider;
    /**
     * Its iteration order decides field order, the order of params and the index matching in
     * setParamsValues.
     */
    private final Map<String, Class<?>> paramMap;
    private final Map<@NotNull JBTextField, Class<?>> textFields = new LinkedHashMap<>();
    /**
     * An array field's text only shows Arrays.toString of the value, so the value itself is kept
     * here per field; a missing entry or a null one means no array.
     */
    private final Map<@NotNull JBTextField, Object[]> arraysFields = new LinkedHashMap<>();
    private final boolean nativeSql;

    public ExecutableParamsDialog(
            @NotNull Project project, @NotNull RawDataSource dataSource, @NotNull LinkedHashMap<String, Class<?>> paramMap) {
        this(project, dataSource, null, paramMap, false);
    }

    public ExecutableParamsDialog(
            @NotNull Project project,
            @NotNull RawDataSource dataSource,
            @Nullable PsiElement element,
            @NotNull LinkedHashMap<String, Class<?>> paramMap,
            boolean nativeSql) {
        super(project);
        // Only a GigaDataSource is kept; any other data source leaves this field null, while the
        // provider below is still looked up from the given one.
        this.dataSource = dataSource instanceof GigaDataSource gigaDataSource ? gigaDataSource : null;
        this.nativeSql = nativeSql;
        this.paramMap = paramMap;
        this.project = project;
        // Throws NullPointerException with this message when no provider matches the data source's
        // DBMS.
        this.provider = Objects.requireNonNull(
                DataAccessProvider.findByDbms(dataSource.getDbms()),
                "No data access provider found");
        this.element = element;


        setTitle("Enter Parameters Values");
        setModal(true);

        // init() creates the center panel and so fills textFields, which setParamsValues below
        // needs; restoring values before this point would find no fields.
        init();

        if (this.element != null) {
            final List<Object> prevParamsValues = element.getUserData(STATEMENT_PARAMS);
            if (prevParamsValues != null) {
                this.setParamsValues(prevParamsValues);
            }
        }
    }

    @NotNull
    @Override
    protected JComponent createCenterPanel() {
        final FormBuilder formBuilder = FormBuilder.createFormBuilder();
        paramMap.forEach((name, paramClass) -> {
            final boolean isArray = paramClass.isArray();
            final var jTextField = createTextField(paramClass, isArray);

            formBuilder.addLabeledComponent(name, jTextField);
            textFields.put(jTextField, paramClass);
        });
        // The filler takes the remaining vertical space so the labeled fields stay packed at the
        // top.
        formBuilder.addComponentFillVertically(new JLabel(), 0);
        return formBuilder.getPanel();
    }

    private @NotNull <T> JBTextField createTextField(Class<T> paramClass, boolean isArray) {
        final JBTextField jTextField = new JBTextField();
        // Fixes the width at 300 pixels while keeping the field's own preferred height.
        jTextField.setPreferredSize(new Dimension(300, jTextField.getPreferredSize().height));

        // Native SQL fields get an empty hint; the others show a date/time pattern or NULL, as
        // chosen by getEmptyText.
        String emptyText = nativeSql ? "" : getEmptyText(paramClass, dataSource);
        jTextField.getEmptyText().setText(emptyText);
        // Array fields cannot be typed into; a left click opens the array editor instead.
        jTextField.setEditable(!isArray);
        jTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JBTextField textField = (JBTextField) e.getSource();
                if (e.getButton() == MouseEvent.BUTTON3) {
                    JPopupMenu dialogTextFieldPopup = createExecutableParamsDialogTextFieldPopup(textField, paramClass, nativeSql);
                    Point point = e.getPoint();
                    dialogTextFieldPopup.show(textField, point.x,point.y);
                }
                if (isArray && e.getButton() == MouseEvent.BUTTON1) {
                    showArrayEditDialog(textField, paramClass);
                }
            }
        });
        jTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Native SQL text is passed through as typed, so it is not checked on focus loss.
                if (nativeSql) return;
                checkText(jTextField, paramClass);
            }
        });
        return jTextField;
    }

    /**
     * Converts the field's current text and shows or clears the field's error; the local text only
     * feeds the error message. Example: an Integer field holding "abc" fails conversion and shows
     * "Can not covert value: abc to java.lang.Integer".
     */
    private <T> void checkText(final JBTextField jTextField, final Class<T> paramClass) {
        String text = jTextField.getText();
        String emptyText = jTextField.getEmptyText().getText();
        // For an empty field, a NULL hint or a non-String type reports the value as null, and a
        // String field whose hint is not NULL is marked as an empty string.
        if (text != null && text.isEmpty()) {
            if (emptyText.equals(NULL)) {
                text = null;
            }
            else if (paramClass == String.class) {
                jTextField.getEmptyText().setText(EMPTY_STRING);
            } else {
                text = null;
            }
        }
        try {
            convertTextField(jTextField, paramClass);
            setErrorText(null, jTextField);
        } catch (DataConversionException e) {
            setErrorText("Can not covert value: " + text + " to " + paramClass.getName(), jTextField);
        }
    }

    /**
     * Clears the text and marks the field as null through its hint, then moves focus to the parent
     * and drops any stored array for the field.
     */
    public void setNullValue(final JBTextField textField) {
        textField.setText(null);
        textField.getEmptyText().setText(NULL);
        textField.getParent().requestFocus();
        setErrorText(null, textField);
        arraysFields.put(textField, null);
    }

    /**
     * Opens the array editor on the field's current array with a converter for the component type;
     * on OK the result is stored and, if it is not null, shown as text. A DataConversionException
     * leaves the field as it was.
     */
    public <T> void showArrayEditDialog(JBTextField textField, Class<T> paramClass) {
        try {
            T[] arrayObject = getArrayValue(textField, paramClass);
            //noinspection unchecked
            DataConverter<T> converter = provider.createConverter((Class<T>) paramClass.getComponentType(), dataSource, DataFormatRegistry.forDataSource(dataSource));
            @SuppressWarnings({"unchecked"})
            Class<T> componentType = (Class<T>) paramClass.getComponentType();

            ArrayEditDialog<T> arrayEditDialog = new ArrayEditDialog<>(project, dataSource, arrayObject, converter, componentType);
            arrayEditDialog.show();
            if (arrayEditDialog.isOK()) {
                T[] arrayValue = arrayEditDialog.getArrayValue();
                arraysFields.put(textField, arrayValue);
                if (arrayValue != null) {
                    textField.setText(Arrays.toString(arrayValue));
                }
            }
            textField.getParent().requestFocus();
        } catch (DataConversionException e) {
            // do nothing
        }
    }

    /**
     * Returns null when no array has been stored for the field.
     */
    private <T> T[] getArrayValue(JBTextField jTextField, Class<T> paramClass) {
        return (T[]) arraysFields.get(jTextField);
    }

    /**
     * Maps the five java.time types to the matching pattern from the data source's execution
     * settings; every other type gets NULL. Example: LocalDate gives the configured date pattern.
     */
    public static @NotNull String getEmptyText(Class<?> paramClass, RawDataSource dataSource) {
        var executionSettings = AbstractDataSource.getExecutionSettings(dataSource);
        if (paramClass == LocalDate.class) return executionSettings.getDatePattern();
        if (paramClass == LocalDateTime.class) return executionSettings.getDateTimePattern();
        if (paramClass == LocalTime.class) return executionSettings.getTimePattern();
        if (paramClass == OffsetDateTime.class) return executionSettings.getDateTimeTZPattern();
        if (paramClass == OffsetTime.class) return executionSettings.getTimeTZPattern();
        return NULL;
    }

    /**
     * @implNote returns `null` for an empty field, unless it is a String parameter whose hint is not NULL
     */
    private @Nullable Object convertTextField(JBTextField jTextField, Class<?> paramClass) throws DataConversionException {
        final String text = jTextField.getText();

        // Example: an empty Integer field gives null, while an empty String field with the EMPTY
        // STRING hint goes on to the converter with "".
        if (text.isEmpty() && paramClass != String.class) return null;
        if (text.isEmpty() && jTextField.getEmptyText().getText().equals(NULL)) return null;

        // For a non-empty array field, the stored array is returned and the text is ignored.
        if (paramClass.isArray()) {
            return getArrayValue(jTextField, paramClass);
        }
        return provider.createConverter(paramClass, dataSource, DataFormatRegistry.forDataSource(dataSource)).fromString(text);
    }


    @Override
    protected @Nullable ValidationInfo doValidate() {
        // Checks fields in map order and reports only the first failure. An empty field passes
        // only with a NULL or EMPTY STRING hint, so an empty date/time field showing a pattern, or
        // an empty native SQL field with its blank hint, gets "Parameter must have a value".
        for (Map.Entry<JBTextField, Class<?>> entry : textFields.entrySet()) {
            try {
                final String hint = entry.getKey().getEmptyText().getText();
                if (!entry.getKey().getText().isEmpty() || hint.equals(NULL) || hint.equals(EMPTY_STRING)) {
                    convertTextField(entry.getKey(), entry.getValue());
                } else {
                    return new ValidationInfo("Parameter must have a value", entry.getKey());
                }
            } catch (DataConversionException e) {
                return new ValidationInfo("Can't convert to " + entry.getValue().getSimpleName(), entry.getKey());
            }
        }
        return super.doValidate();
    }

    @Override
    protected void doOKAction() {
        // Values are appended in field order; a field whose conversion throws adds no entry to
        // params.
        textFields.forEach((textField, paramClass) -> {
            try {
                params.add(convertTextField(textField, paramClass));
            } catch (DataConversionException e) {
                // do nothing
            }
        });
        if (element != null) {
            // Saved so that the next dialog opened for this element starts with these values.
            element.putUserData(STATEMENT_PARAMS, params);
        }
        super.doOKAction();
    }

    public void setParamsValues(@NotNull final List<Object> prevParamsValues) {
        final List<@NotNull JBTextField> fields = textFields.keySet().stream().toList();
        // Pairs values with fields by position up to the shorter of the two lists; null values
        // leave their field untouched. Example: three fields and two values leave the third field
        // empty.
        for (int i = 0; i < fields.size() && i < prevParamsValues.size(); i++) {
            final Object param = prevParamsValues.get(i);
            final JBTextField textField = fields.get(i);
            if (param != null && param.getClass().isArray()) {
                final var arrayValue = (Object[]) param;
                arraysFields.put(textField, arrayValue);
                textField.setText(Arrays.toString(arrayValue));
            } else if (param != null) {
                final String prevParamsValue = prevParamsValues.get(i).toString();
                fields.get(i).setText(prevParamsValue);
            }
        }
    }

    /**
     * Returns the converted values only when the dialog was closed with OK, otherwise an empty
     * list.
     */
    public List<?> getParams() {
        return isOK()
                ? params
                : Collections.emptyList();
    }

    public JPopupMenu createExecutableParamsDialogTextFieldPopup(@NotNull JBTextField textField, @NotNull Class<?> paramClass, boolean nativeSql) {
        final DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.add(new BackgroundAction("Set Null", "Set null to cell", null) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Native SQL gets the literal text NULL, since that text is used as typed.
                if (nativeSql) {
                    textField.setText(NULL);
                } else {
                    ExecutableParamsDialog.this.setNullValue(textField);
                }
            }
        });
        // Native SQL gets two single quotes as the empty string literal; other String fields are
        // cleared and marked by the EMPTY STRING hint, which convertTextField reads.
        if (paramClass == String.class ||  nativeSql) {
            actionGroup.add(new BackgroundAction("Set Empty String", "Set empty string to cell", null) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    if (nativeSql) {
                        textField.setText("''");
                        textField.getParent().requestFocus();
                    } else {
                        textField.setText("");
                        textField.getEmptyText().setText(EMPTY_STRING);
                        textField.getParent().requestFocus();
                    }
                }
            });
        }

        if (paramClass.isArray()) {
            actionGroup.add(new BackgroundAction("Edit...", "Edit array", null) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    ExecutableParamsDialog.this.showArrayEditDialog(textField, paramClass);
                }
            });
        }
        // Passes the current text through SqlUtil.quoteString, offered only for native SQL where
        // the text is used as typed.
        if (nativeSql) {
            actionGroup.add(new BackgroundAction("Quote String", "Quote string value", null) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    textField.setText(SqlUtil.quoteString(textField.getText()));
                }
            });
        }
        ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(textField, "", actionGroup);
        return actionPopupMenu.getComponent();
    }
}
