// Stand-in for the IntelliJ Platform's TargetPresentation: the text, icon and location shown for a target.
package com.intellij.platform.backend.presentation;

import javax.swing.Icon;

public record TargetPresentation(String presentableText, Icon icon, String locationText, Icon locationIcon) {
  public static Builder builder(String presentableText) {
    return new Builder(presentableText);
  }

  public static final class Builder {
    private final String text;
    private Icon icon, locationIcon;
    private String location;

    private Builder(String text) {
      this.text = text;
    }

    public Builder icon(Icon icon) {
      this.icon = icon;
      return this;
    }

    public Builder locationText(String location, Icon icon) {
      this.location = location;
      this.locationIcon = icon;
      return this;
    }

    public TargetPresentation presentation() {
      return new TargetPresentation(text, icon, location, locationIcon);
    }
  }
}
