package com.intellij.database.model;

public interface DasHideableObject {
  boolean isHidden();
}
