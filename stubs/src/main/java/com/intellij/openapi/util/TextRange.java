// Stand-in for the IntelliJ Platform's TextRange: a [start, end) range of offsets in a text.
package com.intellij.openapi.util;

public class TextRange {
  private final int myStart;
  private final int myEnd;

  public TextRange(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  public int getStartOffset() {
    return myStart;
  }

  public int getEndOffset() {
    return myEnd;
  }

  /** @return true if this range and [startOffset, endOffset) share at least one offset */
  public boolean intersectsStrict(int startOffset, int endOffset) {
    return Math.max(myStart, startOffset) < Math.min(myEnd, endOffset);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.myStart == myStart && r.myEnd == myEnd;
  }

  @Override
  public int hashCode() {
    return myStart * 31 + myEnd;
  }

  @Override
  public String toString() {
    return "(" + myStart + "," + myEnd + ")";
  }
}
