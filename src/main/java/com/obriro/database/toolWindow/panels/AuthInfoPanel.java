/*
 * Swing form for connection credentials: an authentication-mode combo, user and password fields,
 * and a combo for the password-saving strategy. Both combos map their selected index to an enum by
 * ordinal, in both directions. Whenever the mode changes or the form is shown, changeVisibility
 * hides the fields the mode does not need and moves focus to the first empty required field. An
 * empty field is flagged with an error border, and the border is cleared on the next edit.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.util.ui.Borders;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

public class AuthInfoPanel {

    private final JBLabel authLabel = new JBLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.authentication"));
    private final JBLabel userLabel = new JBLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.user"));
    private final JBLabel passwordLabel = new JBLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.password"));
    private final JBLabel savePasswordLabel = new JBLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.savePassword"));

    protected ComboBox<String> connectionAuthentication;
    protected ComboBox<String> savePasswordStrategy;
    protected final JTextField connectionUser;
    protected final JPasswordField connectionPassword;
    /**
     * While true, changeVisibility still toggles visibility but leaves keyboard focus where it is.
     */
    protected boolean focusLocked = false;
    private final JPanel authPanel;


    /**
     * The item order must match the ConnectionAuthentication ordinals, because the constructor
     * passes an ordinal as the index and getConnectionAuthentication maps the index back. The
     * listener is attached after setSelectedIndex, so the initial selection does not trigger
     * changeVisibility.
     */
    private void createConnectionAuthentication(int index) {
        this.connectionAuthentication = new ComboBox<>();
        this.connectionAuthentication.setPrototypeDisplayValue(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.connectionAuthentication.user.password"));
        this.connectionAuthentication.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.connectionAuthentication.user.password"));
        this.connectionAuthentication.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.connectionAuthentication.user"));
        this.connectionAuthentication.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.connectionAuthentication.no.auth"));
        this.connectionAuthentication.setSelectedIndex(index);
        this.connectionAuthentication.addActionListener(e -> changeVisibility());
    }

    /**
     * With NO_AUTHENTICATION all three credential rows are hidden; with the middle "user" mode
     * only the user row shows; with USER_AND_PASSWORD all rows show.
     */
    private void changeVisibility() {
        ConnectionAuthentication auth = getConnectionAuthentication();
        boolean user = auth != ConnectionAuthentication.NO_AUTHENTICATION;
        boolean all = auth == ConnectionAuthentication.USER_AND_PASSWORD;

        this.userLabel.setVisible(user);
        this.connectionUser.setVisible(user);
        this.passwordLabel.setVisible(all);
        this.connectionPassword.setVisible(all);
        this.savePasswordLabel.setVisible(all);
        this.savePasswordStrategy.setVisible(all);
        if (!focusLocked) {
          // Focus goes to the user field if it is shown and empty, else to the password field if
          // it is shown and empty, else to the mode combo. For example, in USER_AND_PASSWORD mode
          // with user "sa" and an empty password, the password field gets focus.
          JComponent component = user && StringUtils.isEmpty(getConnectionUser()) ? connectionUser : (all && StringUtils.isEmpty(getConnectionPassword()) ? connectionPassword : connectionAuthentication);
           component.requestFocusInWindow();
        }
    }

    /**
     * Each empty field gets the error border independently of which field receives focus; the
     * document listener restores the normal border on the next edit.
     */
    public void focusOnEmptyField() {
        JComponent focusField = getFocusField();
        if (StringUtils.isEmpty(getConnectionUser())) connectionUser.setBorder(Borders.errorBorder);
        if (StringUtils.isEmpty(getConnectionPassword())) connectionPassword.setBorder(Borders.errorBorder);
        focusField.requestFocusInWindow();
    }

    public JComponent getFocusField() {
        ConnectionAuthentication auth = getConnectionAuthentication();
        final boolean user = auth != ConnectionAuthentication.NO_AUTHENTICATION;
        final boolean all = auth == ConnectionAuthentication.USER_AND_PASSWORD;
        return user && StringUtils.isEmpty(getConnectionUser()) ? connectionUser : (all && StringUtils.isEmpty(getConnectionPassword()) ? connectionPassword : connectionAuthentication);
    }

    /**
     * As with the authentication combo, the item order must follow the SavePasswordStrategy
     * ordinals so the index round-trips.
     */
    private void createSavePasswordStrategyComboBox(int index) {
        this.savePasswordStrategy = new ComboBox<>();
        this.savePasswordStrategy.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.savePassword.never"));
        this.savePasswordStrategy.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.savePassword.tillRestart"));
        this.savePasswordStrategy.addItem(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.savePassword.always"));
        this.savePasswordStrategy.setSelectedIndex(index);
    }

    /**
     * Both combos are built before the text fields and the form so that every component exists
     * when the form layout and changeVisibility use them.
     */
    public AuthInfoPanel(ConnectionAuthInfo info) {
        createConnectionAuthentication(info.getConnectionAuthentication().ordinal());
        createSavePasswordStrategyComboBox(info.getSavePasswordStrategy().ordinal());

        this.connectionUser = new JTextField(info.getConnectionUser());
        // The text field's original border is captured once and later restored on both the user
        // and the password field.
        final Border defaultBorder = this.connectionUser.getBorder();
        DocumentListener dl = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {restoreDefaultBorder(e);}
            public void removeUpdate(DocumentEvent e) {restoreDefaultBorder(e);}
            public void insertUpdate(DocumentEvent e) {restoreDefaultBorder(e);}
            private void restoreDefaultBorder(DocumentEvent e) {
                // The "owner" document property lets one listener serve both fields by finding
                // which field's document fired the event.
                JTextField txt = (JTextField) e.getDocument().getProperty("owner");
                txt.setBorder(defaultBorder);
            }
        };

        this.connectionUser.getDocument().putProperty("owner",this.connectionUser);
        this.connectionUser.getDocument().addDocumentListener(dl);
        this.connectionPassword = new JPasswordField(info.getConnectionPassword());
        this.connectionPassword.getDocument().putProperty("owner",this.connectionPassword);
        this.connectionPassword.getDocument().addDocumentListener(dl);

        authPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(UiUtils.setLabelSize(authLabel), this.connectionAuthentication)
                .addLabeledComponent(UiUtils.setLabelSize(userLabel), this.connectionUser)
                .addLabeledComponent(UiUtils.setLabelSize(passwordLabel), this.connectionPassword)
                .addLabeledComponent(UiUtils.setLabelSize(savePasswordLabel), this.savePasswordStrategy)
                .getPanel();
        // Visibility and focus are recomputed each time the form is added to a displayed
        // hierarchy, not at construction.
        authPanel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                changeVisibility();
            }
            @Override
            public void ancestorRemoved(AncestorEvent event) {

            }
            @Override
            public void ancestorMoved(AncestorEvent event) {

            }
        });
    }

    /**
     * A fresh panel is built from the same components, and authPanel's ancestor listeners are
     * copied onto it so it gets the same show-time refresh. Because a Swing component has only one
     * parent, the components move into the new panel.
     */
    public JPanel getAuthInfoPanel() {
        JPanel panel = getPanelBuilder().getPanel();
        for (AncestorListener listener : authPanel.getAncestorListeners()) {
            panel.addAncestorListener(listener);
        }
        return panel;
    }

    /**
     * Protected so a subclass can append further rows to the same form before getPanel is called.
     */
    protected FormBuilder getPanelBuilder() {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(UiUtils.setLabelSize(authLabel), this.connectionAuthentication)
                .addLabeledComponent(UiUtils.setLabelSize(userLabel), this.connectionUser)
                .addLabeledComponent(UiUtils.setLabelSize(passwordLabel), this.connectionPassword)
                .addLabeledComponent(UiUtils.setLabelSize(savePasswordLabel), this.savePasswordStrategy);
    }

    public String getConnectionUser() {
        return this.connectionUser.getText();
    }

    public String getConnectionPassword() {
        return String.valueOf(this.connectionPassword.getPassword());
    }

    public SavePasswordStrategy getSavePasswordStrategy() {
        // Falls back to NEVER if the combo has not been created yet.
        return savePasswordStrategy != null ? SavePasswordStrategy.get(savePasswordStrategy.getSelectedIndex()) : SavePasswordStrategy.NEVER;
    }

    public ConnectionAuthentication getConnectionAuthentication() {
        // Falls back to USER_AND_PASSWORD if the combo has not been created yet.
        return connectionAuthentication != null ? ConnectionAuthentication.get(connectionAuthentication.getSelectedIndex()) : ConnectionAuthentication.USER_AND_PASSWORD;
    }

}
