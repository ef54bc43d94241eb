// Stand-in for the IntelliJ Platform's Processor: returns false to stop processing.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
