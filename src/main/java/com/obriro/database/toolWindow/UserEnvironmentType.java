/*
 * Four environment kinds, and UserEnvironmentTypeConverter stores sets of them as comma-separated
 * names.
 */
package com.obriro.database.toolWindow;

public enum UserEnvironmentType {
    EXT,
    INT,
    DEV,
    USER
}
