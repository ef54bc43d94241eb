// Stand-in for the IntelliJ Platform's Iconable: something with an icon depending on flags.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.swing.Icon;

public interface Iconable {
  Icon getIcon(@IconFlags int flags);

  /** Marks an int holding icon flags. */
  @Retention(RetentionPolicy.SOURCE)
  @interface IconFlags {
  }
}
