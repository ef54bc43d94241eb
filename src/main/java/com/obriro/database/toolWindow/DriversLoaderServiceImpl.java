/*
 * Implements DriversLoaderService without adding any members.
 */
package com.obriro.database.toolWindow;

public class DriversLoaderServiceImpl implements DriversLoaderService {
}
