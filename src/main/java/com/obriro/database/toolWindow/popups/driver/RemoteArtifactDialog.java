/*
 * A dialog where the user enters the group id, artifact id, classifier and version of a repository
 * artifact, which getArtifact turns into a RemoteArtifact. The version combo box is editable, and
 * versions the user types are added to its list. Clicking the refresh icon starts a background
 * task that asks the artifact downloader for the versions available in the given repository. While
 * that task runs, an animated icon is shown that cancels the lookup when clicked. The task's
 * success, cancel and error callbacks all restore the refresh icon.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.repos.ArtifactDownloaderService;
import com.obriro.database.toolWindow.repos.Repository;
import com.obriro.database.toolWindow.repos.util.RepositoryAuthUtil;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.AnimatedIcon;
import com.intellij.util.ui.FormBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteArtifactDialog extends DialogWrapper {
  private Project project;
  private JPanel panel;
  private JTextField groupId;
  private JTextField artifactId;
  private JTextField classifier;

  private Repository repository;
  private ComboBox<String> versions;
  private JLabel refreshVersionsLabel;
  private JLabel checkVersionsLabel;
  private ProgressIndicator checkVersionsProgressIndicator;

  /**
   * A null artifact gives empty fields for a new entry. Otherwise its coordinates prefill the
   * fields, and its version is added only when non-empty. The project may be null.
   */
  public RemoteArtifactDialog(@Nullable Project project, RemoteArtifact artifact, Repository repository) {
    super(project);
    this.project = project;
    this.repository = repository;
    groupId = new JTextField(artifact != null ? artifact.getGroupId() : null);
    artifactId = new JTextField(artifact != null ? artifact.getArtifactId() : null);
    classifier = new JTextField(artifact != null ? artifact.getClassifier() : null);
    // One listener is shared by the group id and artifact id fields, so any edit to either empties
    // the version list. The classifier has no listener, so editing it keeps the loaded versions.
    DocumentListener documentListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        update();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        update();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        update();
      }

      // versions is assigned only after this listener is attached. That works because the fields
      // get their text when constructed, and no edit event can fire before the assignment.
      private void update() {
        versions.removeAllItems();
      }
    };
    groupId.getDocument().addDocumentListener(documentListener);
    artifactId.getDocument().addDocumentListener(documentListener);
    versions = new ComboBox<>();
    if (artifact != null && StringUtils.isNotEmpty(artifact.getVersion())) {
      versions.addItem(artifact.getVersion());
    }
    // Typed text becomes a list entry through addVersion, either when the editor loses focus or
    // when Enter is pressed.
    versions.setEditable(true);
    Component editor = versions.getEditor().getEditorComponent();
    if (editor instanceof JTextField) {
      JTextField textEditor = (JTextField)editor;
      editor.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          addVersion(textEditor.getText());
        }

        @Override
        public void focusGained(FocusEvent e) {
          // Selecting all on focus makes new typing replace the current version rather than append
          // to it.
          textEditor.selectAll();
        }
      });
      ((JTextField)editor).addActionListener(e -> addVersion(textEditor.getText()));
    }
    refreshVersionsLabel = new JLabel(AllIcons.Actions.Refresh);
    refreshVersionsLabel.setVisible(true);
    refreshVersionsLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only a left click acts. Any running lookup is cancelled first, so the stored indicator
        // always belongs to the newest request.
        if (e.getButton() == MouseEvent.BUTTON1) {
          if (checkVersionsProgressIndicator != null) {
            checkVersionsProgressIndicator.cancel();
          }
          loadVersions();
          // keep the refresh button available when no loading was started
          refreshVersionsLabel.setVisible(!checkVersionsLabel.isVisible());
        }
      }
    });
    checkVersionsLabel = new JLabel(new AnimatedIcon.Default());
    checkVersionsLabel.setToolTipText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.remote.artifact.versions"));
    checkVersionsLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A left click on the animated icon works as a stop button: it cancels the lookup and
        // restores the refresh icon at once, without waiting for onCancel.
        if (e.getButton() == MouseEvent.BUTTON1) {
          if (checkVersionsProgressIndicator != null) {
            checkVersionsProgressIndicator.cancel();
          }
          refreshVersionsLabel.setVisible(true);
          checkVersionsLabel.setVisible(false);
        }
      }
    });
    checkVersionsLabel.setVisible(false);

    setTitle(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.remote.artifact"));

    // Width becomes one fifth of the screen width while the current height is kept; a 1920 pixel
    // wide screen gives 384. init comes last because it builds the center panel from the
    // components created above.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(screenSize.width / 5, (int)getSize().getHeight());

    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    JPanel versionsPanel = new JPanel(new MigLayout("insets 5"));
    // growx and pushx let the combo box take the spare width, while both icons keep their natural
    // size.
    versionsPanel.add(versions, "growx, pushx");
    versionsPanel.add(refreshVersionsLabel);
    versionsPanel.add(checkVersionsLabel);
    panel = FormBuilder.createFormBuilder()
      .addLabeledComponent(new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.groupId")), groupId)
      .addLabeledComponent(new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.artifactId")), artifactId)
      .addLabeledComponent(new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.classifier")), classifier)
      .addLabeledComponent(new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.version")), versionsPanel)
      .getPanel();

    return panel;
  }

  /**
   * Builds a fresh RemoteArtifact from the current field text on each call. A null or blank
   * selected version becomes the literal NO_VERSION.
   */
  public Artifact getArtifact() {
    RemoteArtifact remoteArtifact = new RemoteArtifact();
    remoteArtifact.setGroupId(groupId.getText());
    remoteArtifact.setArtifactId(artifactId.getText());
    remoteArtifact.setClassifier(classifier.getText());
    String version = (String)versions.getSelectedItem();
    remoteArtifact.setVersion(StringUtils.isBlank(version) ? "NO_VERSION" : version);
    return remoteArtifact;
  }

  /**
   * The repository's auth info is resolved first. If AuthInfoUtil reports it as dismissed, the
   * method returns without starting a task, so the animated icon stays hidden.
   */
  private void loadVersions() {
    List<String> availableVersions = new ArrayList<>();
    ConnectionAuthInfo authInfo = RepositoryAuthUtil.adjustAuthInfo(repository);
    boolean missedAuthInfo = AuthInfoUtil.authInfoDismissed(authInfo);
    if (missedAuthInfo) {
      return;
    }
    Task.Backgroundable task = new Task.Backgroundable(project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.remote.artifact.versions")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // This runs on a background thread and fills the shared availableVersions list, which the
        // callbacks read later. The local list shadows the combo box field only inside run.
        List<String> versions = ArtifactDownloaderService.getInstance()
          .getArtifactVersions(repository,
                               groupId.getText(),
                               artifactId.getText(),
                               classifier.getText(),
                               authInfo.getConnectionUser(),
                               authInfo.getConnectionPassword());
        availableVersions.addAll(versions);
      }

      @Override
      public void onSuccess() {
        refreshVersionsLabel.setVisible(true);
        checkVersionsLabel.setVisible(false);
        // An empty result shows a warning but still clears the combo box. For example, a typed 1.0
        // with no versions found leaves the box empty.
        if (availableVersions.isEmpty()) {
          Messages.showWarningDialog(project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.no.versions"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.error"));
        }
        // The previous selection is restored only if the new list contains it. For example, 42.2.5
        // selected before and a result of 42.2.5 and 42.3.1 keeps 42.2.5 selected.
        String prevSelectedItem = (String)versions.getSelectedItem();
        versions.removeAllItems();
        availableVersions.forEach(version -> versions.addItem(version));
        if (availableVersions.contains(prevSelectedItem)) {
          versions.setSelectedItem(prevSelectedItem);
        }
      }

      @Override
      public void onCancel() {
        refreshVersionsLabel.setVisible(true);
        checkVersionsLabel.setVisible(false);
      }

      @Override
      public void onThrowable(@NotNull Throwable error) {
        // The list is filled only after the lookup call returns, so a failure during the lookup
        // leaves it empty and the warning appears.
        if (availableVersions.isEmpty()) {
          Messages.showWarningDialog(project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.no.versions"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.error"));
        }
        refreshVersionsLabel.setVisible(true);
        checkVersionsLabel.setVisible(false);
      }
    };
    // The indicator is stored before the task starts so both click handlers can cancel it. The
    // refresh handler reads the visibility set here to decide whether to hide its own icon.
    checkVersionsProgressIndicator = new BackgroundableProcessIndicator(task);
    checkVersionsLabel.setVisible(true);
    ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, checkVersionsProgressIndicator);
  }

  private void addVersion(String version) {
    // The cast requires the combo box to keep a DefaultComboBoxModel.
    DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)versions.getModel();
    // Null or blank text is ignored. Otherwise the version is added once, by exact string match,
    // and then selected. Only the blank check trims, so " 1.0" and "1.0" count as different
    // entries.
    if (version != null && !version.trim().isEmpty()) {
      boolean exists = false;
      for (int i = 0; i < model.getSize() && !exists; i++) {
        if (version.equals(model.getElementAt(i))) {
          exists = true;
        }
      }
      if (!exists) {
        model.addElement(version);
      }
      versions.setSelectedItem(version);
    }
  }
}
