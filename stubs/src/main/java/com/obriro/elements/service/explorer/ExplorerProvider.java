// Stand-in for the elements plugin's ExplorerProvider: contributes explorer elements.
package com.obriro.elements.service.explorer;

import java.util.Set;

public interface ExplorerProvider {
  Set<ExplorerElement> explorers();
}
