// Stand-in for com.intellij.ui.render.RenderingUtil: client property keys the platform's renderers read (plain Swing ignores them).
package com.intellij.ui.render;

public final class RenderingUtil {
  public static final String FOCUSABLE_SIBLING = "FOCUSABLE_SIBLING";
  public static final String CUSTOM_SELECTION_BACKGROUND = "CUSTOM_SELECTION_BACKGROUND";
  public static final String PAINT_HOVERED_BACKGROUND = "PAINT_HOVERED_BACKGROUND";
}
