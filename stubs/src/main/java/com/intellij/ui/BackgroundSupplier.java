// Stand-in for com.intellij.ui.BackgroundSupplier: a tree node that gives the background of its row.
package com.intellij.ui;

import java.awt.Color;

public interface BackgroundSupplier {
  Color getElementBackground(int row);
}
