/*
 * Helpers for connection credentials. They check whether the credentials the chosen authentication
 * mode needs are missing, replace null fields with defaults, and decide whether credentials should
 * be persisted.
 */
package com.obriro.database.toolWindow.utils;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;

import org.apache.commons.lang3.StringUtils;

public class AuthInfoUtil {

    /**
     * Returns true when a required credential is empty. USER_AND_PASSWORD needs both fields, USER
     * needs only the user, and any other mode is never treated as dismissed.
     */
    public static boolean authInfoDismissed(ConnectionAuthInfo connectionAuthInfo) {
        boolean dismissed;
        switch (connectionAuthInfo.getConnectionAuthentication()) {
            case USER_AND_PASSWORD -> dismissed = StringUtils.isEmpty(connectionAuthInfo.getConnectionUser()) || StringUtils.isEmpty(connectionAuthInfo.getConnectionPassword());
            case USER -> dismissed = StringUtils.isEmpty(connectionAuthInfo.getConnectionUser());
            default -> dismissed = false;
        }
        return dismissed;
    }

    /**
     * Builds a new instance rather than mutating the argument. A null mode becomes
     * USER_AND_PASSWORD, a null strategy becomes NEVER, and null user or password become empty
     * strings.
     */
    public static ConnectionAuthInfo normalizeConnectionAuthInfo(ConnectionAuthInfo connectionAuthInfo) {
        SavePasswordStrategy savePasswordStrategy = connectionAuthInfo.getSavePasswordStrategy() == null ? SavePasswordStrategy.NEVER : connectionAuthInfo.getSavePasswordStrategy();
        return new ConnectionAuthInfo(
                connectionAuthInfo.getConnectionAuthentication() == null ? ConnectionAuthentication.USER_AND_PASSWORD : connectionAuthInfo.getConnectionAuthentication(),
                StringUtils.defaultString(connectionAuthInfo.getConnectionUser()),
                StringUtils.defaultString(connectionAuthInfo.getConnectionPassword()),
                savePasswordStrategy);
    }

    public static boolean shouldSaveAuthInfo(SavePasswordStrategy savePasswordStrategy, String connectionUser, String connectionPassword, String originalUser, String originalPassword) {

        // The result is false only when the strategy is NEVER and the password is non-empty. For
        // example, NEVER with an empty password still returns true, and a null strategy counts as
        // not NEVER.
        return savePasswordStrategy != SavePasswordStrategy.NEVER ||
               savePasswordStrategy == SavePasswordStrategy.NEVER && StringUtils.isEmpty(connectionPassword);
    }
}
