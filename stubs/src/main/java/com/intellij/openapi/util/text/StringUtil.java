// Stand-in for the IntelliJ Platform's StringUtil: the string helpers the plugin calls.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static String nullize(String s) {
        return isEmpty(s) ? null : s;
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String trimStart(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    public static String trimEnd(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static int indexOf(CharSequence s, char c, int start) {
        for (int i = Math.max(start, 0); i < s.length(); i++) if (s.charAt(i) == c) return i;
        return -1;
    }

    /** Last index of c in s within [start, end), or -1. */
    public static int lastIndexOf(CharSequence s, char c, int start, int end) {
        for (int i = Math.min(end, s.length()) - 1; i >= Math.max(start, 0); i--) if (s.charAt(i) == c) return i;
        return -1;
    }

    public static String repeatSymbol(char c, int n) {
        return String.valueOf(c).repeat(Math.max(n, 0));
    }

    public static String join(Iterable<?> items, String separator) {
        return StreamSupport.stream(items.spliterator(), false).map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static String join(String[] items, String separator) {
        return String.join(separator, items);
    }

    public static List<String> split(String s, String separator) {
        List<String> result = new ArrayList<>();
        int pos = 0;
        for (int i; (i = s.indexOf(separator, pos)) >= 0; pos = i + separator.length()) {
            if (i > pos) result.add(s.substring(pos, i));
        }
        if (pos < s.length()) result.add(s.substring(pos));
        return result;
    }

    public static String decapitalize(String s) {
        return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static String capitalizeWords(String s, boolean allWords) {
        StringBuilder b = new StringBuilder(s.length());
        boolean start = true, first = true;
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c)) {
                start = true;
            } else if (start) {
                c = (allWords || first) ? Character.toUpperCase(c) : c;
                start = first = false;
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Doubles '_' and '&' so they are not taken as mnemonics. */
    public static String escapeMnemonics(String s) {
        return s.replace("_", "__").replace("&", "&&");
    }

    public static String escapeXmlEntities(String s) {
        return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Escapes backslashes, quotes and control characters as in a Java literal. */
    public static String escapeString(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                case '"', '\\' -> b.append('\\').append(c);
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    /** Cuts s to maxLength, replacing the middle (or the end when suffixLength is 0) with an ellipsis. */
    public static String shortenTextWithEllipsis(String s, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
        String dots = useEllipsisSymbol ? "\u2026" : "...";
        if (s.length() <= maxLength) return s;
        int prefix = Math.max(maxLength - suffixLength - dots.length(), 0);
        return s.substring(0, prefix) + dots + s.substring(s.length() - suffixLength);
    }
}
