/*
 * Provides the filter and sort inputs of a Mongo collection view, side by side in a one-row grid.
 * Each input is a language text field holding JSON that starts as {}. Pressing Enter in either
 * field, or its clear button, runs executeRefinementQuery, which parses both texts as BSON
 * documents and passes them to the table model's applyFilter. When that succeeds, the FILTER and
 * SORT labels are colored to mark which refinements are in force, and any later edit dims them
 * again. While a field has focus the view's undo/redo is switched off.
 */
package com.obriro.database.execution.ui.mongo.toolbar;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.mongo.MongoCollectionView;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.LanguageTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Both fields and both labels are created in the constructor, so every listener and handler below
 * can rely on them being set.
 */
public class MongoFilterAndSortPanel extends JPanel implements UiDataProvider {

    private final Project project;
    private final MongoCollectionTableModel model;
    private final MongoCollectionView view;
    /**
     * Not final because initFilterField assigns it during construction, not at its declaration.
     */
    private LanguageTextField filterField;
    private LanguageTextField sortField;
    private JLabel filterLabel;
    private JLabel sortLabel;

    public MongoFilterAndSortPanel(@NotNull MongoCollectionView view) {
        super();
        // Project and view must be set before the panels are built: each field is created with the
        // project, and its overrides read view.
        model = view.getTable().getMyModel();
        project = model.getProject();
        this.view = view;
        // One row, two columns gives the filter and sort panels equal halves of the width, with
        // filter on the left.
        setLayout(new GridLayout(1, 2));
        setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        add(createFilterPanel());
        add(createSortPanel());
    }

    @NotNull
    private JPanel createFilterPanel() {
        // The field must exist before createClearButton, which reads its starting text to set the
        // button's visibility.
        initFilterField();
        JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        filterLabel = createFieldIcon("FILTER", AllIcons.General.Filter);
        JButton clearButton = createClearButton(filterField);

        // Any edit dims the label, because the text may no longer match what was applied. The
        // clear button hides only for text exactly equal to {}, so { } with a space still shows
        // it.
        filterField.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                boolean emptySort = filterField.getText().equals("{}");
                clearButton.setVisible(!emptySort);
                filterLabel.setEnabled(false);
            }
        });

        filterPanel.add(filterLabel, BorderLayout.WEST);
        filterPanel.add(clearButton, BorderLayout.EAST);
        filterPanel.add(filterField, BorderLayout.CENTER);

        // A one-pixel line on the right edge divides the filter half from the sort half.
        filterPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR));

        return filterPanel;
    }

    @NotNull
    private JPanel createSortPanel() {
        initSortField();
        JPanel sortPanel = new JPanel(new BorderLayout());
        sortPanel.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        sortLabel = createFieldIcon("SORT", AllIcons.ObjectBrowser.Sorted);
        JButton clearButton = createClearButton(sortField);

        // Same rules as the filter listener: hide the clear button at exactly {}, and dim the
        // label on every edit.
        sortField.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                boolean emptySort = sortField.getText().equals("{}");
                clearButton.setVisible(!emptySort);
                sortLabel.setEnabled(false);

            }
        });

        sortPanel.add(sortLabel, BorderLayout.WEST);
        sortPanel.add(clearButton, BorderLayout.EAST);
        sortPanel.add(sortField, BorderLayout.CENTER);

        return sortPanel;
    }

    /**
     * Marks a label as showing an applied refinement: it is enabled and given the scheme's keyword
     * foreground, so its color follows the editor theme.
     */
    private void setAppliedFilterIconForegroundColor(@NotNull JLabel fieldIcon) {
        EditorColorsScheme scheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
        TextAttributes textAttributes = scheme.getAttributes(DefaultLanguageHighlighterColors.KEYWORD);

        fieldIcon.setEnabled(true);
        fieldIcon.setForeground(textAttributes.getForegroundColor());
    }

    @NotNull
    private JLabel createFieldIcon(@NotNull String iconText, @NotNull Icon labelIcon) {
        JBLabel fieldLabel = new JBLabel(iconText, labelIcon, SwingConstants.LEFT);
        fieldLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 0));
        // Starts disabled, meaning nothing is applied. Setting the disabled icon to the same icon
        // stops Swing from graying it, so only the text color changes between states.
        fieldLabel.setEnabled(false);
        fieldLabel.setDisabledIcon(labelIcon);
        return fieldLabel;
    }

    @NotNull
    private JButton createClearButton(@NotNull LanguageTextField targetField) {
        // Clearing a field that is already {} does nothing, which avoids a needless requery.
        // Otherwise setText fires the document listener, which hides this button, and the query
        // runs at once with both fields' current text.
        JButton clearButton = UiUtils.createCloseButton(32, 24, e -> {
            if (!targetField.getText().equals("{}")) {
                targetField.setText("{}");
                onEnter();
            }
        });
        clearButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        // Both fields start as {}, so in practice the button starts hidden.
        clearButton.setVisible(!targetField.getText().equals("{}"));
        return clearButton;
    }

    private void initFilterField() {
        // Looks the language up by ID; the sort field uses the same language.
        filterField = new LanguageTextField(Language.findLanguageByID("MongoFilterLanguage"), project, "{}", true) {
            @Override
            protected void onEditorAdded(@NotNull Editor editor) {
                editor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
                // Tags the editor as a filter editor and attaches the view's execution context, so
                // code reading these keys from the editor can reach them.
                editor.putUserData(ExecutionKeys.IS_FILTER_EDITOR, true);
                editor.putUserData(ExecutionKeys.EXECUTION_CONTEXT, view.getExecutionContext());
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                // Enter is consumed and runs the query instead of inserting a newline. Only the
                // press is matched, and every other key goes to normal handling.
                if (pressed && e.getKeyChar() == '\n') {
                    onEnter();
                    return true;
                } else {
                    return super.processKeyBinding(ks, e, condition, pressed);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                // The view's undo/redo stays off while this field has focus; focusLost turns it
                // back on.
                view.setUndoRedoEnabled(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                view.setUndoRedoEnabled(true);
            }
        };

        filterField.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
    }

    /**
     * The single entry point used by Enter in both fields and by both clear buttons.
     */
    private void onEnter() {
        executeRefinementQuery();
    }

    private void initSortField() {
        // Mirrors the filter field. It differs only in the empty border set below, and its panel
        // has no divider.
        sortField = new LanguageTextField(Language.findLanguageByID("MongoFilterLanguage"), project, "{}", true) {
            @Override
            protected void onEditorAdded(@NotNull Editor editor) {
                editor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
                editor.putUserData(ExecutionKeys.IS_FILTER_EDITOR, true);
                editor.putUserData(ExecutionKeys.EXECUTION_CONTEXT, view.getExecutionContext());
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                if (pressed && e.getKeyChar() == '\n') {
                    onEnter();
                    return true;
                } else {
                    return super.processKeyBinding(ks, e, condition, pressed);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                view.setUndoRedoEnabled(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                view.setUndoRedoEnabled(true);
            }
        };

        sortField.setBorder(BorderFactory.createEmptyBorder());
        sortField.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
    }

    private void executeRefinementQuery() {
        // With unsaved edits in the table, the query runs only if the dialog returns OK. Any other
        // answer leaves everything as it is.
        if (model.isModified()) {
            int answer = DialogUtil.showYesNoDialog(project, "Unsaved Changes", "There are unsaved changes. Are you sure you want to execute new query?");
            if (answer != DialogWrapper.OK_EXIT_CODE) {
                return;
            }
        }

        String filterDocumentStr = filterField.getText();
        // Empty text becomes null, while {} parses to an empty Document; both cases go to
        // applyFilter. Invalid text, such as {a:, shows an error and returns before the sort text
        // is read.
        Document filterDocument = null;
        if (!filterDocumentStr.isEmpty()) {
            try {
                filterDocument = Document.parse(filterDocumentStr);
            } catch (Exception ex) {
                onFailed("Wrong filter text");
                return;
            }
        }

        String sortDocumentStr = sortField.getText();
        Document sortDocument = null;
        if (!sortDocumentStr.isEmpty()) {
            try {
                sortDocument = Document.parse(sortDocumentStr);
            } catch (Exception ex) {
                onFailed("Wrong sort text");
                return;
            }
        }

        // The labels are restyled only when applyFilter returns true, so a failed apply leaves
        // them unchanged.
        if (model.applyFilter(filterDocument, sortDocument)) {
            onFilterApplied();
        }
    }

    private void onFilterApplied() {
        // Empty text and {} both count as no refinement. For example, filter {status: "A"} with
        // sort {} lights FILTER and dims SORT.
        if (!filterField.getText().isEmpty() && !filterField.getText().equals("{}")) {
            setAppliedFilterIconForegroundColor(filterLabel);
        } else {
            filterLabel.setEnabled(false);
        }

        if (!sortField.getText().isEmpty() && !sortField.getText().equals("{}")) {
            setAppliedFilterIconForegroundColor(sortLabel);
        } else {
            sortLabel.setEnabled(false);
        }
    }

    private void onFailed(@NotNull String message) {
        // Errors are reported as a notification for this project in the Mongo Interaction group.
        NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction")
                .createNotification(message, NotificationType.ERROR)
                .notify(project);
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
        // A disabled panel adds nothing to the data context.
        if (!this.isEnabled()) return;

        // Only the focused field is exposed, and its editor may still be null. Actions reading
        // FILE_EDITOR from this panel then get a text editor wrapping that field.
        if (filterField.getEditor() != null && filterField.isFocusOwner()) {
            sink.set(PlatformCoreDataKeys.FILE_EDITOR, TextEditorProvider.getInstance().getTextEditor(filterField.getEditor()));
        } else if (sortField.getEditor() != null && sortField.isFocusOwner()) {
            sink.set(PlatformCoreDataKeys.FILE_EDITOR, TextEditorProvider.getInstance().getTextEditor(sortField.getEditor()));
        }
    }
}
