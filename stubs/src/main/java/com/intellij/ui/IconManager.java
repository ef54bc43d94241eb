// Stand-in for com.intellij.ui.IconManager: builds an element's icon row (base icon, plus a lock when flagged locked).
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ui.icons.RowIcon;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();
  private static final int ICON_FLAG_LOCKED = 0x0800;

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public RowIcon createLayeredIcon(Object instance, Icon icon, int flags) {
    return (flags & ICON_FLAG_LOCKED) != 0 ? new RowIcon(new LayeredIcon(icon, AllIcons.Ide.Readonly)) : new RowIcon(icon);
  }
}
