// Stand-in for the elements plugin's StackExplorerElement: an explorer element given the project's stack report.
package com.obriro.elements.service.explorer;

import com.obriro.elements.service.stack.StackRoleReport;

public interface StackExplorerElement {
  void setReport(StackRoleReport report);
}
