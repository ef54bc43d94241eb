// Stand-in for the licence API com.obriro.pro.api.PluginVerificationService: it always refuses.
// No licence here: check() signs nothing and the work mode is FREE (neither TRIAL nor PRO_...).
package com.obriro.pro.api;

public final class PluginVerificationService {
    private static final PluginVerificationService INSTANCE = new PluginVerificationService();

    public static PluginVerificationService getInstance() {
        return INSTANCE;
    }

    /** @return the vendor's signature of the token, or null: never signed here */
    public String check(String token) {
        return null;
    }

    public String getWorkMode() {
        return "FREE";
    }
}
