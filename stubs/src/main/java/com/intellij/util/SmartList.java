// Stand-in for the IntelliJ Platform's SmartList (a memory-saving list): a plain ArrayList.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
    super(1);
  }
}
