// Stand-in for the elements plugin's AbstractLanguageFacade: a language its views scan.
package com.obriro.elements.service.language;

import javax.swing.Icon;

public abstract class AbstractLanguageFacade {
  public abstract FileProcessor fileProcessor();

  public abstract ElementFilter elementFilter();

  public abstract String title();

  public abstract String tip();

  public abstract Icon icon();
}
