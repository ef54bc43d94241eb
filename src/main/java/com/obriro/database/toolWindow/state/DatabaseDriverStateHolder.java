/*
 * An application-level service that keeps the driver list in databaseDrivers.xml. getState and
 * getStateList return the same live object. loadState copies loaded fields into it, while
 * setStateList replaces it and clears the read-only flag on every driver it holds. flushDrivers
 * replaces only the list inside the current object.
 */
package com.obriro.database.toolWindow.state;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
@State(name = "DatabaseDrivers", storages = @Storage(value = "databaseDrivers.xml"), category = SettingsCategory.PLUGINS)
public final class DatabaseDriverStateHolder implements PersistentStateComponent<DatabaseDriverStateList> {
  private DatabaseDriverStateList stateList;

  public DatabaseDriverStateHolder() {
    this.stateList = new DatabaseDriverStateList();
  }

  @Nullable
  @Override
  public DatabaseDriverStateList getState() {
    return stateList;
  }

  @Override
  public void loadState(@NotNull DatabaseDriverStateList state) {
    // copyBean fills the instance this holder already owns, so earlier references from
    // getStateList or getDrivers see the loaded drivers.
    XmlSerializerUtil.copyBean(state, this.stateList);
  }

  public DatabaseDriverStateList getStateList() {
    return stateList;
  }

  public void setStateList(DatabaseDriverStateList stateList) {
    this.stateList = stateList;
    // getState returns the list just assigned, so each driver in the new list is set not
    // read-only; a null argument throws here.
    getState().getDrivers().forEach(driver -> driver.setReadOnly(false));
  }

  public List<DatabaseDriver> getDrivers() {
    // Returns the live list, so changes to it become part of the persisted state.
    return stateList.getDrivers();
  }

  public void flushDrivers(List<DatabaseDriver> drivers) {
    stateList.setDrivers(drivers);
  }

}
