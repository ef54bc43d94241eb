/*
 * Gives access to the Executable attached to an implementing object.
 */
package com.obriro.database.execution;

public interface ExecutableHolder {
    Executable getExecutable();
}
