// Stand-in for the IntelliJ Platform's DocumentationTarget: an object quick documentation is shown for.
package com.intellij.platform.backend.documentation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.pom.Navigatable;

public interface DocumentationTarget {
  Pointer<? extends DocumentationTarget> createPointer();

  TargetPresentation computePresentation();

  default Navigatable getNavigatable() {
    return null;
  }

  default DocumentationResult computeDocumentation() {
    return null;
  }

  default String computeDocumentationHint() {
    return null;
  }
}
