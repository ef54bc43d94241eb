/*
 * Lists five read preference modes, each constant named after a MongoDB mode string.
 */
package com.obriro.database.toolWindow.driver.mongo;

public enum ReadPreference {
    primary,
    primaryPreferred,
    secondary,
    secondaryPreferred,
    nearest
}
