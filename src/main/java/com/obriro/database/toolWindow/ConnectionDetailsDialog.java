/*
 * Shows a modal dialog for editing one database data source, with a button that tests the
 * connection in the background. The dialog has a main tab holding the name, the global flag and
 * the connection and authentication panels, followed by the tabs the data source's configurator
 * supplies. The constructor obtains the configurator first. init() then builds the tabs through
 * createCenterPanel, which also creates the test button and its spinner. OK and Apply share
 * OkApplyAction, which validates, writes the edits into the data source, and then either closes
 * the dialog or only applies. Callers read which aspects changed through getEditResults, and
 * whether edits were applied before a cancel through isAppliedAndCancelled.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.AdvancedSettings;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.datasource.ExecutionSettings;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.panels.AuthInfoPanel;
import com.obriro.database.toolWindow.panels.ConnectionPanel;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;
import com.obriro.database.toolWindow.test.ConnectionTester;
import com.obriro.database.toolWindow.test.TestInfoHelper;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.CommonBundle;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.JBColor;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.FormBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionDetailsDialog extends DialogWrapper {
  private static final Logger log = Logger.getInstance(ConnectionDetailsDialog.class);
  private final Project project;
  private final GigaDataSource dataSource;
  private final JBTabbedPane tabbedPane;
  private final JBTextField connectionName;
  private final JBCheckBox global;
  private final AuthInfoPanel authPanel;
  private final ConnectionPanel connectionPanel;
  /**
   * Snapshots taken in the constructor before any editing; getEditResults compares the current
   * name and global flag against them.
   */
  private final String originalName;
  private final boolean originalGlobal;
  /**
   * Tab selected when the center panel is built, so it must be a valid position in the tab pane:
   * the main tab is 0 and configurator tabs follow it.
   */
  private final int tabIndex;
  /**
   * Both positions are resolved in createCenterPanel after every tab exists. The test uses them to
   * jump to the main tab when the URL or credentials are missing, and to the script tab on a
   * script error.
   */
  private int mainTabIndex;
  private int scriptTabIndex;
  /**
   * Set by any successful OK or Apply and never cleared, so it stays true after a later cancel.
   */
  private boolean isApplied = false;

  /**
   * Reused as the width of the test result balloon.
   */
  private final int dialogWidth;
  private JButton testButton;
  private AsyncProcessIcon progressIcon;

  private final DataSourceDialogConfigurator<?, GigaDataSource<? extends AdvancedSettings, ? extends ExecutionSettings, ? extends IntrospectionSettings, ?, ? extends ConnectableDataSource.ConnectionHolder>> dataSourceDialogConfigurator;

  public ConnectionDetailsDialog(Project project, GigaDataSource dataSource, int tabIndex) {
    super(true);
    this.project = project;
    this.dataSource = dataSource;
    this.tabIndex = tabIndex;
    // Obtained before any panel field is read, since the connection and auth panels and every
    // extra tab come from this configurator.
    dataSourceDialogConfigurator = dataSource.getSettingsDialogConfigurator(this, project);

    setTitle(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.edit.dialog"));
    global = new JBCheckBox(null);
    global.setSelected(dataSource.isGlobal());
    // Work is deferred with invokeLater so the confirmation opens after the checkbox event
    // completes. Only unchecking asks; any answer but Yes re-checks the box, which fires a
    // SELECTED event that prompts nothing.
    global.addItemListener(e -> ApplicationManager.getApplication().invokeLater(() -> {
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        String warningMessage = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.global.datasource.warning.confirmation");
        boolean confirmed = Messages.showYesNoDialog(
            project,
            warningMessage,
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.warning.confirmation"),
            Messages.getQuestionIcon()
        ) == Messages.YES;
        if (!confirmed) global.setSelected(true);
      }
    }));

    originalName = dataSource.getName();
    originalGlobal = dataSource.isGlobal();
    connectionName = new JBTextField(dataSource.getName());
    connectionPanel = dataSourceDialogConfigurator.getConnectionPanel();
    authPanel = dataSourceDialogConfigurator.getAuthPanel();
    setModal(true);
    tabbedPane = new JBTabbedPane();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Integer division comes first. On a 1920-pixel screen 1920 / 5 = 384, and times 2 gives 768.
    // On 1366 pixels the result is 546, slightly under the exact two fifths.
    dialogWidth = screenSize.width / 5 * 2;
    // Only the width changes; the height stays whatever the dialog currently reports.
    setSize(dialogWidth, (int) getSize().getHeight());
    // Must run last, because init() calls createCenterPanel, which reads the panels, the tab pane
    // and the configurator assigned above.
    init();
  }

  /**
   * Hand-off between the background check and onSuccess. A null or empty text means the connection
   * succeeded, and any other text is the error to show. cancelRequested is raised by a second
   * click on the button and cleared by restoreInitState.
   */
  final AtomicReference<String> resultTextRef = new AtomicReference<>();
  AtomicBoolean cancelRequested = new AtomicBoolean(false);

  /**
   * The button's caption doubles as its state. A click while it reads the cancel text only raises
   * the cancel flag, and any other click starts a test.
   */
  public JPanel createTestPanel() {
    String testText = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test");
    String cancelText = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.cancel");
    // Size the button for the longer of both captions so it doesn't resize when toggled
    String longestText = testText.length() > cancelText.length() ? testText : cancelText;
    testButton = new JButton(longestText);
    Dimension buttonDimension = testButton.getPreferredSize();
    testButton.setPreferredSize(buttonDimension);
    testButton.setText(testText);
    progressIcon = new AsyncProcessIcon("TestProgress");
    progressIcon.setVisible(false);

    testButton.addActionListener(e -> {
      if (StringUtils.equals(testButton.getText(), cancelText)) {
        cancelRequested.set(true);
        return;
      }
      testButton.setText(cancelText);
      Point topCenterOfButton = new Point(testButton.getWidth() / 2, 0);
      RelativePoint targetPoint = new RelativePoint(testButton, topCenterOfButton);

      progressIcon.resume();
      progressIcon.setVisible(true);

      // Credentials are taken from the panel as currently typed, so a test reflects unsaved edits;
      // only the password-save strategy comes from the data source.
      ConnectionAuthInfo authInfo = new ConnectionAuthInfo(authPanel.getConnectionAuthentication(),
          authPanel.getConnectionUser(), authPanel.getConnectionPassword(), dataSource.getSavePasswordStrategy());

      // When urlDismissed or authInfoDismissed reports true, no test runs: the dialog switches to
      // the main tab, focuses the empty field and resets the button.
      if (connectionPanel.urlDismissed()) {
        tabbedPane.setSelectedIndex(mainTabIndex);
        connectionPanel.focusOnEmptyField();
        restoreInitState();
      } else if (AuthInfoUtil.authInfoDismissed(authInfo)) {
        tabbedPane.setSelectedIndex(mainTabIndex);
        authPanel.focusOnEmptyField();
        restoreInitState();
      } else {
        DataSourceState dataSourceState = dataSourceDialogConfigurator.prepareTestDataSource();
        // The URL comes from the text field, so an unapplied URL edit is what gets tested.
        dataSourceState.setJdbcUrl(this.getConnectionUrl());
        // Without a driver the test stops here, and the balloon shows the no-driver message.
        if (connectionPanel.getDriver() == null) {
          resultTextRef.set(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.no.driver"));
          TestInfoHelper.showBalloon(resultTextRef.get(), targetPoint, dialogWidth);
          restoreInitState();
        } else {
          DatabaseDriverManager.getInstance().markArtifacts(connectionPanel.getDriver().getId());
          // The platform indicator is empty, so progress shows only in the spinner next to the
          // button; the task's own indicator gets the text and indeterminate mode.
          ProgressIndicator emptyProgressIndicator = new EmptyProgressIndicator();
          Task.Backgroundable task = new Task.Backgroundable(project, "Выполнение операции...", true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
              indicator.setText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.check"));
              indicator.setIndeterminate(true);
              // The check runs on the common pool, which leaves this task thread free to poll for
              // a cancel click.
              CompletableFuture<Boolean> connectionFuture = CompletableFuture.supplyAsync(this::blockingCheckConnection);

              // Poll so that a cancel click can abort the pending connection check
              while (!connectionFuture.isDone()) {
                if (cancelRequested.get()) {
                  // For a CompletableFuture the interrupt flag has no effect, so this task stops
                  // waiting and clears the result. onSuccess then sees the raised flag and only
                  // resets the button.
                  connectionFuture.cancel(true);
                  resultTextRef.set(null);
                  return;
                }
                try {
                  Thread.sleep(50);
                } catch (InterruptedException e) {
                  connectionFuture.cancel(true);
                  Thread.currentThread().interrupt();
                  return;
                }
              }
              try {
                // get only surfaces failures here, because blockingCheckConnection always returns
                // true and writes its outcome to resultTextRef.
                connectionFuture.get();
              } catch (CancellationException | ExecutionException e) {
                log.warn(e);
                // A failure stores the cause's text, or the exception's own when there is no
                // cause. onSuccess then reports that text as a failed connection.
                resultTextRef.set(String.valueOf(e.getCause() != null ? e.getCause() : e));
                restoreInitState();
              } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                restoreInitState();
              }
            }

            // ConnectionTester.test returns the message to show; the boolean only completes the
            // future.
            private boolean blockingCheckConnection() {
              String res = ConnectionTester.test(dataSourceState, authInfo.getConnectionUser(), authInfo.getConnectionPassword(), authInfo.getConnectionAuthentication());
              resultTextRef.set(res);
              return true;
            }

            @Override
            public void onSuccess() {
              // A cancelled test shows no balloon and leaves the data source status untouched.
              if (cancelRequested.get()) {
                restoreInitState();
                return;
              }
              TestInfoHelper.showBalloon(resultTextRef.get(), targetPoint, dialogWidth);
              String result = resultTextRef.get();
              // Example: a null or empty result marks success. A result starting with the
              // script-error message marks failure and also switches to the script tab.
              if (!StringUtils.isEmpty(result)) {
                dataSource.setConnectionStatusFailed();
                if (result.startsWith(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.script.error"))) {
                  tabbedPane.setSelectedIndex(scriptTabIndex);
                }
              } else {
                dataSource.setConnectionStatusSuccess();
              }
              restoreInitState();
            }

            @Override
            public void onCancel() {
              restoreInitState();
            }

            @Override
            public void onThrowable(@NotNull Throwable error) {
              restoreInitState();
            }
          };
          // Returns at once; onSuccess, onCancel and onThrowable are where the button gets reset.
          ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, emptyProgressIndicator);
        }
      }
    });

    JBPanel<JBPanelWithEmptyText> testPanel = new JBPanel<>();
    testPanel.setLayout(new MigLayout("insets 5"));
    testPanel.add(testButton);
    // hidemode 0 keeps the hidden spinner's space reserved, so the button does not shift when the
    // spinner appears.
    testPanel.add(progressIcon, "hidemode 0");
    // A right-aligned FlowLayout with zero gaps pushes the row to the dialog's right edge.
    JPanel rightAlignedPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    rightAlignedPanel.add(testPanel);
    return rightAlignedPanel;
  }

  /**
   * Puts the button back to its idle caption, stops and hides the spinner, and clears the cancel
   * flag so the next click starts a fresh test.
   */
  private void restoreInitState() {
    progressIcon.suspend();
    progressIcon.setVisible(false);
    testButton.setText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test"));
    cancelRequested.set(false);
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return connectionPanel.getUrl();
  }

  @Override
  protected JComponent createCenterPanel() {
    JBLabel connectionSettingLabel = UiUtils.createLabelForSeparator(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.connection.settings"));
    JBLabel authSettingLabel = UiUtils.createLabelForSeparator(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.authentication.settings"));
    JBLabel driverSettingLabel = UiUtils.createLabelForSeparator(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.settings"));

    JBColor inactiveColor = JBColor.namedColor("TextField.inactiveForeground");
    connectionSettingLabel.setForeground(inactiveColor);
    authSettingLabel.setForeground(inactiveColor);
    driverSettingLabel.setForeground(inactiveColor);
    // The main tab stacks the name, the global flag, then the connection and auth panels under
    // grey separator labels. The trailing empty label fills leftover height, so the fields stay at
    // the top.
    JPanel mainPanel = FormBuilder.createFormBuilder()
        .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.name"), connectionName, 1, false)
        .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.global"), global)
        .addLabeledComponent(connectionSettingLabel, new JSeparator(), 10, true)
        .addComponent(connectionPanel)
        .addLabeledComponent(authSettingLabel, new JSeparator(), 10, true)
        .addComponent(authPanel.getAuthInfoPanel())
        .addComponentFillVertically(new JBLabel(""), 0).getPanel();
    tabbedPane.addTab(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.url.datasource"), mainPanel);

    // Configurator tabs follow the main tab in the order getTabs returns them.
    for (DataSourceTabDescriptor tab : dataSourceDialogConfigurator.getTabs()) {
      tabbedPane.addTab(tab.getTitle(), tab.getContent());
    }
    tabbedPane.setSelectedIndex(tabIndex);
    // Positions are looked up rather than assumed; indexOfComponent gives -1 when the advanced
    // panel is not itself a tab.
    mainTabIndex = tabbedPane.indexOfComponent(mainPanel);
    scriptTabIndex = tabbedPane.indexOfComponent(dataSourceDialogConfigurator.getAdvancedPanel().getPanel());
    // The test row is created here, so testButton and progressIcon exist once init() has finished.
    return FormBuilder.createFormBuilder()
        .addComponentFillVertically(tabbedPane, 0)
        .addComponent(createTestPanel())
        .addComponent(new JBLabel(""),0).getPanel();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // Checks run in a fixed order and the first failure wins: empty URL, then malformed URL, then
    // each configurator panel in turn, returning that panel's first problem. A null return means
    // everything passed.
    if (StringUtils.isEmpty(this.getConnectionUrl())) {
      return new ValidationInfo(
          DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.emptyUrl"), connectionPanel.getUrl());
    }
    if (!StringUtils.isEmpty(this.getConnectionUrl()) && !this.connectionPanel.isValidUrl()) {
      return new ValidationInfo(
          DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.malformedUrl"), connectionPanel.getUrl());
    }

    for (ValidatedPanel panel : dataSourceDialogConfigurator.getPanels()) {
      List<ValidationInfo> infos = panel.doValidate();
      if (!infos.isEmpty()) {
        return infos.getFirst();
      }
    }
    return null;
  }

  @Override
  protected Action @NotNull [] createActions() {
    return new Action[]{
        getOKAction(),
        getCancelAction(),
        new OkApplyAction(CommonBundle.getApplyButtonText(), false)};
  }

  /**
   * Lets a caller tell that a closing Cancel came after edits were already written by Apply, so a
   * cancel does not imply nothing changed.
   */
  public boolean isAppliedAndCancelled() {
    return isApplied && this.getExitCode() == DialogWrapper.CANCEL_EXIT_CODE;
  }

  public String getConnectionName() {
    return this.connectionName.getText();
  }

  public String getConnectionUrl() {
    return this.connectionPanel.getUrl().getText();
  }

  /**
   * Writes the name and global flag, then each configurator panel's values, into the data source;
   * both OK and Apply run it after validation.
   */
  public void enrichDataSource() {
    dataSource.setName(this.getConnectionName());
    dataSource.setGlobal(global.isSelected());
    for (ValidatedPanel panel : dataSourceDialogConfigurator.getPanels()) {
      panel.apply();
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    // The dialog is disposed first, then each configurator panel.
    for (ValidatedPanel panel : dataSourceDialogConfigurator.getPanels()) {
      panel.dispose();
    }
  }

  @Override
  protected void createDefaultActions() {
    super.createDefaultActions();
    // Replaces the default OK action so that OK goes through the same validate-then-apply path as
    // Apply, with closing enabled.
    this.myOKAction = new OkApplyAction(CommonBundle.getOkButtonText(), true);
  }

  public DataSourceChangeInfo getEditResults() {
    // The result is a set union of each panel's changes, NAME when the name text differs from the
    // opening name, and MANAGER when the global flag differs from its opening state. Turning
    // global off and back on therefore reports nothing.
    Set<DataSourceChangeInfo.Change> changes = EnumSet.noneOf(DataSourceChangeInfo.Change.class);
    for (ValidatedPanel panel : dataSourceDialogConfigurator.getPanels()) {
      changes.addAll(panel.getChanges());
    }
    if (!StringUtils.equals(originalName, this.getConnectionName())) {
      changes.add(DataSourceChangeInfo.Change.NAME);
    }
    if (originalGlobal != global.isSelected()) {
      changes.add(DataSourceChangeInfo.Change.MANAGER);
    }
    return new DataSourceChangeInfo(changes);
  }

  public void onDbmsTypeChange(@NotNull Dbms dbms) {
    // Forwards the new DBMS to every configurator panel.
    dataSourceDialogConfigurator.getPanels().forEach(panel -> panel.onDbmsTypeChange(dbms));
  }

  /**
   * One action class serves both buttons; closeOnSuccess decides whether a successful run closes
   * the dialog (OK) or only applies (Apply).
   */
  protected class OkApplyAction extends DialogWrapperAction {
    private final boolean closeOnSuccess;

    public OkApplyAction(String name, boolean closeOnSuccess) {
      super(name);
      this.closeOnSuccess = closeOnSuccess;
      if (closeOnSuccess) {
        // Only the closing variant is marked as the dialog's default action and given a Mac
        // ordering value.
        this.putValue("DefaultAction", Boolean.TRUE);
        this.putValue("MacActionOrder", 100);
      }

    }

    protected void doAction(ActionEvent e) {
      // doValidateAll gathers every problem, and the tab holding the first one is brought forward
      // so the user sees where to look.
      List<ValidationInfo> infoList = doValidateAll();
      if (!infoList.isEmpty()) {
        ValidationInfo info = infoList.getFirst();
        // The tab switch is skipped for invisible components and deferred with invokeLater.
        if (info.component != null && info.component.isVisible()) {
          int tabIndex = this.getTabIndex(info.component);
          ApplicationManager.getApplication().invokeLater(() -> ConnectionDetailsDialog.this.tabbedPane.setSelectedIndex(tabIndex));
        }

        updateErrorInfo(infoList);
        startTrackingValidation();
        // Problems whose okEnabled is true act as warnings: they are shown but do not stop the
        // apply. A single blocking problem returns before anything is written.
        for (ValidationInfo validation : infoList) {
          if (!validation.okEnabled) {
            return;
          }
        }
      }

      ConnectionDetailsDialog.this.enrichDataSource();
      // Set before closing or applying, so isAppliedAndCancelled still reports it if the user
      // cancels after an Apply.
      ConnectionDetailsDialog.this.isApplied = true;
      if (this.closeOnSuccess) {
        ConnectionDetailsDialog.this.doOKAction();
      } else {
        // Apply leaves the dialog open after writing the edits.
        ConnectionDetailsDialog.this.applyFields();
      }
    }

    // Finds the tab that contains the given component, falling back to the first tab
    private int getTabIndex(@NotNull Component component) {
      // Only JPanel ancestors are checked, and the nearest one that is itself a tab wins; a
      // component outside every tab yields 0, the main tab.
      for (Container parent = component.getParent(); parent != null; parent = parent.getParent()) {
        if (parent instanceof JPanel) {
          int index = ConnectionDetailsDialog.this.tabbedPane.indexOfComponent(parent);
          if (index >= 0) {
            return index;
          }
        }
      }

      return 0;
    }
  }

  @Override
  public void doCancelAction() {
    super.doCancelAction();
  }
}
