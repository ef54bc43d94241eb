/*
 * Builds the toolbar of the database services view as one action group whose buttons act on the
 * single tree node selected there. Every action reads that node through
 * ServiceViewActionUtils.getTarget, so each action's update and actionPerformed must branch on the
 * same node types: data source, session, linked file or the data source manager root. The update
 * methods decide visibility and wording per node. The handlers then open session dialogs, ask for
 * confirmation, or call the project's DatabaseSessionManager to change sessions and file links.
 * The last action asks the services view to rebuild its tree.
 */
package com.obriro.database.execution.ui.service;

import com.obriro.database.Icons;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.service.nodes.DataSourceManagerNode;
import com.obriro.database.execution.ui.service.nodes.DataSourceNode;
import com.obriro.database.execution.ui.service.nodes.SessionNode;
import com.obriro.database.execution.ui.service.nodes.VirtualFileNode;
import com.obriro.database.execution.ui.session.SessionManagementDialog;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.execution.services.ServiceEventListener;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class DatabaseServiceToolbar extends DefaultActionGroup {
    public DatabaseServiceToolbar() {
        // Opens the session dialog either from a data source or from an existing session; other
        // node types do nothing here, and visibility in update keeps them from reaching it.
        add(new BackgroundAction("Add Session\u2026", "Add session\u2026", AllIcons.General.Add) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) {
                    return;
                }

                // The selected services-view node; null when nothing usable is selected.
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof DataSourceNode dsNode) {
                        ConnectableDataSource ds = dsNode.getValue();

                        // The boolean flag is passed both here and for the session case below, so
                        // both entry points open the dialog in the same mode.
                        new SessionManagementDialog(project, ds, true).show();
                    }

                    if (target instanceof SessionNode sessionNode) {
                        DatabaseSession session = sessionNode.getValue();

                        // Starting from a session node, the dialog receives the session itself
                        // rather than its data source.
                        new SessionManagementDialog(project, session, true).show();
                    }
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof VirtualFileNode || target instanceof DataSourceManagerNode) {
                        e.getPresentation().setVisible(false);
                    }
                }

                // This is the last visibility call in update, so the dialect check below decides
                // what the user sees for every node type.
                e.getPresentation().setVisible(isAddSessionVisible(e));
            }

            // Shows the action only when the dialect of the node's database reports that it can
            // add sessions. Data source nodes give their DBMS directly, while session nodes must
            // look their data source up by unique id.
            private boolean isAddSessionVisible(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);
                Project project = e.getProject();

                if (project == null) return false;

                // A pattern switch with an explicit null case, so a missing selection falls
                // through to false instead of throwing.
                switch (target) {
                     case DataSourceNode dataSourceNode -> {
                         ConnectableDataSource ds = dataSourceNode.getValue();

                         DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(ds.getDbms());

                         return databaseDialect.canAddSession();
                     }
                    case SessionNode sessionNode -> {
                        DatabaseSession session = sessionNode.getValue();

                        // The session stores only the data source's unique id, so the data source
                        // is looked up in the project each time update runs.
                        RawDataSource ds = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());

                        // If the data source is no longer in the project, the action stays hidden
                        // rather than guessing a dialect.
                        if (ds == null) return false;

                        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(ds.getDbms());

                        return databaseDialect.canAddSession();
                    }
                    case null, default -> {
                        // nothing, just false.
                    }
                }

                return false;
            }
        });

        // Removes a whole session or only a file's link to its session, each time only after the
        // user confirms the yes/no dialog.
        add(new BackgroundAction("Remove", "Remove", AllIcons.General.Remove) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) {
                    return;
                }

                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof SessionNode sessionNode) {
                        int result = DialogUtil.showYesNoDialog(e.getProject(), "Remove Session", "Are you sure you want to remove the session?");

                        if (result == DialogWrapper.OK_EXIT_CODE) {
                            DatabaseSessionManager.getInstance(project).deleteSession(sessionNode.getValue());
                        }
                    }

                    if (target instanceof VirtualFileNode vfn) {
                        int result = DialogUtil.showYesNoDialog(e.getProject(), "Unlink File", "Are you sure you want to unlink file with session?");

                        if (result == DialogWrapper.OK_EXIT_CODE) {
                            DatabaseSessionManager manager = DatabaseSessionManager.getInstance(project);

                            // The owning session is found through the manager by file, not from
                            // the tree parent. If no session claims the file, nothing is removed.
                            DatabaseSession session = manager.findSessionByFile(vfn.getValue());

                            if (session != null) {
                                manager.removeFileAssociation(session, vfn.getValue());
                            }
                        }
                    }
                }
            }

            // Update renames and hides the one action per node type: "Remove Session" on
            // non-default sessions, "Unlink File" on files, hidden on data sources and the manager
            // root.
            @Override
            public void update(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof SessionNode sessionNode) {
                        // A session marked as default stays visible in the tree but can't be
                        // removed from this toolbar.
                        boolean defaultSession = sessionNode.getValue().isDefault();

                        e.getPresentation().setVisible(!defaultSession);

                        e.getPresentation().setText("Remove Session");
                    }

                    if (target instanceof DataSourceNode) {
                        e.getPresentation().setVisible(false);
                    }

                    if (target instanceof DataSourceManagerNode) {
                        e.getPresentation().setVisible(false);
                    }

                    if (target instanceof VirtualFileNode) {
                        e.getPresentation().setText("Unlink File");
                    }
                }
            }
        });

        // On a session, opens the management dialog by session id. On a file, opens a dialog to
        // move the file to another session, seeded with the session it sits under.
        add(new BackgroundAction("Edit", "Edit", AllIcons.Actions.Edit) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) {
                    return;
                }

                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof SessionNode sessionNode) {

                        new SessionManagementDialog(project, sessionNode.getValue().getId()).show();
                    }

                    if (target instanceof VirtualFileNode vfn) {
                        // The tree parent gives the current session. If the parent isn't a session
                        // node, the dialog gets null as the current session.
                        AbstractTreeNode<?> parent = vfn.getParent();

                        DatabaseSession currentSession = null;

                        if (parent instanceof SessionNode) {
                            SessionNode sessionNode = (SessionNode) parent;

                            currentSession = sessionNode.getValue();
                        }

                        new ChangeFileAssociationDialog(project, currentSession, vfn.getValue()).show();
                    }
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof SessionNode) {
                        e.getPresentation().setText("Edit Session\u2026");
                    }

                    if (target instanceof DataSourceNode) {
                        e.getPresentation().setVisible(false);
                    }

                    if (target instanceof DataSourceManagerNode) {
                        e.getPresentation().setVisible(false);
                    }

                    if (target instanceof VirtualFileNode) {
                        e.getPresentation().setText("Link with Another Session\u2026");
                    }
                }
            }
        });

        // Lets the user pick several files and links each one to a session, either the selected
        // session or the session above a selected file.
        add(new BackgroundAction("Link File(s)...", "Link file(s)...", null) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();

                if (project == null) {
                    return;
                }

                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null) {
                    if (target instanceof VirtualFileNode || target instanceof SessionNode) {
                        // Arguments in order: files allowed, folders, jars, jars as files and jar
                        // contents not allowed, multiple selection allowed.
                        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, true);

                        VirtualFile[] files = FileChooser.chooseFiles(descriptor, e.getProject(), null);

                        // Cancelling the chooser yields an empty array, which ends the action
                        // without touching any session.
                        if (files.length == 0) return;

                        // A file node links into the session of its parent node
                        AbstractTreeNode<?> parent = target instanceof VirtualFileNode ? ((VirtualFileNode) target).getParent() : target;

                        if (parent == null) return;

                        // The node's value is used as the session, so the node reached here must
                        // be a session node.
                        DatabaseSession session = (DatabaseSession) parent.getValue();

                        if (session == null) return;

                        // Each chosen file is linked separately through the manager, one call per
                        // file.
                        for (VirtualFile file : files) {
                            DatabaseSessionManager.getInstance(project).setFileAssociation(session, file);
                        }
                    }
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setVisible(isLinkFilesVisible(e));
            }

            // Shown only for a selected session whose data source still exists and whose dialect
            // reports that it supports file association. Every other node hides it.
            private boolean isLinkFilesVisible(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);
                Project project = e.getProject();

                if (project == null) return false;
                if (target == null) return false;

                if (target instanceof SessionNode sessionNode) {
                    DatabaseSession session = sessionNode.getValue();

                    RawDataSource ds = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());

                    if (ds == null) return false;

                    DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(ds.getDbms());

                    return databaseDialect.canAssociateWithFile();
                }

                return false;
            }
        });

        // One button that toggles a session's connection; its label and icon follow the session's
        // current state.
        add(new BackgroundAction("Connect", "Connect", AllIcons.Debugger.ThreadStates.Socket) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();

                if (project == null) return;

                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                if (target != null && target instanceof SessionNode) {
                    SessionNode sessionNode = (SessionNode) target;

                    DatabaseSession session = sessionNode.getValue();

                    // Disconnecting needs confirmation first, while connecting starts at once
                    // without a dialog.
                    if (session.isConnected()) {
                        int result = DialogUtil.showDisconnectSessionAlertDialog(e.getProject());

                        if (result == DialogWrapper.OK_EXIT_CODE) {
                            DatabaseSessionManager.getInstance(project).disconnect(session);
                        }
                    } else {
                        DatabaseSessionManager.getInstance(project).connect(session);
                    }
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                var target = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);

                // Unlike the other actions, this update sets visibility in both branches, so the
                // button is shown only for sessions.
                if (target instanceof SessionNode) {
                    SessionNode sessionNode = (SessionNode) target;

                    DatabaseSession session = sessionNode.getValue();

                    e.getPresentation().setVisible(true);

                    // Connected sessions show "Disconnect from Database" and the disconnect icon;
                    // disconnected ones show "Connect to Database" and the connect icon.
                    e.getPresentation().setText(session.isConnected() ? "Disconnect from Database" : "Connect to Database");

                    e.getPresentation().setIcon(session.isConnected() ? Icons.SESSION_DISCONNECT : Icons.SESSION_CONNECT);
                } else {
                    e.getPresentation().setVisible(false);
                }
            }
        });

        // Reuses an action registered elsewhere under this id instead of defining a new one.
        add(ActionManager.getInstance().getAction("ImportToTableAction"));

        // Refresh needs no selection and works the same from any node.
        add(new BackgroundAction("Refresh", "Refresh", AllIcons.Actions.Refresh) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) {
                    return;
                }

                // syncPublisher delivers the event to subscribers right away on the calling
                // thread.
                ServiceEventListener triggerer = project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC);

                // A reset event scoped to DatabaseServiceContributor makes the services view drop
                // and rebuild that contributor's nodes, so every session and file link is read
                // again.
                triggerer.handle(ServiceEventListener.ServiceEvent.createResetEvent(DatabaseServiceContributor.class));
            }
        });
    }
}
