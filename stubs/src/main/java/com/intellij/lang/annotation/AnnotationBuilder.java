// Stand-in for the IntelliJ Platform's AnnotationBuilder.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.markup.GutterIconRenderer;

import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder gutterIconRenderer(@NotNull GutterIconRenderer renderer);

  /** Adds the annotation to the holder. */
  void create();
}
