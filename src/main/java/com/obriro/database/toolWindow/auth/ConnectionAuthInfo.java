/*
 * An immutable holder pairing an authentication kind with a user, a password and a password-saving
 * strategy. AuthenticationDialog.getAuthInfo creates one from its panel, and the dialog passes one
 * to AuthInfoPanel's constructor.
 */
package com.obriro.database.toolWindow.auth;

import com.obriro.database.toolWindow.SavePasswordStrategy;

/**
 * Pojo
 * Contains information about authentication for the database.
 */
public class ConnectionAuthInfo {

    private final ConnectionAuthentication connectionAuthentication;
    private final String connectionUser;
    private final String connectionPassword;
    private final SavePasswordStrategy savePasswordStrategy;

    /**
     * Values are stored as given with no null or empty checks, and the dialog's doValidate checks
     * them instead.
     */
    public ConnectionAuthInfo(ConnectionAuthentication connectionAuthentication, String connectionUser, String connectionPassword, SavePasswordStrategy savePasswordStrategy) {
        this.connectionAuthentication = connectionAuthentication;
        this.connectionUser = connectionUser;
        this.connectionPassword = connectionPassword;
        this.savePasswordStrategy = savePasswordStrategy;
    }

    public ConnectionAuthentication getConnectionAuthentication() {
        return connectionAuthentication;
    }

    public String getConnectionUser() {
        return connectionUser;
    }

    public String getConnectionPassword() {
        return connectionPassword;
    }

    public SavePasswordStrategy getSavePasswordStrategy() {
        return savePasswordStrategy;
    }
}
