package com.obriro.database.types;

import com.intellij.database.model.DataType;
import com.intellij.database.model.LengthUnit;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.StringKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommonDataTypeFactory {
  private static final Set<String> ENUMS_SETS = CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("enum", "enum8", "enum16", "set"));
  private static final java.util.regex.Pattern INNER_PATTERN = java.util.regex.Pattern
    .compile("^\\s*(\\d+|\\*|max)\\s*(,\\s*(-?\\d+))?\\s*(chars?|bytes?|digits?)?\\s*$", Pattern.CASE_INSENSITIVE);

  // primary = TYPE
  public static @NotNull DataType of(@Nullable String schemaName, @Nullable String packageName, @NotNull String typeName,
                                     int size, int scale, @Nullable LengthUnit unit, @Nullable String suffix,
                                     boolean unitExplicit, boolean custom, int jdbc) {
    return of(schemaName, packageName, typeName, size, scale, unit, suffix, unitExplicit, null, null, custom, jdbc);
  }

  // primary(inner) suffix
  // inner = N [, F] [UNIT]
  // inner = v1, v2, ..., vN
  public static @NotNull DataType of(@Nullable String schemaName, @Nullable String packageName, @NotNull String typeName,
                                     int size, int scale, @Nullable LengthUnit unit, @Nullable String suffix,
                                     boolean unitExplicit, @Nullable String vagueArgs, @Nullable List<String> enumValues,
                                     boolean custom, int jdbc) {
    return new DataType(schemaName, packageName, typeName, size, scale, unit, unitExplicit, vagueArgs, enumValues, suffix, custom, jdbc);
  }

  public static @NotNull DataType of(@NotNull String specification, int jdbc, boolean custom, boolean hasPackage, Variant variant, boolean unitExplicit) {
    Trio t = smartSplit(specification);
    if (t.inner == null) {
      TypeAsParts asParts = splitPackAndName(t.primary, hasPackage);
      return of(asParts.schemaName, asParts.packageName, asParts.typeName, -1, 0, LengthUnit.NONE, t.suffix, unitExplicit, variant == null ? asParts.schemaName != null : custom, jdbc);
    }
    else if (variant == null && ENUMS_SETS.contains(t.primary) || variant == Variant.ENUM) {
      return createEnumOrRet(t, custom, hasPackage, jdbc);
    }
    else {
      TypeAsParts asParts = splitPackAndName(t.primary, hasPackage);
      Matcher m = variant != Variant.VAGUE ? INNER_PATTERN.matcher(t.inner) : null;
      boolean ok = m != null && m.matches();
      boolean isCustom = variant == null ? asParts.schemaName != null : custom;
      if (ok) {
        String first = m.group(1);
        int size = first.equals("*") ? Integer.MAX_VALUE - 1 : first.equalsIgnoreCase("max") ? Integer.MAX_VALUE : Integer.parseInt(first);
        int scale = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        LengthUnit unit = m.group(4) != null ? LengthUnit.of(m.group(4)) : null;
        if (variant == null && unit == null && scale != 0) unit = LengthUnit.DIGIT;
        if (variant == null) unitExplicit = m.group(4) != null;
        return of(asParts.schemaName, asParts.packageName, asParts.typeName, size, scale, unit, t.suffix, unitExplicit, isCustom, jdbc);
      }
      else {
        return !t.inner.isEmpty() ?
               of(asParts.schemaName, asParts.packageName, asParts.typeName, -1, 0, (LengthUnit)null, t.suffix, false, t.inner, null, custom, jdbc):
               of(asParts.schemaName, asParts.packageName, asParts.typeName, -1, 0, (LengthUnit)null, t.suffix, false, isCustom, jdbc);
      }
    }
  }

  static @NotNull DataType createEnumOrRet(@NotNull Trio t, boolean custom, boolean hasPackage, int jdbc) {
    List<String> res = new ArrayList<>();
    for(String s : StringUtil.split(t.inner, ",")) {
      res.add(StringUtil.trim(s));
    }

    CommonDataTypeFactory.TypeAsParts couple = splitPackAndName(t.primary, hasPackage);
    return of(couple.schemaName, couple.packageName, couple.typeName, -1, 0, null, t.suffix, false, null, ContainerUtil.immutableList(res), custom, jdbc);
  }

  /**
   * Normalizes a type specification: lower-cases the base name, replaces some long type names with short ones
   * and trims the bracketed part and the suffix.
   *
   * @param typeSpec type specification, possibly with a bracketed part and a suffix.
   * @return normalized spec
   */
  public static @NotNull String getNormalizedTypeName(@NotNull String typeSpec) {
    int i0 = StringUtil.indexOf(typeSpec, '(', 0);
    int i2 = i0 >= 0 ? StringUtil.lastIndexOf(typeSpec, ')', i0, typeSpec.length()) : -1;
    String primary = i0 >= 0 ? typeSpec.substring(0, i0) : typeSpec;
    String inner = i0 >= 0 ? i2 > i0 ? typeSpec.substring(i0 + 1, i2) : typeSpec.substring(i0 + 1) : null;
    String suffix = i2 > i0 ? typeSpec.substring(i2 + 1) : null;
    if (inner != null) inner = inner.trim();
    if (suffix != null) suffix = StringKt.nullize(suffix, true);
    primary = primary.toLowerCase();

    primary = switch (primary) {
      case "character varying" -> "varchar";
      case "time without time zone" -> "time";
      case "timestamp without time zone" -> "timestamp";
      case "character" -> "char";
      default -> primary;
    };

    if (inner == null && suffix == null) return primary;
    if ("1".equals(suffix) && ("bit".equals(inner) || "char".equals(inner))) inner = null;
    if ("without time zone".equals(suffix) && ("time".equals(inner) || "timezone".equals(inner))) suffix = null;
    StringBuilder sb = new StringBuilder(primary);
    if (inner != null) sb.append('(').append(inner).append(')');
    if (suffix != null) sb.append(' ').append(suffix);
    return sb.toString();
  }

  public enum Variant {
    SIZED('s'), VAGUE('v'), ENUM('e');

    private final char code;

    Variant(char code) {
      this.code = code;
    }

    static @Nullable Variant of(char c) {
      Variant[] variants = values();

      for (CommonDataTypeFactory.Variant v : variants) {
        if (v.code == c) {
          return v;
        }
      }

      return null;
    }
  }

  private static class Trio {
    String primary;
    String inner;
    String suffix;

    Trio() {
    }
  }

  private static @NotNull CommonDataTypeFactory.TypeAsParts splitPackAndName(@NotNull String typeName, boolean hasPackage) {
    int w = typeName.lastIndexOf('.');
    if (w < 0) {
      return new CommonDataTypeFactory.TypeAsParts((String)null, (String)null, typeName.trim());
    } else {
      String pack = typeName.substring(0, w);
      String name = typeName.substring(w + 1).trim();
      if (!hasPackage) {
        return new CommonDataTypeFactory.TypeAsParts(pack, (String)null, name);
      } else {
        int ww = pack.lastIndexOf('.');
        if (ww < 0) {
          return new CommonDataTypeFactory.TypeAsParts((String)null, pack, name);
        } else {
          String schema = pack.substring(0, ww);
          String package_ = pack.substring(ww + 1);
          return new CommonDataTypeFactory.TypeAsParts(schema, package_, name);
        }
      }
    }
  }

  private static Trio smartSplit(@NotNull String s) {
    int p1 = Integer.MIN_VALUE;
    int p2 = Integer.MIN_VALUE;
    if (StringUtil.startsWithIgnoreCase(s, "setof ")) {
      Trio res = new Trio();
      res.primary = "setof";
      res.suffix = StringUtil.trim(s.substring("setof ".length()));
      return res;
    }
    else {
      int n = s.length();
      Stack<Character> stack = new Stack<>();

      for (int i = 0; i < n; i++) {
        char c = s.charAt(i);
        char x = stack.isEmpty() ? '\u0000' : stack.peek();
        if (c == '(' && p1 < 0 && stack.isEmpty()) p1 = i;
        if (c == ')' && p1 >= 0 && p2 < 0 && stack.size() == 1 && x == ')') p2 = i;
        if (c == x) {
          stack.pop();
          if (stack.isEmpty() && p2 > 0) {
            break;
          }
        }
        else {
          switch (c) {
            case '"':
            case '\'':
              stack.push(c);
              break;
            case '(':
              stack.push(')');
              break;
            case '[':
              stack.push(']');
              break;
            default:
          }
        }
      }

      Trio trio = new Trio();
      if (p2 > 0) {
        trio.primary = s.substring(0, p1).trim();
        trio.inner = s.substring(p1 + 1, p2).trim();
        trio.suffix = s.substring(p2 + 1).trim();
        if (trio.suffix.isEmpty()) {
          trio.suffix = null;
        }
      }
      else {
        trio.primary = s.trim();
      }

      return trio;
    }
  }
  private static class TypeAsParts {
    final String schemaName;
    final String packageName;
    final String typeName;

    TypeAsParts(@Nullable String schemaName, @Nullable String packageName, @NotNull String typeName) {
      this.schemaName = schemaName;
      this.packageName = packageName;
      this.typeName = typeName;
    }
  }
}
