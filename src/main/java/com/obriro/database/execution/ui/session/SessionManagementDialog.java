/*
 * A modal dialog that lists the sessions the manager returns on the left and edits the selected
 * one on the right, staging every edit in SessionDto objects until Apply or OK saves them. Saving
 * walks the list model in order and either creates new sessions or reconfigures stored ones
 * through the session manager inside a blocking progress task, then copies the stored state back
 * into each DTO. The dialog also serves as the connect and disconnect target for toolbar and popup
 * actions by publishing itself through the data context. It listens to session events to show a
 * status line and to clear busy flags. The manager's notifier is switched off while the dialog is
 * open and switched back on by a successful OK or by Cancel.
 */
package com.obriro.database.execution.ui.session;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.SessionConnectOperations;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionConfig;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.ui.components.JMultiline;
import com.obriro.database.util.ActionUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionManagementDialog extends DialogWrapper
        implements DatabaseSessionListener, UiDataProvider, SessionConnectOperations, DatabaseSessionManager.Listener {
    private static final Logger LOG = Logger.getInstance(SessionManagementDialog.class);

    private final DatabaseSessionManager sessionManager;
    private final Project project;
    private final JBSplitter splitter;
    private final JBList<SessionDto> sessionList;
    private final SessionInfoPanel sessionInfoPanel;
    private final JPanel addPanel;
    private final JPanel infoPanel;
    /**
     * Data source id given to sessions created by addNewSession; null when the dialog was opened
     * without a session or data source.
     */
    private final String targetDsId;
    @NotNull
    private final Map<String, String> dsIdByName;
    private DialogWrapperAction applyAction;
    /**
     * Session most recently created by a save; each later creation in any save overwrites it.
     */
    private DatabaseSession lastCreatedSession;

    /**
     * True only while saveAll runs, so onSessionExecutionFinished ignores events caused by the
     * dialog's own saves; volatile because that callback reads it before posting its work to the
     * UI thread.
     */
    private volatile boolean internalExecute;

    /**
     * Set when the save task throws; doOKAction reads it right after saveAll to keep the dialog
     * open.
     */
    private boolean saveFailed;

    /**
     * Order matters here: init() calls createCenterPanel and createActions, so the list model and
     * applyAction exist only after it, and the preselection and addNewSession below must come
     * after init().
     */
    private SessionManagementDialog(@NotNull Project project,
                            @Nullable String targetDsId, @Nullable String selectedSessionId, boolean forceNew) {
        super(project);
        this.sessionManager = DatabaseSessionManager.getInstance(project);
        this.project = project;
        this.splitter = new JBSplitter(false, 0.3F);
        this.sessionInfoPanel = new SessionInfoPanel(this);
        this.sessionList = new JBList<>();
        this.sessionList.setMinimumSize(new Dimension(120, 0));
        this.addPanel = new JPanel(new BorderLayout());
        this.infoPanel = new JPanel(new BorderLayout());
        this.infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        this.targetDsId = targetDsId;
        this.dsIdByName = DataSourceManager.getDataSources(project, ConnectableDataSource.class)
                .stream().collect(Collectors.toMap(DasDataSource::getUniqueId, RawDataSource::getDisplayName));
        // The subscription is bound to the dialog's disposable, so it ends when the dialog is
        // disposed.
        this.project.getMessageBus().connect(getDisposable()).subscribe(DatabaseSessionManager.TOPIC, this);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer division happens first: a 1920x1080 screen gives 1920/5*3 = 1152 wide and
        // 1080-300 = 780 high.
        setSize(screenSize.width / 5 * 3, screenSize.height - 300);
        setTitle("Session Management");
        setModal(true);
        init();
        getContentPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 9, 9));
        // Matches against the model filled during init(); if no entry has that id, nothing is
        // selected and the right side keeps the placeholder.
        if (selectedSessionId != null) {
            for (int i = 0; i < sessionList.getModel().getSize(); i++) {
                SessionDto sessionDto = sessionList.getModel().getElementAt(i);
                if (sessionDto.getId().equals(selectedSessionId)) {
                    sessionList.setSelectedIndex(i);
                    break;
                }
            }
        }
        if (forceNew) {
            addNewSession();
        }
        // Re-enabled in doCancelAction, and in doOKAction only once a save succeeds.
        sessionManager.setNotifierEnabled(false);
    }

    public SessionManagementDialog(@NotNull Project project, @NotNull DatabaseSession session, boolean forceNew) {
        this(project, session.getDataSourceUniqueId(), null, forceNew);
    }

    public SessionManagementDialog(@NotNull Project project, @NotNull ConnectableDataSource dataSource, boolean forceNew) {
        this(project, dataSource.getUniqueId(), null, forceNew);
    }

    public SessionManagementDialog(@NotNull Project project, String selectedSessionId) {
        this(project, null, selectedSessionId, false);
    }

    public SessionManagementDialog(@NotNull Project project, boolean forceNew) {
        this(project, null, null, forceNew);
    }

    @Nullable
    @Override
    protected String getDimensionServiceKey() {
        // Key under which DialogWrapper remembers the dialog's size and position; changing it
        // discards the remembered bounds.
        return "#Databsase.SessionManagementDialog";
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setMinimumSize(new Dimension(120, 0));
        leftPanel.add(createToolbar(this), BorderLayout.NORTH);
        leftPanel.add(createSessionList(), BorderLayout.CENTER);
        leftPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, JBColor.border()));

        addPanel.add(new JLabel("Add new session or select existing one for edit", SwingConstants.CENTER), BorderLayout.CENTER);
        splitter.setFirstComponent(leftPanel);
        splitter.setSecondComponent(addPanel);
        splitter.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border()));
        initListeners();

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(splitter, BorderLayout.CENTER);
        centerPanel.add(infoPanel, BorderLayout.SOUTH);
        return centerPanel;
    }

    private Component createSessionList() {
        DefaultListModel<SessionDto> listModel = new DefaultListModel<>();
        // Each DTO records the data source display name and the busy state as they are when the
        // dialog opens; busy is later cleared only by onSessionExecutionFinished.
        List<SessionDto> list = sessionManager.findAll().stream()
                .sorted(DatabaseSession.nameAndDataSourceComparator(
                        DataSourceManager.getDataSourcesMap(project, ConnectableDataSource.class)::get))
                .map(s -> new SessionDto(s, dsIdByName.get(s.getDataSourceUniqueId()), sessionManager.isBusy(s)))
                .toList();
        listModel.addAll(list);
        sessionList.setModel(listModel);
        sessionList.setCellRenderer(new SessionListCellRenderer());
        sessionList.setMinimumSize(new Dimension(120, 0));
        sessionList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sessionList.addListSelectionListener(e -> {
            SessionDto selectedValue = sessionList.getSelectedValue();
            // A cleared selection leaves the last session shown; removeSession switches back to
            // the placeholder itself.
            if (selectedValue == null) {
                return;
            }
            sessionInfoPanel.setSession(selectedValue);
            splitter.setSecondComponent(sessionInfoPanel);
        });
        JBScrollPane scrollPane = new JBScrollPane(sessionList);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    private void initListeners() {
        sessionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Button 3 is MouseEvent.BUTTON3; the row under the pointer is selected first so
                // the popup's actions work on it.
                if (e.getButton() == 3) {
                    sessionList.setSelectedIndex(sessionList.locationToIndex(e.getPoint()));
                    ActionPopupMenu actionPopupMenu =
                            ActionUtil.createActionPopupMenu(getContentPanel(), "",
                                    new SessionControlsActions(SessionManagementDialog.this, true));
                    actionPopupMenu.getComponent().show(sessionList, e.getX(), e.getY());
                }
            }
        });
    }

    private Component createToolbar(SessionManagementDialog dialog) {
        // A random place name gives each toolbar a distinct id; targeting the content panel lets
        // its actions take their data context from the dialog's components.
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(
                UUID.randomUUID().toString(),
                new SessionControlsActions(dialog, false),
                true);
        toolbar.setTargetComponent(dialog.getContentPanel());
        JComponent toolbarComponent = toolbar.getComponent();
        toolbarComponent.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border()));
        return toolbarComponent;
    }

    /**
     * Appends an unsaved DTO for targetDsId and selects it; uses applyAction, so it must only be
     * called after init().
     */
    public void addNewSession() {
        ((DefaultListModel<SessionDto>) sessionList.getModel()).addElement(new SessionDto(targetDsId, dsIdByName.get(targetDsId)));
        sessionList.setSelectedIndex(sessionList.getModel().getSize() - 1);
        splitter.setSecondComponent(sessionInfoPanel);
        sessionInfoPanel.focusOnName();
        applyAction.setEnabled(true);
    }

    /**
     * Deletes the stored session at once rather than on Apply; when the manager finds no stored
     * session for the entry, only the list entry is dropped. Apply stays enabled only if some
     * remaining entry still has unsaved changes.
     */
    public void removeSession() {
        SessionDto selectedSession = sessionList.getSelectedValue();
        int selectedIndex = sessionList.getSelectedIndex();
        if (selectedIndex >= 0) {
            ((DefaultListModel<SessionDto>) sessionList.getModel()).remove(selectedIndex);
            splitter.setSecondComponent(addPanel);
            DatabaseSession session = sessionManager.findSession(selectedSession.getId());
            if (session != null) {
                sessionManager.deleteSession(session);
            }
            for (int i = 0; i < sessionList.getModel().getSize(); i++) {
                SessionDto sessionDto = sessionList.getModel().getElementAt(i);
                if (sessionDto.hasChanges()) {
                    applyAction.setEnabled(true);
                    return;
                }
            }
            applyAction.setEnabled(false);
        }
    }

    @Override
    protected Action @NotNull [] createActions() {
        Action[] actions = super.createActions();
        Action[] newActions = new Action[actions.length + 1];
        System.arraycopy(actions, 0, newActions, 0, actions.length);
        initApplyAction();
        newActions[actions.length] = applyAction;
        return newActions;
    }

    private void initApplyAction() {
        applyAction = new DialogWrapperAction("Apply") {
            @Override
            protected void doAction(ActionEvent actionEvent) {
                clearInfo();
                List<ValidationInfo> infoList = doValidateAll();
                if (!infoList.isEmpty()) {
                    sessionList.setEnabled(false);
                    ValidationInfo info = infoList.getFirst();
                    if (
                            info.component != null && info.component.isVisible()) {
                        IdeFocusManager.getInstance(null).requestFocus(info.component, true);
                    }
                    updateErrorInfo(infoList);
                    // Makes DialogWrapper re-run validation as the user edits, and doValidate
                    // unlocks the list once every row passes.
                    startTrackingValidation();
                    for (ValidationInfo t : infoList) {
                        if (!t.okEnabled) {
                            return;
                        }
                    }
                }
                saveAll();
            }
        };
        applyAction.setEnabled(false);
    }

    @Override
    @Nullable
    protected ValidationInfo doValidate() {
        for (int i = 0; i < sessionList.getModel().getSize(); i++) {
            SessionDto sessionDto = sessionList.getModel().getElementAt(i);
            if (sessionDto.getName() == null || sessionDto.getName().isEmpty()) {
                sessionList.setSelectedIndex(i);
                return new ValidationInfo("Session name is required", sessionInfoPanel.getSessionNameTextField());
            }
            if (sessionDto.getDsUniqueId() == null) {
                sessionList.setSelectedIndex(i);
                return new ValidationInfo("Data source is required", sessionInfoPanel.getDataSourceComboBox());
            }
        }
        sessionList.setEnabled(true);
        return super.doValidate();
    }

    @Override
    protected void doOKAction() {
        // Closes the dialog only when the save threw nothing; otherwise the error dialog has been
        // shown and the edits stay open.
        saveAll();
        if (saveFailed) {
            return;
        }
        sessionManager.setNotifierEnabled(true);
        super.doOKAction();
    }

    @Override
    public void doCancelAction() {
        sessionManager.setNotifierEnabled(true);
        super.doCancelAction();
    }

    private void saveAll() {
        saveFailed = false;
        internalExecute = true;
        try {
            // Runs the loop under a cancellable modal progress indicator and blocks the caller
            // until it ends; any exception thrown inside comes back out of this call.
            ProgressManager.getInstance().runProcessWithProgressSynchronously((ThrowableComputable<Void, Exception>) () -> {
                ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                for (int i = 0; i < sessionList.getModel().getSize(); i++) {
                    // Cancelling stops between sessions; sessions saved before that point stay
                    // saved.
                    indicator.checkCanceled();
                    SessionDto sessionDto = sessionList.getModel().getElementAt(i);
                    if (sessionDto.hasChanges()) {
                        indicator.setText("Save session with name " + sessionDto.getName());
                        if (sessionDto.isNew()) {
                            Future<DatabaseSession> createFuture = sessionManager.createSession(
                                    sessionDto.getDsUniqueId(),
                                    sessionDto.getName(),
                                    sessionDto.isAutoConnect(),
                                    sessionDto.toSessionConfig());
                            try {
                                // Blocks until the session exists, then overwrites the DTO with
                                // the stored state so it no longer counts as new. An
                                // IllegalStateException is logged and the loop continues, while
                                // other failures from get() end the whole save through the outer
                                // catch.
                                DatabaseSession databaseSession = createFuture.get();
                                SessionDto newSessionDto = new SessionDto(databaseSession, dsIdByName.get(databaseSession.getDataSourceUniqueId()));
                                sessionDto.copyDataFrom(newSessionDto);
                                lastCreatedSession = databaseSession;
                            } catch (IllegalStateException exception) {
                                LOG.error(exception);
                            }
                        } else {
                            DatabaseSessionConfig config = sessionDto.toSessionConfig();
                            DatabaseSession session = sessionManager.findSession(sessionDto.getId());
                            if (session != null) {
                                // Name and auto-connect are applied before the configuration, so
                                // they stay changed even if configureSession fails.
                                sessionManager.setSessionName(session, sessionDto.getName());
                                sessionManager.setAutoConnect(session, sessionDto.isAutoConnect());
                                Future<DatabaseSession> configFuture = sessionManager.configureSession(session, config);
                                configFuture.get();
                                SessionDto configureSession = new SessionDto(session, dsIdByName.get(session.getDataSourceUniqueId()));
                                sessionDto.copyDataFrom(configureSession);
                            }
                        }
                    }
                    // Refreshes the right panel when the row being saved is the selected one, so
                    // it shows the stored values.
                    if (sessionList.getSelectedIndex() == i) {
                        sessionInfoPanel.setSession(sessionDto);
                    }
                }
                return null;
            }, "Saving", true, project);
        } catch (ProcessCanceledException processCanceledException) {
            // Rethrown so that cancellation neither sets saveFailed nor shows an error dialog.
            throw processCanceledException;
        } catch (Exception e) {
            saveFailed = true;
            DialogUtil.showErrorDialog(project, "Error on Save", e.getMessage());
        } finally {
            // Reset in finally so later execution events are handled again, whether the save
            // succeeded, failed or was cancelled.
            internalExecute = false;
        }
        applyAction.setEnabled(false);
        // Repaints the list so the renderer picks up saved names and state.
        sessionList.updateUI();
    }

    public Project getProject() {
        return project;
    }

    /**
     * Enables Apply and repaints the list so an edited name or value shows at once.
     */
    public void onSessionChanged() {
        applyAction.setEnabled(true);
        sessionList.updateUI();
    }

    @Nullable
    public SessionDto getSelectedSession() {
        return sessionList.getSelectedValue();
    }

    @Override
    public void acquireConnection() {
        SessionDto selectedSession = sessionList.getSelectedValue();
        if (selectedSession == null) {
            return;
        }
        DatabaseSession session = sessionManager.findSession(selectedSession.getId());
        if (session == null) {
            return;
        }
        session.addSessionListener(this);
        Future<Void> connectFuture = sessionManager.connect(session);
        try {
            ProgressManager.getInstance().runProcessWithProgressSynchronously((ThrowableComputable<Void, Exception>) () -> {
                connectFuture.get();
                selectedSession.setConnected(true);
                return null;
            }, "Connecting", false, project);
        } catch (Exception e) {
            LOG.warn("Can not connect", e);
        } finally {
            session.removeSessionListener(this);
        }
    }

    @Override
    public void releaseConnection() {
        SessionDto selectedSession = sessionList.getSelectedValue();
        if (selectedSession == null) {
            return;
        }
        DatabaseSession session = sessionManager.findSession(selectedSession.getId());
        if (session == null) {
            return;
        }
        session.addSessionListener(this);
        Future<Void> connectFuture = sessionManager.disconnect(session);
        try {
            ProgressManager.getInstance().runProcessWithProgressSynchronously((ThrowableComputable<Void, Exception>) () -> {
                connectFuture.get();
                selectedSession.setConnected(false);
                return null;
            }, "Disconnecting", false, project);
        } catch (Exception e) {
            LOG.warn("Can not disconnect", e);
        } finally {
            session.removeSessionListener(this);
        }

    }

    @Override
    public boolean isConnected() {
        SessionDto selectedSession = getSelectedSession();
        return selectedSession != null && selectedSession.isConnected();
    }

    @Override
    public boolean canConnect() {
        SessionDto selectedSession = getSelectedSession();
        return selectedSession != null && !selectedSession.isNew();
    }


    /**
     * The copy receives the manager's next free name for the same data source and the original
     * name, is appended, selected and left unsaved until Apply.
     */
    public void copySession() {
        SessionDto selectedSession = sessionList.getSelectedValue();
        if (selectedSession == null) {
            return;
        }
        SessionDto copy = new SessionDto(selectedSession);
        String nextName = DatabaseSessionManager.getInstance(project).getNextName(copy.getDsUniqueId(), copy.getName());
        copy.setName(nextName);
        ((DefaultListModel<SessionDto>) sessionList.getModel()).addElement(copy);
        sessionList.setSelectedIndex(sessionList.getModel().getSize() - 1);
        applyAction.setEnabled(true);
    }

    public DatabaseSession getLastCreatedSession() {
        return lastCreatedSession;
    }

    /**
     * Empties the status area; the change becomes visible at the next layout, for example when
     * fillInfoPanel runs.
     */
    public void clearInfo() {
        infoPanel.removeAll();
    }

    @Override
    public void onSessionConnected(@NotNull DatabaseSession session) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        if (dataSource == null) return;
        String text = String.format("Session '%s' successfully connected to '%s' data source", session.getName(), dataSource.getDisplayName());
        fillInfoPanel(AllIcons.General.Information, text);
    }

    @Override
    public void onSessionDisconnected(@NotNull DatabaseSession session) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        if (dataSource == null) return;
        String text = String.format("Session '%s' successfully disconnected from '%s' data source", session.getName(), dataSource.getDisplayName());
        fillInfoPanel(AllIcons.General.Information, text);
    }

    @Override
    public void onSessionConnectionFailed(@NotNull DatabaseSession session, @NotNull Throwable exception) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        if (dataSource == null) return;
        String text = String.format("Session '%s' could not connect to '%s' data source : %s", session.getName(), dataSource.getDisplayName(), exception.getMessage());

        fillInfoPanel(AllIcons.General.Error, text);
    }

    @Override
    public void onSessionExecutionFinished(@NotNull DatabaseSession session) {
        if (internalExecute) {
            return;
        }
        ApplicationManager.getApplication().invokeLater(() -> {
            for (int i = 0; i < sessionList.getModel().getSize(); i++) {
                SessionDto elementAt = sessionList.getModel().getElementAt(i);
                if (elementAt.getId().equals(session.getId())) {
                    elementAt.setBusy(false);
                    if (sessionList.getSelectedIndex() == i) {
                        sessionInfoPanel.setSession(elementAt);
                    }
                    sessionList.updateUI();
                }
            }
        }, ModalityState.any());
    }

    /**
     * Replaces any previous message with one icon and text line, then lays out the content panel
     * again so the new line appears.
     */
    private void fillInfoPanel(@NotNull Icon icon, @NotNull String text) {
        infoPanel.removeAll();
        JLabel label = new JLabel(icon, SwingConstants.LEFT);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        infoPanel.add(label, BorderLayout.WEST);
        infoPanel.add(new JMultiline(text), BorderLayout.CENTER);
        getContentPanel().updateUI();
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        dataSink.set(ExecutionKeys.SESSION_CONNECT_OPERATIONS, this);
    }
}
