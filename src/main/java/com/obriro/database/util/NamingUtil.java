/*
 * Builds dotted qualified names for database model objects and derives a free name for a copy of
 * an object. getQualifiedName walks an object's parent chain from the outermost level inward.
 * adjustName compares a base name against a collection of taken names, reading any trailing "(n)"
 * counter with one shared pattern.
 */
package com.obriro.database.util;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamingUtil {
    /**
     * Group 1 lazily takes the base and group 2 the digits of an optional trailing "(n)", with any
     * whitespace before it; for "Orders (2)" they are "Orders" and "2".
     */
    private static final Pattern DUPLICATED_NAME_PATTERN = Pattern.compile("^(.*?)(?:\\s*\\((\\d+)\\))?$");

    /**
     * Data sources give their plain name; every other element is treated as a DasObject and
     * qualified.
     */
    public static @NotNull String getQualifiedName(@Nullable DbElement element) {
        return element instanceof DasDataSource
                ? element.getName()
                : getQualifiedName((DasObject) element);
    }

    public static @NotNull String getQualifiedName(
            @Nullable DasObject element) {
        return getQualifiedName(element, DasUtil.TO_NAME);
    }

    public static @NotNull String getQualifiedName(
            @Nullable DasObject element,
            @NotNull Function<? super DasObject, String> nameMapper
    ) {
        StringBuilder sb = new StringBuilder();
        List<DasObject> parents = DasUtil.dasParents(element).toList();
        // Reversing the chain puts the outermost object first, so a chain yielded as [t, s, d]
        // gives "d.s.t"; each name gets a trailing dot, and the last dot is cut, so an empty chain
        // gives an empty string.
        for (DasObject o : ContainerUtil.reverse(parents)) {
            sb.append(nameMapper.apply(o)).append('.');
        }
        if (!sb.isEmpty()) sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /**
     * If the base is taken, with or without counters, the result carries one more than the highest
     * counter. With "Orders" and "Orders (2)" taken, both "Orders" and "Orders (5)" become "Orders
     * (3)". With nothing similar taken, the stripped base is returned as is.
     */
    public static @NotNull String adjustName(@NotNull String existingName, @NotNull Collection<@NotNull String> allExistingNames) {
        Matcher matcher = DUPLICATED_NAME_PATTERN.matcher(existingName);
        // A name that is only a counter, such as "(3)", has a blank base and is kept whole.
        String significantPart = matcher.find() && StringUtils.isNotBlank(matcher.group(1))
                ? matcher.group(1)
                : existingName;

        int maxExistingDuplicationIndex = 0;

        String significantPartStripped = significantPart.stripTrailing();
        List<String> similarNames = allExistingNames
                .stream()
                .filter(name -> name.startsWith(significantPartStripped))
                .toList();

        boolean nameExists = false;
        // Any taken name that starts with the base and has no counter marks the name as taken.
        // Counters too large for an int make parseInt throw NumberFormatException.
        for (String sn : similarNames) {
            matcher = DUPLICATED_NAME_PATTERN.matcher(sn);
            if (matcher.find()) {
                int groupNumber = matcher.groupCount();
                int foundNumber = 0;
                if (groupNumber == 2) {
                    String numberStr = matcher.group(2);
                    if (numberStr != null) {
                        foundNumber = Integer.parseInt(numberStr);
                    } else {
                        nameExists = true;
                    }
                }
                maxExistingDuplicationIndex = Math.max(foundNumber, maxExistingDuplicationIndex);
            }
        }

        String resultName = String.format(
                "%s %s",
                significantPartStripped,
                !nameExists && maxExistingDuplicationIndex <= 0 ? "" : String.format("(%d)", ++maxExistingDuplicationIndex)
        );

        return resultName.trim();
    }
}
