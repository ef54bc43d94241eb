package com.obriro.database.toolWindow.cred;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.intellij.idea.Main;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A password saved "Forever" is there after a restart; one saved "Till restart" is not.
 */
class DatabaseCredentialManagerTest {
    @Test
    void aPasswordSavedForeverIsKeptAfterARestart(@TempDir Path dir) {
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Main.openProject(dir.resolve("project"));
        DatabaseCredentialManager.getInstance().storeAuthData("forever", SavePasswordStrategy.ALWAYS, "sa", "secret", null, null);
        DatabaseCredentialManager.getInstance().storeAuthData("session", SavePasswordStrategy.TILL_RESTART, "sa", "other", null, null);
        assertEquals("other", DatabaseCredentialManager.getPassword("session"));
        Main.closeApplication();

        Main.openProject(dir.resolve("project"));
        try {
            assertEquals("sa", DatabaseCredentialManager.getUser("forever"));
            assertEquals("secret", DatabaseCredentialManager.getPassword("forever"));
            assertNull(DatabaseCredentialManager.getPassword("session"));
        } finally {
            Main.closeApplication();
        }
    }
}
