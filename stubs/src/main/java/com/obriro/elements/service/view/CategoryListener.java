// Stand-in for the elements plugin's CategoryListener.
package com.obriro.elements.service.view;

public interface CategoryListener {
  void categoryProcessed(CategoryEvent event);
}
