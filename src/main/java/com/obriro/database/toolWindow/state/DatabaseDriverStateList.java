/*
 * Sets "drivers" as the XML root tag for the driver list. Each driver is written as a
 * DatabaseDriver element directly under the root, because surroundWithTag = false drops the extra
 * property wrapper.
 */
package com.obriro.database.toolWindow.state;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

@Tag("drivers")
public class DatabaseDriverStateList {
  @XCollection(elementName = "DatabaseDriver")
  @Property(surroundWithTag = false)
  private List<DatabaseDriver> drivers;

  public DatabaseDriverStateList() {
    // default constructor is mandatory
    drivers = new ArrayList<>();
  }

  public DatabaseDriverStateList(List<DatabaseDriver> drivers) {
    // Keeps the caller's list itself rather than a copy.
    this.drivers = drivers;
  }

  public List<DatabaseDriver> getDrivers() {
    return drivers;
  }

  public void setDrivers(List<DatabaseDriver> drivers) {
    this.drivers = drivers;
  }
}
