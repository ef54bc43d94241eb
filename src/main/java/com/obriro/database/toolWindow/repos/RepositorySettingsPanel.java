/*
 * Swing component for choosing, typing in and configuring the repository used for driver
 * downloads. An editable combo box lists RepositoryManager's visible repositories; selecting one
 * makes it the default, and typed text is committed as a repository on focus loss, on Enter, or
 * when the gear button is pressed. The gear action edits authentication for the selected
 * repository and stores the resulting credentials and password-saving strategy.
 * highlightRepositories draws an error outline that the next combo action clears.
 */
package com.obriro.database.toolWindow.repos;

import com.obriro.database.toolWindow.ConnectionDetailsEditor;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.util.NamingUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositorySettingsPanel {

    private final static Logger log = Logger.getInstance(RepositorySettingsPanel.class);

    private Project project;
    private JPanel panel;
    private ComboBox<Repository> repos;

    public RepositorySettingsPanel(@Nullable Project project) {
        this.project = project;
        List<Repository> initialRepos = RepositoryManager.getInstance().getRepositories();
        repos = new ComboBox<>();
        initialRepos.forEach(r -> repos.addItem(r));
        repos.setEditable(true);
        // The initial selection is made before the item listener is attached, so it does not
        // trigger setDefaultRepository.
        repos.setSelectedItem(RepositoryManager.getInstance().getDefaultRepository());
        repos.addItemListener(
                l -> {
                    // While text is being typed in the editable combo the selected item can be a
                    // plain String; only real Repository objects become the default.
                    if (repos.getSelectedItem() instanceof Repository repository) {
                        RepositoryManager.getInstance().setDefaultRepository(repository);
                    }
                }
        );
        // Clears the error outline set by highlightRepositories on the next combo action,
        // repainting only when an outline is actually present.
        repos.addActionListener(e -> {
            if (repos.getClientProperty("JComponent.outline") != null) {
                repos.putClientProperty("JComponent.outline", null);
                repos.repaint();
            }
        });
        final Component editor = repos.getEditor().getEditorComponent();
        if (editor instanceof JTextField textEditor) {
            // Leaving the editor commits its text through addRepo, which ignores blank text and
            // reselects an existing matching entry instead of duplicating it.
            editor.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    addRepo(textEditor.getText());
                }

                @Override
                public void focusGained(FocusEvent e) {
                    textEditor.selectAll();   // start editing when focused
                }
            });
            ((JTextField) editor).addActionListener(e -> addRepo(textEditor.getText()));   // support Enter
        }
        AnAction myAction = new AnAction(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.repository.settings"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.repository.settings"),
                AllIcons.General.Gear
        ) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                final Component editor = repos.getEditor().getEditorComponent();
                if (editor instanceof JTextField textEditor) {
                    addRepo(textEditor.getText());
                }
                if (repos.getSelectedItem() instanceof Repository repository) {
                    // Credentials are looked up by repository id; a non-empty user set on the
                    // repository itself overrides the stored one.
                    String originalUser = adjustUser(repository, DatabaseCredentialManager.getUser(repository.getId()));
                    String originalPassword = DatabaseCredentialManager.getPassword(repository.getId());
                    ConnectionAuthentication repositoryAuth = repository.getAuthentication();
                    SavePasswordStrategy savePasswordStrategy = RepositoryManager.getInstance().getStrategy(repository.getId());
                    ConnectionAuthInfo connectionAuthInfo =
                            new ConnectionAuthInfo(repositoryAuth,
                                    originalUser, originalPassword,
                                    savePasswordStrategy);
                    // The returned info supplies the authentication mode, user, password and
                    // strategy that are stored below.
                    ConnectionAuthInfo adjustedConnectionAuthInfo = ConnectionDetailsEditor.getRepositoryAuthInfo(connectionAuthInfo, repository.getName());
                    // Both the edited and the original user and password are handed to the
                    // credential manager.
                    DatabaseCredentialManager.getInstance().storeAuthData(
                            repository.getId(),
                            adjustedConnectionAuthInfo.getSavePasswordStrategy(),
                            adjustUser(repository, adjustedConnectionAuthInfo.getConnectionUser()),
                            adjustedConnectionAuthInfo.getConnectionPassword(),
                            originalUser,
                            originalPassword
                    );
                    // Preset repositories keep their configured authentication mode; only
                    // user-defined repositories take the edited one.
                    if (!repository.isPreset()) {
                        repository.setAuthentication(adjustedConnectionAuthInfo.getConnectionAuthentication());
                    }
                    RepositoryManager
                            .getInstance()
                            .saveStrategy(repository, adjustedConnectionAuthInfo.getSavePasswordStrategy());
                }
            }
        };

        ActionButton repoSettingsLabel = new ActionButton(myAction,
                myAction.getTemplatePresentation().clone(),
                "",
                ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        panel = new JPanel(new BorderLayout());
        panel.add(repos, BorderLayout.CENTER);
        panel.add(repoSettingsLabel, BorderLayout.EAST);
    }

    /**
     * Null or blank text is ignored. Text equal to an existing item's toString selects that item.
     * Otherwise a new user repository is created with USER_AND_PASSWORD authentication and the
     * USER environment, named by NamingUtil.adjustName from User defined against the current user
     * repository names, added to both the combo model and RepositoryManager, and then selected.
     */
    private void addRepo(String url) {
        DefaultComboBoxModel<Repository> model =
                (DefaultComboBoxModel<Repository>) repos.getModel();
        Repository repo = new Repository();
        if (url != null && !url.trim().isEmpty()) {
            boolean exists = false;
            for (int i = 0; i < model.getSize() && !exists; i++) {
                if (url.equals(model.getElementAt(i).toString())) {
                    repo = model.getElementAt(i);
                    exists = true;
                }
            }
            if (!exists) {
                repo.setUrl(url);
                repo.setName(NamingUtil.adjustName("User defined", RepositoryManager.getInstance().getUserRepositories().stream().map(Repository::getName).toList()));
                repo.setPreset(false);
                repo.setAuthentication(ConnectionAuthentication.USER_AND_PASSWORD);
                repo.setEnvironment(Set.of(UserEnvironmentType.USER));
                model.addElement(repo);
                RepositoryManager.getInstance().addRepository(repo);
            }
            repos.setSelectedItem(repo);
        }
    }

    /**
     * The repository's own non-empty user wins; otherwise the given user is returned, even when it
     * is null.
     */
    private String adjustUser(Repository repository, String user) {
        return !StringUtils.isEmpty(repository.getUser()) ? repository.getUser() : user;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void highlightRepositories() {
        repos.putClientProperty("JComponent.outline", "error");
        repos.repaint();
    }
}
