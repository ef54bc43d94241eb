package com.obriro.database.ddl;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses one creator per element and asks with isCreatable true in both canCreateDdl and
 * createDdl, so the two always agree on whether DDL can be produced.
 */
public abstract class AbstractDdlProvider implements DdlProvider {
    private final @NotNull Dbms dbms;

    protected AbstractDdlProvider(@NotNull Dbms dbms) {
        this.dbms = dbms;
    }

    @Override
    public @NotNull Dbms getDbms() {
        return dbms;
    }

    @Override
    public boolean canCreateDdl(@Nullable BasicElement element) {
        return getDdlCreator(element, true) != null;
    }

    @Override
    public boolean createDdl(@Nullable BasicElement element, @NotNull StringBuilder builder) {
        DdlCreator creator = getDdlCreator(element, true);
        // With no matching creator the builder is left untouched and false is returned.
        if (creator != null) {
            creator.create(element, builder);
            return true;
        }
        return false;
    }

    protected abstract @Nullable DdlCreator getDdlCreator(@Nullable BasicElement element, boolean isCreatable);

    public interface DdlCreator {
        void create(@Nullable BasicElement element, @NotNull StringBuilder sb);
    }

    /**
     * Children are sorted by name, so the output does not depend on the family's iteration order.
     */
    public static @NotNull Iterable<? extends BasicElement> sortedChildren(Family<? extends BasicElement> family) {
        return family.jbi().sort(Comparator.comparing(DasNamed::getName));
    }

    /**
     * Emission order for families: containers before their contents, and tables before the
     * columns, keys, indexes and triggers that belong to them.
     */
    private static final ObjectKind[] FAMILY_ORDER = {
        ObjectKind.DATABASE,
        ObjectKind.SCHEMA,
        ObjectKind.SEQUENCE,
        ObjectKind.TABLE,
        ObjectKind.VIEW,
        ObjectKind.COLUMN,
        ObjectKind.KEY,
        ObjectKind.FOREIGN_KEY,
        ObjectKind.INDEX,
        ObjectKind.CHECK,
        ObjectKind.TRIGGER,
    };

    /**
     * Maps a kind code to its index in FAMILY_ORDER, e.g. TABLE to 3 and COLUMN to 5. It is filled
     * once in the static block below.
     */
    private static final Map<String, Integer> FAMILY_ORDER_MAP = new HashMap<>();

    static {
        for (int i = 0; i < FAMILY_ORDER.length; i++) {
            FAMILY_ORDER_MAP.put(FAMILY_ORDER[i].code(), i);
        }
    }

    /**
     * Null families sort first, and listed kinds sort before unlisted ones. Two unlisted kinds
     * fall back to their own compareTo. pos1 - pos2 cannot overflow because the positions only run
     * from 0 to 10.
     */
    private static final Comparator<Family<? extends BasicElement>> FAMILY_COMPARATOR = (family1, family2) -> {
        if (family1 == null && family2 == null) {
            return 0;
        } else if (family1 == null) {
            return -1;
        } else if (family2 == null) {
            return 1;
        }
        ObjectKind kind1 = family1.getChildrenKind();
        ObjectKind kind2 = family2.getChildrenKind();
        Integer pos1 = FAMILY_ORDER_MAP.get(kind1.code());
        Integer pos2 = FAMILY_ORDER_MAP.get(kind2.code());

        if (pos1 != null && pos2 != null) {
            return pos1 - pos2;
        } else if (pos1 != null) {
            return -1;
        } else if (pos2 != null) {
            return 1;
        }
        return family1.getChildrenKind().compareTo(family2.getChildrenKind());
    };

    public static @NotNull Iterable<? extends Family<? extends BasicElement>> sortedFamilies(
        @NotNull Iterable<? extends Family<? extends BasicElement>> families
    ) {
        return JBIterable.from(families).sort(FAMILY_COMPARATOR);
    }
}
