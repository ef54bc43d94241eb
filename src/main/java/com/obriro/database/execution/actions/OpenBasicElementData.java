/*
 * Opens the rows of a table-like element in an editor tab. If a tab already shows the same element
 * in the same session, that tab is reused. actionPerformed turns the selected tree node into an
 * element and a data source, then calls openData, which other code can also call directly.
 * openData uses the data source's default session and asks to connect if it is disconnected. For
 * JDBC it runs a SELECT on the qualified name; for Mongo it fetches the collection. Both paths
 * report to the session's result panel through one listener. update only sets the icon and
 * visibility.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.datasource.MongoDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.mongo.MongoService;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.TreeViewUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.testFramework.LightVirtualFile;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class OpenBasicElementData extends BackgroundAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        if (project == null) {
            return;
        }

        ElementNode treeNode = e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
        // Either half of the pair may be null. Work proceeds only when there is a data source and
        // the element is table-like.
        Pair<BasicElement, RawDataSource> pair = TreeViewUtil.resolveModelElement(treeNode);
        BasicElement element = pair.getFirst();
        RawDataSource dataSource = pair.getSecond();

        if (dataSource != null && element instanceof BasicLikeTable) {
            openData(project, dataSource, element);
        }
    }

    public static void openData(@NotNull Project project,
                                @NotNull RawDataSource dataSource,
                                @NotNull BasicElement element) {

        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(dataSource.getUniqueId());
        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
        // The name built with true is the key for matching open tabs and also the table reference
        // in the SELECT. The name built with false becomes the tab's file name.
        String qualifiedNameSelected = databaseDialect.getQualifiedName(element, true);

        // Check if element is already opened in editor
        FileEditorManager editorManager = FileEditorManager.getInstance(project);
        FileEditor[] editors = FileEditorManager.getInstance(project).getAllEditors();
        // A tab matches only if its context uses the same session id and its stored element has
        // the same qualified name. A match is focused and the query is not run again.
        for (FileEditor fileEditor : editors) {
            if (fileEditor instanceof ResultViewEditor resultViewEditor) {

                ResultViewer resultViewer = resultViewEditor.getViewer();
                ExecutionContext executionContext = resultViewer.getExecutionContext();

                if (executionContext.getSession().getId().equals(session.getId())) {
                    BasicElement contextElement = executionContext.get(ExecutionContext.BASIC_ELEMENT);
                    if (contextElement != null) {
                        String qualifiedNameContext = databaseDialect.getQualifiedName(contextElement, true);
                        if (qualifiedNameContext.equals(qualifiedNameSelected)) {
                            editorManager.openFile(resultViewEditor.getFile(), true);
                            return;
                        }
                    }
                }
            }
        }

        // If the user declines, nothing opens. Accepting only lets the method go on, since no
        // connect call is made here.
        if (!session.isConnected()) {
            int result = DialogUtil.showYesNoDialog(project,
                    "Default session ('%s') is disconnected".formatted(session.getName()),
                    "Would you like to connect to database?");
            if (result != Messages.YES) {
                return;
            }
        }
        // Stops without a message if the session manager gives no SessionContext for this session.
        if (!(DatabaseSessionManager.getInstance(project).getSessionContext(session) instanceof SessionContext sessionContext)) return;

        // Execution events reach the session's result panel through a wrapper built by
        // WrapperListenerAdapter.invokeLater. Both the JDBC path and the Mongo path use it.
        final DatabaseExecutionListener listener = WrapperListenerAdapter.invokeLater(
                DatabaseExecutionListener.class,
                sessionContext.getResultPanel());

        if (dataSource instanceof JdbcDataSource) {
            String sql = "SELECT * FROM " + qualifiedNameSelected;

            // Limits
            if (dataSource.getDbms() == Dbms.CLICKHOUSE
                    || dataSource.getDbms() == Dbms.POSTGRES
                    || dataSource.getDbms() == Dbms.GREENPLUM) {
                int max = AbstractDataSource.getAdvancedSettings(dataSource).getResultSetMaxRows();
                if (max > 0) {
                    sql = sql + " LIMIT " + max;
                }
            }

            Executable executable = new Executable(sql);
            String fileName = databaseDialect.getQualifiedName(element, false);
            // An in-memory file that holds the generated SQL. It uses the GigaSql file type, or
            // plain text when that type is unavailable.
            LightVirtualFile file = new LightVirtualFile(fileName, GigaSql.getGigaSqlFileTypeOrPlainText(), executable.getSql());

            ExecutionContext context = new ExecutionContext(project, file, session, ExecutionType.OPEN_DATABASE_TABLE, executable);
            // RESULT_TARGET and BASIC_ELEMENT are stored so the editor loop above can find this
            // tab on a later call.
            context.put(ExecutionContext.RESULT_TARGET, ExecutionContext.ResultsTarget.EDITOR_TAB);
            context.put(ExecutionContext.BASIC_ELEMENT, element);
            DatabaseExecutionService.getInstance(project).execute(
                    session, context.getSqls(), context.getParameters(), context, listener);

        }

        // A separate check, not an else. The Mongo file is empty. The database name comes from the
        // element's schema, and requireNonNull throws if the element has none.
        if (dataSource instanceof MongoDataSource) {
            String fileName = databaseDialect.getQualifiedName(element, false);
            LightVirtualFile file = new LightVirtualFile(fileName, GigaSql.getGigaSqlFileTypeOrPlainText(), "");
            ExecutionContext context = new ExecutionContext(project, file, session, ExecutionType.MONGO_OPEN_COLLECTION);
            context.put(ExecutionContext.RESULT_TARGET, ExecutionContext.ResultsTarget.EDITOR_TAB);
            context.put(ExecutionContext.BASIC_ELEMENT, element);
            context.put(ExecutionContext.MONGO_DATABASE_NAME, Objects.requireNonNull(element.getSchema()).getName());
            context.put(ExecutionContext.MONGO_COLLECTION_NAME, element.getName());
            MongoService.getInstance(project).fetchCollectionData(context, listener);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The edit icon is used in the "DataPreviewPanel" place, and the data tables icon
        // everywhere else.
        Icon icon = e.getPlace().equals("DataPreviewPanel")
                ? AllIcons.Actions.Edit
                : AllIcons.Nodes.DataTables;

        e.getPresentation().setIcon(icon);

        ElementNode treeElement = e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
        // Visibility changes only for DbItemElementNode selections. Any other selection keeps its
        // previous visibility.
        if (treeElement instanceof DbItemElementNode dbItemElementNode) {
            e.getPresentation().setVisible(dbItemElementNode.getDbItem() instanceof BasicLikeTable);
        }
    }
}
