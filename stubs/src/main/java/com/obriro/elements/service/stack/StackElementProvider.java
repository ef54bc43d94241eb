// Stand-in for the elements plugin's StackElementProvider.
package com.obriro.elements.service.stack;

import java.util.Set;

@SuppressWarnings("rawtypes")
public interface StackElementProvider {
  Set<StackElement> getElements();
}
