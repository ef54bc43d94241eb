// Stand-in for the elements plugin's ViewNodeProvider.
package com.obriro.elements.service.view;

import java.util.Set;

public interface ViewNodeProvider {
  Set<ViewNode> getNodes();
}
