// Stand-in for the platform's icon set com.intellij.icons.AllIcons (16x16 icons with a name, drawn as a plain glyph).
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class AllIcons {
  /** An icon of the name (a path or a name), drawn as a plain glyph: the first letter of its last word in a box. */
  public static Icon icon(String name) {
    String word = name.replaceAll("^.*[/_]|\\..*$", "");
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(java.awt.Color.GRAY);
        g.drawRect(x + 1, y + 1, 13, 13);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 10));
        g.drawString(word.isEmpty() ? "?" : word.substring(0, 1).toUpperCase(), x + 4, y + 12);
      }
      public int getIconWidth() { return 16; }
      public int getIconHeight() { return 16; }
      public String toString() { return name; }
    };
  }
  public static final class Actions {
    public static final Icon Close = icon("Close");
    public static final Icon CloseHovered = icon("CloseHovered");
    public static final Icon Copy = icon("Copy");
    public static final Icon DependencyAnalyzer = icon("DependencyAnalyzer");
    public static final Icon Download = icon("Download");
    public static final Icon Edit = icon("Edit");
    public static final Icon Execute = icon("Execute");
    public static final Icon Find = icon("Find");
    public static final Icon MenuPaste = icon("MenuPaste");
    public static final Icon MenuSaveall = icon("MenuSaveall");
    public static final Icon Play = icon("Play");
    public static final Icon Play_back = icon("Play_back");
    public static final Icon Play_first = icon("Play_first");
    public static final Icon Play_forward = icon("Play_forward");
    public static final Icon Play_last = icon("Play_last");
    public static final Icon ReformatCode = icon("ReformatCode");
    public static final Icon Refresh = icon("Refresh");
    public static final Icon Rerun = icon("Rerun");
    public static final Icon Rollback = icon("Rollback");
    public static final Icon Upload = icon("Upload");
  }
  public static final class Debugger {
    public static final Icon Console = icon("Console");
    public static final class ThreadStates {
      public static final Icon Socket = icon("Socket");
    }
  }
  public static final class General {
    public static final Icon Add = icon("Add");
    public static final Icon ArrowDown = icon("ArrowDown");
    public static final Icon ArrowUp = icon("ArrowUp");
    public static final Icon Close = icon("Close");
    public static final Icon Copy = icon("Copy");
    public static final Icon Delete = icon("Delete");
    public static final Icon Error = icon("Error");
    public static final Icon Filter = icon("Filter");
    public static final Icon FitContent = icon("FitContent");
    public static final Icon Gear = icon("Gear");
    public static final Icon Information = icon("Information");
    public static final Icon InspectionsOK = icon("InspectionsOK");
    public static final Icon Refresh = icon("Refresh");
    public static final Icon Remove = icon("Remove");
    public static final Icon TbHidden = icon("TbHidden");
    public static final Icon Warning = icon("Warning");
  }
  public static final class Ide {
    public static final Icon Readonly = icon("Readonly");
  }
  public static final class Nodes {
    public static final Icon DataTables = icon("DataTables");
    public static final Icon DoneMark = icon("DoneMark");
    public static final Icon ErrorMark = icon("ErrorMark");
    public static final Icon Field = icon("Field");
    public static final Icon Folder = icon("Folder");
    public static final Icon Function = icon("Function");
  }
  public static final class ObjectBrowser {
    public static final Icon Sorted = icon("Sorted");
  }
  public static final class Providers {
    public static final Icon MongoDB = icon("MongoDB");
  }
  public static final class Run {
    public static final Icon Stop = icon("Stop");
  }
  public static final class ToolbarDecorator {
    public static final Icon Import = icon("Import");
  }
  public static final class Vcs {
    public static final Icon Arrow = icon("Arrow");
    public static final Icon Arrow_left = icon("Arrow_left");
  }
}
