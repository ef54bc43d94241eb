/*
 * Declares typed data keys that the driver artifact actions use to read the artifact list, the
 * driver library panel and the driver being edited from their action event.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.panels.DriverLibraryPanel;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.ui.components.JBList;

public class ActionContextKeys {
  public static final DataKey<JBList<Artifact>> ARTIFACT_LIST = DataKey.create("driver.artifact.list");
  public static final DataKey<DriverLibraryPanel> DRIVER_LIBRARY_PANEL = DataKey.create("driver.library.panel");
  public static final DataKey<DatabaseDriverDto> DRIVER = DataKey.create("driver");
}
