// Stand-in for the IntelliJ Platform's CodeVisionHost: recomputes code vision lenses when signalled. The stand-in
// editor shows no lenses, so it is no service (project.getService gives null).
package com.intellij.codeInsight.codeVision;

import com.intellij.openapi.editor.Editor;

import java.util.Collection;
import java.util.function.Consumer;

public class CodeVisionHost {
  public Signal getInvalidateProviderSignal() {
    return signal -> {
    };
  }

  public interface Signal extends Consumer<LensInvalidateSignal> {
    default void fire(LensInvalidateSignal signal) {
      accept(signal);
    }
  }

  public record LensInvalidateSignal(Editor editor, Collection<String> providerIds) {
  }
}
