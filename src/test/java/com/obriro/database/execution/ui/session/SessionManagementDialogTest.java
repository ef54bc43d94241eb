package com.obriro.database.execution.ui.session;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.service.DatabaseServiceToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.ui.components.JIconTextField;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.UiInterceptors;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Services > Add Session... on a data source opens the session management dialog: a new session's name may not be empty, gets
 * its isolation level, is renamed and removed again.
 */
class SessionManagementDialogTest {

    @Test
    void addRenameAndRemoveASessionWithItsIsolation() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the Services view needs a display");
        Project project = boot("sessions-test");
        GigaDataSource ds = h2(project, "jdbc:h2:mem:sessions" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        JTree tree = onEdt(() -> find(ServiceViewManager.getInstance(project).getComponent(), JTree.class));
        ServiceViewManager.getInstance(project).select(ds, DatabaseServiceContributor.class, false, false);
        await("the data source selected in Services", () -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 4);

        String[] refusal = new String[1];
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(SessionManagementDialog.class, dialog -> {
            find(dialog.getContentPanel(), JIconTextField.class).setText("");
            dialog.getOKAction().actionPerformed(null);
            refusal[0] = dialog.isOK() ? null : "refused";
            JComboBox<?> isolation = find(dialog.getContentPanel(), JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof TransactionIsolationLevel);
            isolation.setSelectedItem(TransactionIsolationLevel.SERIALIZABLE);
            find(dialog.getContentPanel(), JIconTextField.class).setText("Reports");
            dialog.getOKAction().actionPerformed(null);
        }));
        onEdt(() -> {
            ActionManager.perform(new DatabaseServiceToolbar().getChildren(null)[0], DataManager.getInstance().getDataContext(tree), null, "test");
            return null;
        });
        assertEquals("refused", refusal[0], "a session without a name is refused");
        DatabaseSession added = sessions.findAll().stream().filter(s -> "Reports".equals(s.getName())).findFirst().orElseThrow();
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, added.getConfig().getTransactionIsolation());
        sessions.connect(added).get();
        assertTrue(added.isConnected());

        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(SessionManagementDialog.class, dialog -> {
            find(dialog.getContentPanel(), JIconTextField.class).setText("Reports 2");
            dialog.getOKAction().actionPerformed(null);
        }));
        onEdt(() -> new SessionManagementDialog(project, added.getId()).showAndGet());
        assertEquals("Reports 2", added.getName());

        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(SessionManagementDialog.class, dialog -> {
            dialog.removeSession();
            dialog.getOKAction().actionPerformed(null);
        }));
        onEdt(() -> new SessionManagementDialog(project, added.getId()).showAndGet());
        assertEquals(List.of("Default session"), sessions.findAll().stream().filter(s -> s.getDataSourceUniqueId().equals(ds.getUniqueId()))
                .map(DatabaseSession::getName).toList());
    }
}
