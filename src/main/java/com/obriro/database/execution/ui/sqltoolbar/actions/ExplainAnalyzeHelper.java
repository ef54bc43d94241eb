/*
 * Builds and runs an EXPLAIN for SQL taken from one of three places: a given PSI element, the
 * editor selection, or the statement at the caret. The toolbar supplies the data source and the
 * provider that turns the source into an Executable. The DBMS's explain provider decides whether
 * an options dialog is shown, then rewrites the SQL into the explain form. The toolbar runs it
 * with an execution type that records where the SQL came from, and the chosen options go into the
 * execution context. The dialog keeps the last chosen options in static fields shared by all its
 * instances.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.explain.ExplainPlanProvider;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.LocatorUtil;
import com.obriro.database.util.PsiFileUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExplainAnalyzeHelper {
  /**
   * Editor path: selected true explains the current selection, false explains the statement at the
   * caret.
   */
  public static void actionPerformed(@NotNull AnActionEvent e, boolean selected) {
    actionPerformed(e, null, selected);
  }

  /**
   * Marker path: the element is non-null, so the selected flag plays no part.
   */
  public static void actionPerformed(@NotNull AnActionEvent e, @NotNull PsiElement psiElement) {
    actionPerformed(e, psiElement, false);
  }

  /**
   * Each missing piece ends the action silently, except a missing data source, which shows an
   * error dialog first.
   */
  public static void actionPerformed(@NotNull AnActionEvent e, @Nullable PsiElement psiElement, boolean selected) {
    Project project = LocatorUtil.getProject(e);
    VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
    FileEditor fileEditor = LocatorUtil.getFileEditor(e);
    if (project == null || virtualFile == null || fileEditor == null) {
      return;
    }
    // The toolbar comes from the event data first, then from the file editor's user data; without
    // either, nothing runs.
    SqlToolbar toolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    if (toolbar == null) {
      toolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
      if (toolbar == null) {
        return;
      }
    }

    ExecutableFileProvider executableFileProvider = toolbar.getProvider();
    JdbcDataSource dataSource = toolbar.getDataSource();
    if (dataSource == null) {
      DialogUtil.showDataSourceNotFoundError(project);
      return;
    }
    Executable executable;
    if (psiElement == null) {
      // The project's selected text editor supplies the document, while the event's file editor
      // supplies the selection and the caret.
      Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      TextEditor textEditor = (fileEditor instanceof TextEditor) ? (TextEditor)fileEditor : null;
      if (editor == null || textEditor == null) {
        return;
      }
      Document document = editor.getDocument();
      // Pending edits are saved before any SQL is built from the file.
      FileDocumentManager.getInstance().saveDocument(document);
      if (selected) {
        String selectedText = textEditor.getEditor().getSelectionModel().getSelectedText();
        // No selection means nothing is explained.
        if (selectedText == null) {
          return;
        }
        executable = executableFileProvider.toExecutable(virtualFile, selectedText, dataSource);
      }
      else {
        // PSI lookup needs read access, so the caret lookup runs inside a read action; it yields
        // null when no statement sits at the caret.
        executable = ReadAction.compute(() -> {
          ExecutableSqlStatement sqlStatement = PsiFileUtil.lookupSqlStatementAtCaret(textEditor.getEditor());
          return sqlStatement != null ? executableFileProvider.toExecutable(sqlStatement, dataSource) : null;
        });
      }
    }
    else {
      executable = executableFileProvider.toExecutable(psiElement, dataSource);
    }
    if (executable == null) {
      return;
    }
    // All options default to false and stay so when the provider supports none of them, giving a
    // plain explain with no dialog.
    boolean analyze = false, verbose = false, json = false;
    ExplainPlanProvider explainPlanProvider = ExplainPlanProvider.findByDbms(dataSource.getDbms());
    // The dialog is shown only if at least one option is supported; cancelling it aborts the whole
    // action.
    if (!isOnlyExplainProvider(explainPlanProvider)) {
      ExecuteAnalyzeDialog dialog = new ExecuteAnalyzeDialog(project, explainPlanProvider);
      dialog.show();
      if (!dialog.isOK()) {
        return;
      }
      analyze = dialog.needAnalyze();
      // The JSON option is true when Tree is chosen and false when Raw is chosen.
      json = dialog.needTable();
      verbose = dialog.needVerbose();
    }
    ExplainPlanProvider.ExplainPlanOptions planOptions = new ExplainPlanProvider.ExplainPlanOptions(analyze, verbose, json);

    // The provider builds the explain SQL from the original SQL and the options, and the
    // executable is replaced by one carrying that SQL.
    String explainSql = explainPlanProvider.generateExplainPlanSql(executable.getSql(), planOptions);
    executable = executable.copyWithNewSql(explainSql);
    // Exactly one branch applies: a non-null element gives EXPLAIN_MARKER whatever selected is;
    // otherwise selected picks SELECTED or CURSOR.
    ExecutionType executionType = null;
    if (psiElement != null) executionType = ExecutionType.EXPLAIN_MARKER;
    if (psiElement == null && selected) executionType = ExecutionType.EXPLAIN_SELECTED;
    if (psiElement == null && !selected) executionType = ExecutionType.EXPLAIN_CURSOR;
    // The plan options also travel in the context map so the execution side can read them.
    toolbar.execute(executionType, List.of(executable), Map.of(
      ExecutionContext.EXPLAIN_ANALYZE_OPTION, planOptions));
  }

  /**
   * True only when the provider supports none of analyze, verbose or JSON format.
   */
  private static boolean isOnlyExplainProvider(@NotNull ExplainPlanProvider provider) {
    return !provider.supportsAnalyze() && !provider.supportsVerbose() && !provider.supportsJsonFormat();
  }

  /**
   * Offers only the controls the provider supports; for example, a provider with verbose alone
   * gets one checkbox and no Output row.
   */
  private static class ExecuteAnalyzeDialog extends DialogWrapper {
    private final JCheckBox analyzeCheckBox = new JCheckBox("Analyze");
    private final JCheckBox verboseCheckBox = new JCheckBox("Verbose");
    private final JRadioButton rawRadio = new JRadioButton("Raw");
    private final JRadioButton tableRadio = new JRadioButton("Tree");
    private final boolean analyzeSupported;
    private final boolean verboseSupported;
    private final boolean jsonFormatSupported;

    public ExecuteAnalyzeDialog(@Nullable Project project, @NotNull ExplainPlanProvider provider) {
      super(project, false);
      analyzeSupported = provider.supportsAnalyze();
      verboseSupported = provider.supportsVerbose();
      jsonFormatSupported = provider.supportsJsonFormat();
      
      setTitle("Explain Options");
      setOKButtonText("Execute");
      // init() builds the center panel through createCenterPanel, which reads the support flags,
      // so they must be set first.
      init();
    }

    // Last chosen options, shared by all dialog instances
    private static boolean analyze = false;
    private static boolean verbose = false;
    private static boolean raw = true;
    @Override
    protected void doOKAction() {
      // Only supported options overwrite the saved values; an unsupported option keeps whatever an
      // earlier dialog stored.
      if (analyzeSupported) analyze = analyzeCheckBox.isSelected();
      if (verboseSupported) verbose = verboseCheckBox.isSelected();
      if (jsonFormatSupported) raw = rawRadio.isSelected();
      super.doOKAction();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      FormBuilder formBuilder = FormBuilder.createFormBuilder();
      // The checkbox row is added only when analyze or verbose is supported.
      if (analyzeSupported || verboseSupported) {
        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (analyzeSupported) {
          // Each control starts from the last saved choice.
          analyzeCheckBox.setSelected(analyze);
          typePanel.add(analyzeCheckBox); 
        }
        if (verboseSupported) {
          verboseCheckBox.setSelected(verbose);
          typePanel.add(verboseCheckBox);
        }
        formBuilder.addComponent(typePanel);
      }
      if (jsonFormatSupported) {
        // raw starts true, so a first dialog preselects Raw.
        rawRadio.setSelected(raw);
        tableRadio.setSelected(!raw);
        // The button group makes Raw and Tree mutually exclusive.
        ButtonGroup resultGroup = new ButtonGroup();
        resultGroup.add(rawRadio);
        resultGroup.add(tableRadio);
        JPanel resultRawOrTablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        resultRawOrTablePanel.add(rawRadio);
        resultRawOrTablePanel.add(tableRadio);
        formBuilder.addLabeledComponent("Output", resultRawOrTablePanel);
      }
      return formBuilder.getPanel();
    }

    /**
     * The getters read the shared static values saved on OK, not the live controls.
     */
    public boolean needAnalyze() {
      return analyze;
    }

    public boolean needRaw() {
      return raw;
    }

    public boolean needTable() {
      return !raw;
    }

    public boolean needVerbose() {
      return verbose;
    }
  }
}
