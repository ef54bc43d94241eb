// Stand-in for the IntelliJ Platform's CredentialAttributes: the key of stored credentials.
package com.intellij.credentialStore;

public final class CredentialAttributes {
    private final String serviceName, userName;
    private boolean passwordMemoryOnly;

    public CredentialAttributes(String serviceName, String userName) {
        this.serviceName = serviceName;
        this.userName = userName;
    }

    public CredentialAttributes(String serviceName, String userName, Class<?> requestor, boolean passwordOnlyInMemory) {
        this(serviceName, userName);
        this.passwordMemoryOnly = passwordOnlyInMemory;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPasswordMemoryOnly() {
        return passwordMemoryOnly;
    }
}
