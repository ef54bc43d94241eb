// Stand-in for com.intellij.patterns.ElementPattern: a condition on an object (here a PSI element).
package com.intellij.patterns;

public interface ElementPattern<T> {
  boolean accepts(Object o);
}
