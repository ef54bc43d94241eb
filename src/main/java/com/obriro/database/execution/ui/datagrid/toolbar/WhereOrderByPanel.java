/*
 * Shows two one-line SQL editors above a data table, one for a WHERE condition and one for an
 * ORDER BY clause, and reruns the table's SELECT with the text the user typed. Each editor holds a
 * full "SELECT * FROM <table> WHERE " or "... ORDER BY " prefix that is folded away and guarded as
 * read-only, so only the clause is visible and editable. The clause is recovered by stripping that
 * prefix from the field text. Pressing Enter or a clear button builds a new SELECT, stores it in
 * the shared ExecutionContext and hands it to DatabaseExecutionService, with this panel and the
 * session's result panel as listeners. Execution callbacks disable the panel while a query runs,
 * put the returned rows into the DataTable and highlight the labels of the conditions that were
 * applied.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseInteractionResult;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.util.MulticastListenerAdapter;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.ui.LanguageTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.obriro.database.execution.ui.DatabaseColors.DATATABLE_BACKGROUND;

// Панель для условий WHERE и ORDER BY
public class WhereOrderByPanel extends JPanel implements DatabaseExecutionListener, UiDataProvider {
    /**
     * Shared with the caller: executeRefinementQuery replaces its executable and type, and it also
     * supplies the project, SQL and parameters for each run.
     */
    private final ExecutionContext context;
    /**
     * Target of the results: refined rows replace its content, its model is checked for unsaved
     * edits, and its undo/redo is switched off while either field has focus.
     */
    private final DataTable dataTable;
    /**
     * Table or view whose qualified name starts every query; the constructor builds nothing when
     * it or its schema is null.
     */
    private final BasicElement basicElement;
    private final DatabaseSession session;
    /**
     * Looked up from the session's data source id; its DBMS picks the dialect and decides whether
     * a LIMIT is added.
     */
    private final RawDataSource dataSource;
    private final Project project;

    /**
     * Each field's document text is the fixed prefix followed by the user's clause, so the clause
     * is read by removing the prefix.
     */
    private LanguageTextField whereField;
    private LanguageTextField orderByField;

    /**
     * Labels stay disabled until a run finishes with a non-empty clause; editing the field
     * disables them again, marking the condition as not yet applied.
     */
    private JLabel whereLabel;
    private JLabel orderByLabel;

    /**
     * Read-only prefixes held at the start of each field; their lengths bound the fold region, the
     * guarded block and the selection clamp. Example: if the dialect renders the name as s.t, the
     * WHERE prefix is "SELECT * FROM s.t WHERE ", 24 characters.
     */
    private String selectWhereQuery;
    private String selectOrderQuery;

    public WhereOrderByPanel(final @NotNull DataTable dataTable, @NotNull ExecutionContext context) {
        super();

        this.project = context.getProject();
        this.context = context;


        this.dataTable = dataTable;
        this.basicElement = context.get(ExecutionContext.BASIC_ELEMENT);
        this.session = context.getSession();
        this.dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        // Without a data source, a live session, or a table with a schema, the panel is left
        // empty: no prefixes, no fields and no layout are created.
        if (dataSource == null || session.isDisposed() || basicElement == null || basicElement.getSchema() == null) {
            return;
        }

        // The prefix uses getQualifiedName with false, while the executed query uses true, so the
        // text hidden in the fields need not equal the name sent to the database.
        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());

        String qualifiedNameSelected = databaseDialect.getQualifiedName(this.basicElement, false);
        this.selectWhereQuery = "SELECT * FROM %s WHERE ".formatted(qualifiedNameSelected);
        this.selectOrderQuery = "SELECT * FROM %s ORDER BY ".formatted(qualifiedNameSelected);


        // Two equal cells side by side: WHERE on the left, ORDER BY on the right.
        setLayout(new GridLayout(1, 2));
        setBackground(DATATABLE_BACKGROUND);
        add(createWherePanel());
        add(createOrderByPanel());
    }

    private @NotNull JPanel createWherePanel() {
        // The field must exist before the label and clear button, which capture it and read its
        // text.
        initWhereField();

        JPanel wherePanel = new JPanel(new BorderLayout());
        wherePanel.setBackground(DATATABLE_BACKGROUND);

        whereLabel = createFieldIcon("WHERE", AllIcons.General.Filter, whereField);
        JButton clearButton = createWhereClearButton();

        // Any edit shows the clear button only while a clause exists and greys the label, since
        // the new text has not been run yet.
        whereField.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(final @NotNull DocumentEvent event) {
                boolean textEmpty = extractWhereClause().isEmpty();
                clearButton.setVisible(!textEmpty);
                whereLabel.setEnabled(false);
            }
        });

        wherePanel.add(whereLabel, BorderLayout.WEST);
        wherePanel.add(clearButton, BorderLayout.EAST);
        wherePanel.add(whereField, BorderLayout.CENTER);
        // A right-hand line separates the WHERE half from the ORDER BY half.
        wherePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR));
        return wherePanel;
    }

    /**
     * Mirrors the WHERE half, but without the right-hand separator.
     */
    private @NotNull JPanel createOrderByPanel() {
        initOrderByField();

        JPanel orderPanel = new JPanel(new BorderLayout());
        orderPanel.setBackground(DATATABLE_BACKGROUND);

        orderByLabel = createFieldIcon("ORDER BY", AllIcons.ObjectBrowser.Sorted, orderByField);
        JButton clearButton = createOrderClearButton();

        orderByField.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(final @NotNull DocumentEvent event) {
                boolean textEmpty = extractOrderByClause().isEmpty();
                clearButton.setVisible(!textEmpty);
                orderByLabel.setEnabled(false);
            }
        });

        orderPanel.add(orderByLabel, BorderLayout.WEST);
        orderPanel.add(clearButton, BorderLayout.EAST);
        orderPanel.add(orderByField, BorderLayout.CENTER);

        return orderPanel;
    }

    /**
     * Marks a label as active: enabled and drawn in the editor scheme's keyword foreground,
     * matching how SQL keywords look.
     */
    private void setIconForegroundColor(@NotNull JLabel fieldIcon) {
        EditorColorsScheme colorScheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
        TextAttributes attributes = colorScheme.getAttributes(DefaultLanguageHighlighterColors.KEYWORD);
        fieldIcon.setEnabled(true);
        fieldIcon.setForeground(attributes.getForegroundColor());
    }

    /**
     * The label starts disabled with the same icon set as its disabled icon, so only the text
     * greys out; clicking it moves focus into the field.
     */
    private @NotNull JLabel createFieldIcon(final @NotNull String iconText, final @NotNull Icon labelIcon, final @NotNull LanguageTextField targetField) {
        JBLabel fieldLabel = new JBLabel(iconText, labelIcon, SwingConstants.LEFT);
        fieldLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 0));
        fieldLabel.setEnabled(false);
        fieldLabel.setDisabledIcon(labelIcon);
        fieldLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                targetField.requestFocus();
            }
        });
        return fieldLabel;
    }

    private @NotNull JButton createWhereClearButton() {
        // Clearing runs only while the panel is enabled, which is not the case during a query, and
        // only when there is a clause. setText replaces the whole document, so the fold and guard
        // over the prefix are rebuilt before the unfiltered query reruns.
        JButton clearButton = UiUtils.createCloseButton(32, 24, button -> {
            if (isEnabled()) {
                String enteredText = getWhereEnteredText();
                if (!enteredText.isEmpty() && whereField.getEditor() != null) {
                    whereField.setText(selectWhereQuery);
                    createWhereFoldingRegion(whereField.getEditor());
                    onEnter();
                }
            }
        });
        clearButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        // At creation the field holds just the prefix, so the button starts hidden; the document
        // listener shows it later.
        clearButton.setVisible(!getWhereEnteredText().isEmpty());
        return clearButton;
    }

    private @NotNull JButton createOrderClearButton() {
        JButton clearButton = UiUtils.createCloseButton(32, 24, button -> {
            if (isEnabled()) {
                String enteredText = getOrderByEnteredText();
                if (!enteredText.isEmpty() && orderByField.getEditor() != null) {
                    orderByField.setText(selectOrderQuery);
                    createOrderByFoldingRegion(orderByField.getEditor());
                    onEnter();
                }
            }
        });
        clearButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        clearButton.setVisible(!getOrderByEnteredText().isEmpty());
        return clearButton;
    }


    /**
     * Removes every occurrence of the prefix, not only the leading one. Example: "SELECT * FROM
     * s.t WHERE id > 5" gives "id > 5"; a field holding only the prefix gives an empty string.
     */
    private @NotNull String getWhereEnteredText() {
        return whereField.getText().replace(selectWhereQuery, "");
    }

    private @NotNull String getOrderByEnteredText() {
        return orderByField.getText().replace(selectOrderQuery, "");
    }


    private void initWhereField() {
        // Uses the GigaSql language for highlighting when it is available, otherwise plain text;
        // the last constructor argument puts the field in one-line mode.
        Language gigaSqlLanguage = GigaSql.getGigaSqlLanguage();
        if (gigaSqlLanguage == null) {
            gigaSqlLanguage = PlainTextLanguage.INSTANCE;
        }

        whereField = new LanguageTextField(gigaSqlLanguage, context.getProject(), selectWhereQuery, true) {
            // Runs when the editor is attached and again from setEnabled: sets the padding, folds
            // and guards the prefix, and adds a selection listener.
            @Override
            protected void onEditorAdded(@NotNull Editor editor) {
                editor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
                createWhereFoldingRegion(editor);
                editor.getSelectionModel().addSelectionListener(new SelectionListener() {
                    @Override
                    public void selectionChanged(final @NotNull SelectionEvent e) {
                        TextRange newRange = e.getNewRange();
                        // Keeps selections out of the hidden prefix by moving their start to the
                        // prefix end. Example: with a 24-character prefix, a selection from 10 to
                        // 30 becomes 24 to 30.
                        if (newRange.getStartOffset() < selectWhereQuery.length()) {
                            editor.getSelectionModel().setSelection(selectWhereQuery.length(), newRange.getEndOffset());
                        }
                    }
                });
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                // Enter runs the query and is consumed, so the one-line field never receives it;
                // other keys get the default handling.
                if (pressed && e.getKeyChar() == KeyEvent.VK_ENTER) {
                    onEnter();
                    return true; // Событие обработано, не передаем дальше
                }
                return super.processKeyBinding(ks, e, condition, pressed);
            }

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                // The table's undo/redo is off while this field has focus and is turned back on
                // once focus leaves.
                dataTable.setUndoRedoEnabled(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                dataTable.setUndoRedoEnabled(true);
            }

            // Reapplies the editor setup after the enabled state changes; each call also registers
            // another selection listener.
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                Editor editor = getEditor();
                if (editor != null) {
                    onEditorAdded(editor);
                }
            }
        };
        whereField.setBackground(DATATABLE_BACKGROUND);
    }

    private void createWhereFoldingRegion(@NotNull Editor editor) {
        // The cast assumes the editor's folding model is a FoldingModelEx.
        FoldingModelEx foldingModel = (FoldingModelEx) editor.getFoldingModel();
        foldingModel.runBatchFoldingOperation(() -> {
            // Covers the prefix with a fold region that has an empty placeholder and never
            // expands, so the field shows only the clause.
            foldingModel.createFoldRegion(0, selectWhereQuery.length(), "", null, true);
        });
        // The guarded block makes the prefix read-only, and the empty handler means attempts to
        // edit it do nothing further.
        whereField.getDocument().createGuardedBlock(0, selectWhereQuery.length());
        EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(whereField.getDocument(), e -> {
        });
    }

    /**
     * Same fold and guard as for WHERE, sized by the ORDER BY prefix.
     */
    private void createOrderByFoldingRegion(@NotNull Editor editor) {
        FoldingModelEx foldingModel = (FoldingModelEx) editor.getFoldingModel();
        foldingModel.runBatchFoldingOperation(() -> {
            foldingModel.createFoldRegion(0, selectOrderQuery.length(), "", null, true);
        });
        orderByField.getDocument().createGuardedBlock(0, selectOrderQuery.length());
        EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(orderByField.getDocument(), e -> {
        });
    }

    /**
     * Shared by Enter in both fields and by both clear buttons; each run uses the current text of
     * both fields.
     */
    private void onEnter() {
        executeRefinementQuery();
    }

    /**
     * Same setup as initWhereField, built on the ORDER BY prefix, with an empty outer border
     * added.
     */
    private void initOrderByField() {
        Language gigaSqlLanguage = GigaSql.getGigaSqlLanguage();
        if (gigaSqlLanguage == null) {
            gigaSqlLanguage = PlainTextLanguage.INSTANCE;
        }
        orderByField = new LanguageTextField(gigaSqlLanguage, context.getProject(), selectOrderQuery, true) {
            @Override
            protected void onEditorAdded(@NotNull Editor editor) {
                editor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
                createOrderByFoldingRegion(editor);
                editor.getSelectionModel().addSelectionListener(new SelectionListener() {
                    @Override
                    public void selectionChanged(final @NotNull SelectionEvent e) {
                        TextRange newRange = e.getNewRange();
                        if (newRange.getStartOffset() < selectOrderQuery.length()) {
                            editor.getSelectionModel().setSelection(selectOrderQuery.length(), newRange.getEndOffset());
                        }
                    }
                });
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                if (pressed && e.getKeyChar() == KeyEvent.VK_ENTER) {
                    onEnter();
                    return true; // Событие обработано, не передаем дальше
                }
                return super.processKeyBinding(ks, e, condition, pressed);
            }

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                dataTable.setUndoRedoEnabled(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                dataTable.setUndoRedoEnabled(true);
            }

            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                Editor editor = getEditor();
                if (editor != null) {
                    onEditorAdded(editor);
                }
            }
        };
        orderByField.setBorder(BorderFactory.createEmptyBorder());
        orderByField.setBackground(DATATABLE_BACKGROUND);
    }

    private void executeRefinementQuery() {
        // Running a new query replaces the table contents, so unsaved edits need confirmation; any
        // answer other than 0 (yes) stops here.
        if (dataTable.getModel().hasModified()) {
            int result = DialogUtil.showYesNoDialog(context.getProject(), "Unsaved Changes", "There are unsaved changes. Are you sure you want to execute new query?");
            if (result != 0) {
                return;
            }
        }
        String whereClause = extractWhereClause();
        String orderByClause = extractOrderByClause();


        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
        // Uses the qualified name with the true flag, unlike the prefixes, and adds each clause
        // only when it is non-empty.
        final String qualifiedNameSelected = databaseDialect.getQualifiedName(this.basicElement, true);

        String selectQuery = "SELECT * FROM " + qualifiedNameSelected;
        if (!whereClause.isEmpty()) {
            selectQuery += " WHERE " + whereClause;
        }
        if (!orderByClause.isEmpty()) {
            selectQuery += " ORDER BY " + orderByClause;
        }

        // Only for ClickHouse, PostgreSQL and Greenplum is a positive max-rows setting appended as
        // LIMIT. Example: WHERE id > 5, ORDER BY name and 500 max rows give "SELECT * FROM s.t
        // WHERE id > 5 ORDER BY name LIMIT 500".
        if (dataSource.getDbms() == Dbms.CLICKHOUSE || dataSource.getDbms() == Dbms.POSTGRES || dataSource.getDbms() == Dbms.GREENPLUM) {
            int maxRows = AbstractDataSource.getAdvancedSettings(dataSource).getResultSetMaxRows();
            if (maxRows > 0) {
                selectQuery += " LIMIT " + maxRows;
            }
        }

        // A disconnected session asks first; declining stops before the context is touched.
        if (!session.isConnected()) {
            int connectDialog = DialogUtil.showYesNoDialog(project, "Default session ('%s') is disconnected".formatted(session.getName()), "Would you like to connect to database?");
            if (connectDialog != 0) {
                return;
            }
        }
        Executable executable = new Executable(selectQuery);

        // The shared context is updated before execute reads its SQL and parameters, and the new
        // type marks this run as a refinement.
        context.replaceExecutable(executable);
        context.replaceType(ExecutionType.OPEN_DATABASE_TABLE_REFINEMENT);

        // Callbacks go to this panel and, when the session has a SessionContext, to its result
        // panel; the multicast proxy is wrapped by WrapperListenerAdapter.invokeLater before being
        // passed on.
        MulticastListenerAdapter<DatabaseExecutionListener> listeners = new MulticastListenerAdapter<>(DatabaseExecutionListener.class);
        listeners.addDelegateListener(this);
        if (DatabaseSessionManager.getInstance(project).getSessionContext(session) instanceof SessionContext sessionContext) {
            listeners.addDelegateListener(sessionContext.getResultPanel());
        }
        final DatabaseExecutionListener invokeLater = WrapperListenerAdapter.invokeLater(DatabaseExecutionListener.class, listeners.getProxyListener());


        // The context is also passed as the user context, which onStatementCompleted requires to
        // be an ExecutionContext.
        DatabaseExecutionService.getInstance(project)
                .execute(
                        session,
                        context.getSqls(),
                        context.getParameters(),
                        context,
                        invokeLater
                );
    }

    /**
     * Gives the same result as getWhereEnteredText; the document listener, the query builder and
     * the completion handler read the clause through it.
     */
    private @NotNull String extractWhereClause() {
        String whereText = whereField.getText();
        return whereText.replace(selectWhereQuery, "");
    }

    private @NotNull String extractOrderByClause() {
        String orderText = orderByField.getText();
        return orderText.replace(selectOrderQuery, "");
    }


    @Override
    public void onStatementCompleted(final DatabaseExecutionResult.@NotNull StatementCompletedResult result, @Nullable Object userContext) {
        // Results with any other kind of user context are ignored.
        if (userContext instanceof ExecutionContext executionContext) {
            // A result count other than one raises an error notification, but processing goes on
            // to the first result.
            if (result.getOperationResults().size() != 1) {
                onFailed("Invalid result size");
            }
            // Only a select result replaces the table rows, together with the context that
            // produced it.
            if (result.getOperationResults().getFirst() instanceof DatabaseExecutionResult.SelectOperationResult selectResult) {
                dataTable.replaceResult(selectResult, executionContext);
            } else {
                onFailed("Invalid result type");
            }
            // Подсвечиваем лейблы непустых условий
            if (!extractWhereClause().isEmpty()) {
                setIconForegroundColor(this.whereLabel);
            } else whereLabel.setEnabled(false);  // Выключаем лейбл
            if (!extractOrderByClause().isEmpty()) {
                setIconForegroundColor(this.orderByLabel);
            } else orderByLabel.setEnabled(false);// Выключаем лейбл
        }
    }

    /**
     * Cancellation re-enables the panel just as completion does.
     */
    @Override
    public void onExecutionCancelled(@NotNull DatabaseInteractionResult result) {
        setEnabled(true);
    }

    /**
     * Disabling during execution blocks both fields, and the clear buttons check isEnabled before
     * acting.
     */
    @Override
    public void onExecutionStarted(@NotNull Long executionUniqueId, @Nullable Object userContext) {
        setEnabled(false);
    }

    @Override
    public void onExecutionCompleted(@NotNull DatabaseInteractionResult result) {
        setEnabled(true);
    }

    /**
     * Posts an error notification in the "Sql Executor" group for this project.
     */
    private void onFailed(@NotNull String message) {
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor").createNotification(message, NotificationType.ERROR).notify(context.getProject());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each field's own setEnabled override already reruns its editor setup; the border, fold
        // and guard are then applied once more here for any attached editor.
        whereField.setEnabled(enabled);
        orderByField.setEnabled(enabled);

        Editor whereEditor = this.whereField.getEditor();
        if (whereEditor != null) {
            whereEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
            createWhereFoldingRegion(whereEditor);
        }

        Editor orderByEditor = this.orderByField.getEditor();
        if (orderByEditor != null) {
            orderByEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
            createOrderByFoldingRegion(orderByEditor);
        }
    }

    @Override
    public void uiDataSnapshot(final @NotNull DataSink dataSink) {
        // While the panel is disabled nothing is exposed; otherwise the focused field, WHERE
        // checked first, provides its editor as FILE_EDITOR so editor actions can target it.
        if (!isEnabled()) {
            return;
        }
        if (whereField.getEditor() != null && whereField.isFocusOwner()) {
            dataSink.set(PlatformCoreDataKeys.FILE_EDITOR, TextEditorProvider.getInstance().getTextEditor(whereField.getEditor()));
            return;
        }

        if (orderByField.getEditor() != null && orderByField.isFocusOwner()) {
            dataSink.set(PlatformCoreDataKeys.FILE_EDITOR, TextEditorProvider.getInstance().getTextEditor(orderByField.getEditor()));
        }
    }
}
