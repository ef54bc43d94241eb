// Stand-in for the IntelliJ Platform's AnnotationHolder: collects the annotations of one element; the editor
// that runs the annotator provides it.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  /** @return a builder of an annotation without message on the element being annotated */
  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);
}
