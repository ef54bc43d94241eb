// Stand-in for the IntelliJ Platform's Credentials: a user name and a password.
package com.intellij.credentialStore;

public final class Credentials {
    private final String userName;
    private final OneTimeString password;

    public Credentials(String userName, String password) {
        this(userName, password == null ? null : new OneTimeString(password));
    }

    public Credentials(String userName, OneTimeString password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public OneTimeString getPassword() {
        return password;
    }

    public String getPasswordAsString() {
        return password == null ? null : password.toString();
    }
}
