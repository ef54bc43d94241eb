// Stand-in for the IntelliJ Platform's PasswordSafe: credentials kept in memory, by service name.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();
    private final Map<String, Credentials> store = new ConcurrentHashMap<>();

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    public Credentials get(CredentialAttributes attributes) {
        return store.get(attributes.getServiceName());
    }

    public void set(CredentialAttributes attributes, Credentials credentials) {
        if (credentials == null) store.remove(attributes.getServiceName());
        else store.put(attributes.getServiceName(), credentials);
    }

    public String getPassword(CredentialAttributes attributes) {
        Credentials c = get(attributes);
        return c == null ? null : c.getPasswordAsString();
    }
}
