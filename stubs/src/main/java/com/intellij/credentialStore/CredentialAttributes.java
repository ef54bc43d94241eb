// Stand-in for the IntelliJ Platform's CredentialAttributes: the key of stored credentials.
package com.intellij.credentialStore;

public final class CredentialAttributes {
    private final String serviceName, userName;

    public CredentialAttributes(String serviceName, String userName) {
        this.serviceName = serviceName;
        this.userName = userName;
    }

    public CredentialAttributes(String serviceName, String userName, Class<?> requestor, boolean passwordOnlyInMemory) {
        this(serviceName, userName);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUserName() {
        return userName;
    }
}
