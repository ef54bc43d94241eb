// Stand-in for the IntelliJ Platform's PasswordSafe: credentials by service name, in memory; those not marked
// memory-only are also kept in a file under the config path, so they are there after a restart.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.APP)
public class PasswordSafe {
    private final Map<String, Credentials> store = new ConcurrentHashMap<>();
    private final Properties saved = new Properties();
    private final Path file = Path.of(PathManager.getConfigPath(), "credentials.properties");

    PasswordSafe() {
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                saved.load(r);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        saved.forEach((k, v) -> {
            String[] up = ((String) v).split("\n", 2);
            store.put((String) k, new Credentials(up[0], up[1]));
        });
    }

    public static PasswordSafe getInstance() {
        return ApplicationManager.getApplication().getService(PasswordSafe.class);
    }

    public Credentials get(CredentialAttributes attributes) {
        return store.get(attributes.getServiceName());
    }

    public synchronized void set(CredentialAttributes attributes, Credentials credentials) {
        String name = attributes.getServiceName();
        if (credentials == null) store.remove(name);
        else store.put(name, credentials);
        if (credentials == null || attributes.isPasswordMemoryOnly()) {
            if (saved.remove(name) == null) return;
        } else {
            saved.put(name, (credentials.getUserName() == null ? "" : credentials.getUserName()) + "\n"
                    + (credentials.getPasswordAsString() == null ? "" : credentials.getPasswordAsString()));
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                saved.store(w, null);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPassword(CredentialAttributes attributes) {
        Credentials c = get(attributes);
        return c == null ? null : c.getPasswordAsString();
    }
}
