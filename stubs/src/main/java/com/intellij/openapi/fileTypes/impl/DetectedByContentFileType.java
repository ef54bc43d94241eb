// Stand-in for com.intellij.openapi.fileTypes.impl.DetectedByContentFileType: the text file type used when no other type fits.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class DetectedByContentFileType implements FileType {
  public static final DetectedByContentFileType INSTANCE = new DetectedByContentFileType();

  private DetectedByContentFileType() {
  }

  public String getName() {
    return "AUTO_DETECTED";
  }

  public String getDescription() {
    return "Auto-detected by content";
  }

  public String getDefaultExtension() {
    return "";
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isBinary() {
    return false;
  }
}
