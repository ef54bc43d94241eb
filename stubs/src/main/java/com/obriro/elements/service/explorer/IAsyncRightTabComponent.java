// Stand-in for the elements plugin's IAsyncRightTabComponent: a tool tab told which tabbed pane holds it.
package com.obriro.elements.service.explorer;

import javax.swing.JTabbedPane;

public interface IAsyncRightTabComponent {
  boolean isDisposed();

  void setTabbed(JTabbedPane tabbed, int index, String title);
}
