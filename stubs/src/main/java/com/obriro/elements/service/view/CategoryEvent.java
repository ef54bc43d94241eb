// Stand-in for the elements plugin's CategoryEvent: an Explorer tab of a category was opened or closed.
package com.obriro.elements.service.view;

public class CategoryEvent {
  public enum TYPE { EXPLORER_WILL_BE_OPENED, EXPLORER_OPENED, EXPLORER_CLOSED }

  private final Object source;
  private final TYPE type;

  public CategoryEvent(Object source, TYPE type) {
    this.source = source;
    this.type = type;
  }

  public Object source() {
    return source;
  }

  public TYPE type() {
    return type;
  }
}
