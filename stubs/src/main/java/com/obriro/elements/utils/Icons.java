// Stand-in for the elements plugin's Icons (blank 16x16 icons).
package com.obriro.elements.utils;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class Icons {
  public static final Icon FILE = AllIcons.Nodes.Folder;
  public static final Icon WEB_CALL = AllIcons.Nodes.Function;
  public static final Icon DB_SQL_QUERY = AllIcons.Nodes.DataTables;
  public static final Icon ANY = AllIcons.Nodes.Folder;
  public static final Icon DB_FIELD_ID = AllIcons.Nodes.Field;
  public static final Icon DB_COLUMN = AllIcons.Nodes.Field;
}
