// Stand-in for the IntelliJ Platform's DocumentationResult: the HTML of a quick documentation.
package com.intellij.platform.backend.documentation;

public final class DocumentationResult {
  private final String html;

  private DocumentationResult(String html) {
    this.html = html;
  }

  public static DocumentationResult documentation(String html) {
    return new DocumentationResult(html);
  }

  public String html() {
    return html;
  }
}
