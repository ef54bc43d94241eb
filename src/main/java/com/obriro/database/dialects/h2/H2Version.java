/*
 * The two H2 major versions that H2Utils.getVersion can report.
 */
package com.obriro.database.dialects.h2;

public enum H2Version {
    V1,
    V2
}
