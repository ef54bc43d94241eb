/*
 * Offers a toolbar action that downloads every list artifact which is a RemoteArtifact not yet
 * present locally, plus a static routine that does the download and that other panel code can call
 * directly. The action scans the shared JBList model both when enabling itself and when run, then
 * hands the remote subset to downloadArtifacts. That routine needs a default repository and usable
 * credentials. It downloads each artifact inside a cancellable modal progress task and collects
 * per-artifact IO errors into one warning. On a completed run it makes the DriverLibraryPanel
 * recompute driver class names and repaint its list.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.file.ArtifactFilesService;
import com.obriro.database.toolWindow.repos.RepositoryManager;
import com.obriro.database.toolWindow.repos.util.RepositoryAuthUtil;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class DownloadArtifactsAction extends AnAction {
  private static final Logger log = Logger.getInstance(DownloadArtifactsAction.class);
  /**
   * Both fields are set once by the constructor; the list model is read fresh on every update and
   * click, so it reflects whatever artifacts the panel currently shows.
   */
  private JBList<Artifact> list;
  private DriverLibraryPanel driverLibraryPanel;


  DownloadArtifactsAction(JBList<Artifact> list, DriverLibraryPanel driverLibraryPanel) {
    super(
      DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.download.all"),
      DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.download.all"),
      AllIcons.Actions.Download
    );
    this.list = list;
    this.driverLibraryPanel = driverLibraryPanel;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Only remote artifacts missing on disk are collected, so an empty list reaches
    // downloadArtifacts when nothing is pending.
    var remoteArtifacts = new ArrayList<Artifact>();
    var model = list.getModel();

    var artifactsNumber = model.getSize();

    for (var i = 0; i < artifactsNumber; i++) {
      var artifact = model.getElementAt(i);
      if (artifact instanceof RemoteArtifact remoteArtifact && !artifact.existsLocally()) {
        remoteArtifacts.add(remoteArtifact);
      }
    }

    downloadArtifacts(remoteArtifacts, driverLibraryPanel, e.getProject());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    var needDownload = false;
    var model = list.getModel();

    var artifactsNumber = model.getSize();

    // Stops at the first pending remote artifact; the action is enabled only if at least one
    // exists, so an empty model disables it.
    for (var i = 0; i < artifactsNumber && !needDownload; i++) {
      var artifact = model.getElementAt(i);
      if (artifact instanceof RemoteArtifact && !artifact.existsLocally()) {
        needDownload = true;
      }
    }

    e.getPresentation().setEnabled(needDownload);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update is invoked on a background thread, so the model scan above runs there rather than on
    // the event dispatch thread.
    return ActionUpdateThread.BGT;
  }


  /**
   * Returns false only when there is no default repository or the credential check reports
   * dismissal; otherwise it returns true, including after failed or cancelled downloads, so
   * callers see the outcome through the warning dialog and the panel refresh.
   */
  public static boolean downloadArtifacts(List<Artifact> remoteArtifacts,
                                          DriverLibraryPanel driverLibraryPanel,
                                          Project project) {
    var defaultRepository = RepositoryManager.getInstance().getDefaultRepository();
    // Without a default repository nothing is attempted; the repository settings are highlighted
    // so the user sees where to configure one.
    if (defaultRepository == null) {
      driverLibraryPanel.getRepositorySettingsPanel().highlightRepositories();
      return false;
    }

    var authInfo = RepositoryAuthUtil.adjustAuthInfo(defaultRepository);
    var missedAuthInfo = AuthInfoUtil.authInfoDismissed(authInfo);
    if (missedAuthInfo) {
      return false;
    }

    // The progress task runs in a lambda, so the joined error text is passed out through this
    // holder and read after the task ends; it stays null when every download succeeded.
    var errorRef = new AtomicReference<String>();

    var success = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
      var indicator = ProgressManager.getInstance().getProgressIndicator();
      // The fraction is set before each download from the loop index: with 4 artifacts the third
      // one (i = 2) shows 0.5, and the bar never reaches 1.0 inside the loop.
      indicator.setIndeterminate(false);

      List<String> exceptions = new ArrayList<>();
      for (var i = 0; i < remoteArtifacts.size(); i++) {
        var artifact = remoteArtifacts.get(i);
        // Throws when the user cancels, leaving the lambda before errorRef is set, so a cancelled
        // run shows no warning even if earlier downloads failed.
        indicator.checkCanceled();
        indicator.setText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifacts.downloading.artifact") + " " + artifact.getDisplayName());
        indicator.setFraction((double) i / remoteArtifacts.size());
        try {
          artifact.download(authInfo.getConnectionUser(), authInfo.getConnectionPassword());
          ArtifactFilesService.getInstance().markExisting(artifact);
        } catch (IOException ex) {
          exceptions.add(ex.getLocalizedMessage());
        }
      }

      if (!exceptions.isEmpty()) {
        errorRef.set(String.join(", ", exceptions));
      }

    }, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifacts.downloading"), true, project);

    // Messages are joined with ", ", so failures "a" and "b" appear as "a, b" inside the formatted
    // error text.
    if (errorRef.get() != null) {
      var errors = errorRef.get();
      Messages.showWarningDialog(
        project,
        // TODO: parametrize
        String.format(
          DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifacts.download.status.error"),
          errors
        ),
        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifacts.download.status")
      );
    }
    // success is false when the user cancelled, so the panel is refreshed only after a run that
    // reached the end, even one with errors.
    if (success) {
      driverLibraryPanel.recalculateDriverClassNames();
      driverLibraryPanel.repaintArtifactList();
    }
    return true;
  }
}
