// Stand-in for the IntelliJ Platform's OneTimeString: a password text.
package com.intellij.credentialStore;

public final class OneTimeString {
    private final String value;

    public OneTimeString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
