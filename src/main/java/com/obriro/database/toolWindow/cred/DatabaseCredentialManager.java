/*
 * Stores and reads user name and password pairs in the IDE's PasswordSafe, each under a string
 * key. storeAuthData applies a SavePasswordStrategy: it blanks the password for NEVER, asks
 * AuthInfoUtil whether anything should be saved, and keeps the entry in memory only for
 * TILL_RESTART. Writes and clones run as cancellable modal tasks through ProgressManager, while
 * the static getters read synchronously. A key with no stored entry gives null from both getters.
 */
package com.obriro.database.toolWindow.cred;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;

import org.jetbrains.annotations.NotNull;

/**
 * Application-level service: one shared instance per application, obtained through getInstance.
 */
@Service(Service.Level.APP)
public final class DatabaseCredentialManager {

    @NotNull
    public static DatabaseCredentialManager getInstance() {
        return ApplicationManager.getApplication().getService(DatabaseCredentialManager.class);
    }

    DatabaseCredentialManager() {
    }

    public void storeAuthData(String key, SavePasswordStrategy savePasswordStrategy, String user,
                              String password, String originalUser, String originalPassword) {

        // The user name is still kept under NEVER, and the blanked password is what
        // shouldSaveAuthInfo compares against the original values.
        final String adjustedPassword = savePasswordStrategy == SavePasswordStrategy.NEVER ? "" : password;
        if (AuthInfoUtil.shouldSaveAuthInfo(savePasswordStrategy, user, adjustedPassword, originalUser, originalPassword)) {
            // TILL_RESTART becomes inMemory=true, so the entry is kept in memory only and not
            // written to the persistent store; every other strategy persists it.
            this.storePassword(key, user, adjustedPassword, savePasswordStrategy == SavePasswordStrategy.TILL_RESTART);
        }
    }

    public void storePassword(String key, String userName, String password, boolean inMemory) {
        // The null project and the true flag make a cancellable modal task that is not tied to any
        // project; the PasswordSafe write happens inside run.
        Task.Modal savingCredentialsTask = new Task.Modal(null, "Saving Credentials", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                CredentialAttributes credentialAttributes = new CredentialAttributes(key, null, null, inMemory);
                Credentials credentials = new Credentials(userName, password);
                PasswordSafe.getInstance().set(credentialAttributes, credentials);
            }
        };

        ProgressManager.getInstance().run(savingCredentialsTask);
    }

    public static String getUser(String key) {
        // Lookup uses only the key as the service name, so getUser and getPassword find entries
        // written by storePassword under the same key whatever the inMemory setting.
        final CredentialAttributes credentialAttributes = new CredentialAttributes(key, null);

        final Credentials credentials = PasswordSafe.getInstance().get(credentialAttributes);
        if (credentials != null) {
            return credentials.getUserName();
        } else {
            return null;
        }
    }

    public static String getPassword(String key) {
        final CredentialAttributes credentialAttributes = new CredentialAttributes(key, null);

        final Credentials credentials = PasswordSafe.getInstance().get(credentialAttributes);
        if (credentials != null) {
            return credentials.getPasswordAsString();
        } else {
            return null;
        }
    }

    public void cloneCredentials(String sourceKey, String targetKey, boolean inMemory) {
        Task.Modal cloneCredentialsTask = new Task.Modal(null, "Cloning Credentials", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                CredentialAttributes sourceCredentialAttributes = new CredentialAttributes(sourceKey, null);
                Credentials credentials = PasswordSafe.getInstance().get(sourceCredentialAttributes);
                // When the source key holds nothing, the target is left untouched and no error is
                // raised.
                if (credentials != null) {
                    // inMemory applies only to the new target entry, whatever storage the source
                    // entry used.
                    CredentialAttributes targetCredentialAttributes = new CredentialAttributes(targetKey, null, null, inMemory);
                    Credentials targetCredentials = new Credentials(credentials.getUserName(), credentials.getPassword());
                    PasswordSafe.getInstance().set(targetCredentialAttributes, targetCredentials);
                }
            }
        };

        ProgressManager.getInstance().run(cloneCredentialsTask);
    }
}
