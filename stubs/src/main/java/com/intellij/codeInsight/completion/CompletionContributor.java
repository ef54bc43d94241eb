// Stand-in for com.intellij.codeInsight.completion.CompletionContributor: providers by completion type and place.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Registration(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {}

  private final List<Registration> registrations = new ArrayList<>();

  public void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {
    registrations.add(new Registration(type, place, provider));
  }

  public void beforeCompletion(CompletionInitializationContext context) {
  }

  /** Runs the providers whose place accepts the position. */
  public void fillCompletionVariants(CompletionType type, Object position, CompletionParameters parameters, CompletionResultSet result) {
    for (Registration r : registrations) {
      if (r.type == type && r.place.accepts(position)) r.provider.addCompletions(parameters, new ProcessingContext(), result);
    }
  }
}
