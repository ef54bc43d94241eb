/*
 * Declares an interface with no members for the driver loader service.
 */
package com.obriro.database.toolWindow;

public interface DriversLoaderService {
}
