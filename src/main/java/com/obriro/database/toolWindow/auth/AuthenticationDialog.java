/*
 * Asks for credentials before connecting to a named data source, using an AuthInfoPanel built from
 * existing auth info. It checks the entries against the chosen authentication kind. getAuthInfo
 * then copies the panel's current values into a new ConnectionAuthInfo.
 */
package com.obriro.database.toolWindow.auth;

import com.obriro.database.toolWindow.panels.AuthInfoPanel;
import com.obriro.database.ui.components.JMultiline;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.ui.FormBuilder;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

/**
 * Window for entering username and password when connecting to the database.
 */
public class AuthenticationDialog extends DialogWrapper {

    private final AuthInfoPanel authInfo;
    private final String dataSourceName;
    private boolean showWarning;

    public AuthenticationDialog(ConnectionAuthInfo connectionAuthInfo, String dataSourceName, String title, boolean showWarning) {
        super(true);
        this.dataSourceName = dataSourceName;
        this.showWarning = showWarning;
        setTitle(title);

        // The panel must exist before init(), which builds the content through createCenterPanel.
        authInfo = new AuthInfoPanel(connectionAuthInfo);
        setResizable(false);
        init();
        // Runs after init() so the preferred size includes the content, then adds 60 pixels of
        // height.
        setSize((int) getPreferredSize().getWidth(), (int) (getPreferredSize().getHeight() + 60));
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return authInfo.getFocusField();
    }

    @Override
    protected JComponent createCenterPanel() {

        JTextArea dataSourceNameTextArea = new JMultiline(
                String.format(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.authentication.message"), dataSourceName)
        );
        dataSourceNameTextArea.setBorder(
                BorderFactory.createEmptyBorder(5, 0, 15, 0)
        );

        FormBuilder formBuilder = FormBuilder.createFormBuilder();
        // The message naming the data source appears only when showWarning is set, labeled by a
        // warning icon. Otherwise the form shows just the credential fields.
        if (showWarning) {
            formBuilder.addLabeledComponent(new JLabel(AllIcons.General.Warning), dataSourceNameTextArea);
        }

        return formBuilder
                .addComponent(authInfo.getAuthInfoPanel())
                .addComponentFillVertically(new JLabel(), 0)
                .getPanel();
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {

        // Maps the selected option back through its ordinal. USER_AND_PASSWORD needs both user and
        // password non-empty, USER needs only a user, and NO_AUTHENTICATION always passes. Arrow
        // cases do not fall through.
        switch (ConnectionAuthentication.get(authInfo.getConnectionAuthentication().ordinal())) {
            case USER_AND_PASSWORD -> {
                if (authInfo.getConnectionUser().isEmpty() || authInfo.getConnectionPassword().isEmpty()) {
                    return new ValidationInfo(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.malformedUserOrPassword"));
                }
            }
            case USER -> {
                if (authInfo.getConnectionUser().isEmpty()) {
                    return new ValidationInfo(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.malformedUserOrPassword"));
                }
            }
        }
        return null;
    }

    /**
     * Builds a new object from the panel on each call, so it reflects the fields as they are at
     * that moment.
     */
    public ConnectionAuthInfo getAuthInfo() {
        return new ConnectionAuthInfo(
                authInfo.getConnectionAuthentication(),
                authInfo.getConnectionUser(),
                authInfo.getConnectionPassword(),
                authInfo.getSavePasswordStrategy()
        );
    }

}
