// Stand-in for the IntelliJ Platform's NameUtil: builds name matchers from patterns where '*' matches any text;
// matching ignores case.
package com.intellij.psi.codeStyle;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class NameUtil {
  private NameUtil() {
  }

  public static @NotNull MatcherBuilder buildMatcher(@NotNull String pattern) {
    return new MatcherBuilder(pattern);
  }

  public static final class MatcherBuilder {
    private final String myPattern;

    MatcherBuilder(@NotNull String pattern) {
      myPattern = pattern;
    }

    public @NotNull MinusculeMatcher build() {
      StringBuilder regex = new StringBuilder();
      for (String part : myPattern.split("\\*", -1)) {
        if (!regex.isEmpty()) regex.append(".*");
        regex.append(Pattern.quote(part));
      }
      Pattern p = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      return name -> p.matcher(name).matches();
    }
  }
}
