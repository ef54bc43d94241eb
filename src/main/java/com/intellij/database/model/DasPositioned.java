package com.intellij.database.model;

public interface DasPositioned {
  /** @return the 1-based position among the siblings, 0 when unknown */
  short getPosition();
}
