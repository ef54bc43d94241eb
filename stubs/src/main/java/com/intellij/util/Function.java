// Stand-in for the IntelliJ Platform's com.intellij.util.Function: a one-argument function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
