// Stand-in for the IntelliJ Platform's com.intellij.util.Consumer.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
