/*
 * Turns database model objects into icons, display names and location strings for the IDE.
 * Elements wrapped as DbElement are first unwrapped to their delegate. Only delegates of the
 * Basic* model types get specific icons, display names and a known DBMS; anything else falls back
 * to its own name, Dbms.UNKNOWN or no icon. Icon lookups go through two kind-keyed tables, one for
 * single elements and one for plural families, while textual kind names come from the database
 * dialect registered for the DBMS.
 */
package com.obriro.database.util;

import com.obriro.database.Icons;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicItem;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicObject;
import com.obriro.database.model.basic.BasicView;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for the presenting stuff.
 */
public class PresentationUtil {

    /**
     * Fallback label when an object has an empty name or there is nothing to describe its
     * location.
     */
    public static final @NlsContexts.Label String UNNAMED = "Unnamed";
    /**
     * Suppliers read the Icons fields only when an icon is requested, not when these tables are
     * filled. Kinds without an entry yield no icon.
     */
    private static final Map<ObjectKind, Supplier<Icon>> ELEMENT_ICONS = new HashMap<>();
    private static final Map<ObjectKind, Supplier<Icon>> FAMILY_ICONS;

    static {
        ELEMENT_ICONS.put(ObjectKind.CHECK, () -> Icons.Elements.CHECK);
        ELEMENT_ICONS.put(ObjectKind.COLUMN, () -> Icons.Elements.COLUMN);
        ELEMENT_ICONS.put(ObjectKind.DATABASE, () -> Icons.Elements.DATABASE);
        ELEMENT_ICONS.put(ObjectKind.FOREIGN_KEY, () -> Icons.Elements.FOREIGN_KEY);
        ELEMENT_ICONS.put(ObjectKind.INDEX, () -> Icons.Elements.INDEX);
        ELEMENT_ICONS.put(ObjectKind.KEY, () -> Icons.Elements.KEY_UNIQUE);
        ELEMENT_ICONS.put(ObjectKind.SCHEMA, () -> Icons.Elements.SCHEMA);
        ELEMENT_ICONS.put(ObjectKind.SEQUENCE, () -> Icons.Elements.SEQUENCE);
        ELEMENT_ICONS.put(ObjectKind.TABLE, () -> Icons.Elements.TABLE);
        ELEMENT_ICONS.put(ObjectKind.PARTITION, () -> Icons.Elements.TABLE_PARTITION);
        ELEMENT_ICONS.put(ObjectKind.TRIGGER, () -> Icons.Elements.TRIGGER);
        ELEMENT_ICONS.put(ObjectKind.VIEW, () -> Icons.Elements.VIEW);
        ELEMENT_ICONS.put(ObjectKind.MAT_VIEW, () -> Icons.Elements.MATERIALIZED_VIEW);
        ELEMENT_ICONS.put(ObjectKind.ROUTINE, () -> Icons.Elements.PROCEDURE);
        ELEMENT_ICONS.put(ObjectKind.SCHEDULED_EVENT, () -> Icons.Elements.SCHEDULED_EVENT);
    }

    static {
        FAMILY_ICONS = new HashMap<>();
        FAMILY_ICONS.put(ObjectKind.CHECK, () -> Icons.Elements.CHECKS);
        FAMILY_ICONS.put(ObjectKind.COLUMN, () -> Icons.Elements.COLUMNS);
        FAMILY_ICONS.put(ObjectKind.DATABASE, () -> Icons.Elements.DATABASES);
        FAMILY_ICONS.put(ObjectKind.FOREIGN_KEY, () -> Icons.Elements.FOREIGN_KEYS);
        FAMILY_ICONS.put(ObjectKind.INDEX, () -> Icons.Elements.INDICES);
        FAMILY_ICONS.put(ObjectKind.KEY, () -> Icons.Elements.KEYS);
        FAMILY_ICONS.put(ObjectKind.SCHEMA, () -> Icons.Elements.SCHEMAS);
        FAMILY_ICONS.put(ObjectKind.SEQUENCE, () -> Icons.Elements.SEQUENCES);
        FAMILY_ICONS.put(ObjectKind.TABLE, () -> Icons.Elements.TABLES);
        FAMILY_ICONS.put(ObjectKind.PARTITION, () -> Icons.Elements.TABLE_PARTITIONS);
        FAMILY_ICONS.put(ObjectKind.TRIGGER, () -> Icons.Elements.TRIGGERS);
        FAMILY_ICONS.put(ObjectKind.VIEW, () -> Icons.Elements.VIEWS);
        FAMILY_ICONS.put(ObjectKind.MAT_VIEW, () -> Icons.Elements.MATERIALIZED_VIEWS);
        FAMILY_ICONS.put(ObjectKind.ROUTINE, () -> Icons.Elements.PROCEDURES);
        FAMILY_ICONS.put(ObjectKind.SCHEDULED_EVENT, () -> Icons.Elements.SCHEDULED_EVENTS);

    }

    /**
     * The checks run in a fixed order, so a subtype's attribute wins over its plain kind. Unique
     * indexes, primary keys, materialized views and function routines get dedicated icons, and
     * every other basic object is looked up by its meta-object kind. A null object, or one whose
     * delegate is not a BasicObject, gives null.
     */
    @Nullable
    public static Icon getIcon(@Nullable DasObject obj) {
        Object delegate = obj instanceof DbElement dbElement ? dbElement.getDelegate() : obj;

        if (delegate instanceof BasicObject basicObject) {
            if (basicObject instanceof BasicIndex index) {
                return index.isUnique() ? Icons.Elements.INDEX_UNIQUE : Icons.Elements.INDEX;
            }

            if (basicObject instanceof BasicKey key) {
                return key.isPrimary() ? Icons.Elements.KEY_PRIMARY : Icons.Elements.KEY_UNIQUE;
            }

            if (basicObject instanceof BasicView view && view.isMaterialized()) {
                // The original object is passed because getDbms does its own unwrapping.
                return getBaseIcon(getDbms(obj), ObjectKind.MAT_VIEW);
            }

            if (basicObject instanceof DasRoutine routine && routine.getRoutineKind() == DasRoutine.Kind.FUNCTION) {
                return Icons.Elements.FUNCTION;
            }

            return getBaseIcon(getDbms(obj), basicObject.getMetaObject().getKind());
        }

        return null;
    }

    public static @Nullable Icon getBaseIcon(@NotNull Dbms dbms, @Nullable ObjectKind kind) {
        return getBaseIcon(dbms, kind, false);
    }

    /**
     * With family true the plural table is used, so TABLE gives the tables icon instead of the
     * single-table icon. An unmapped or null kind gives null.
     */
    public static @Nullable Icon getBaseIcon(@NotNull Dbms dbms, @Nullable ObjectKind kind, boolean family) {
        Supplier<Icon> iconSupplier = family ? FAMILY_ICONS.get(kind) : ELEMENT_ICONS.get(kind);
        if (iconSupplier != null) {
            return iconSupplier.get();
        }
        return null;
    }

    public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms) {
        return getPresentableName(kind, dbms, false);
    }

    /**
     * Delegates to the dialect registered for the DBMS, which decides the wording for the kind and
     * its plural form.
     */
    public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms, boolean plural) {
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dbms);
        return dialect.getPresentableName(kind, plural);
    }

    /**
     * Basic items use their display name and other objects their own name; with emptyToUnnamed, an
     * empty or null name becomes "Unnamed".
     */
    public static @NotNull @NlsContexts.Label String getPresentableName(@NotNull DasObject obj, boolean emptyToUnnamed) {
        Object delegate = obj instanceof DbElement dbElement ? dbElement.getDelegate() : obj;
        String name = delegate instanceof BasicItem basic ? basic.getDisplayName() : obj.getName();

        return emptyToUnnamed && StringUtil.isEmpty(name) ? UNNAMED : name;
    }

    /**
     * Joins the name and the kind into one label; a nameless table, for example, gives "Unnamed: "
     * followed by the dialect's word for a table.
     */
    public static @NotNull String getPresentableText(@NotNull DasObject obj) {
        String name = getPresentableName(obj, true);
        String kind = getPresentableName(obj.getKind(), getDbms(obj));

        return name + ": " + kind;
    }

    /**
     * Appends the data source name in brackets after the parent location, as in "db.schema
     * [source]".
     */
    public static @NotNull String getLocationString(@NotNull DbElement obj) {
        return getLocationString((DasObject) obj) + " [" + obj.getDataSource().getName() + "]";
    }

    public static @NotNull String getLocationString(@NotNull DasObject obj) {
        DasObject parent = obj.getDasParent();
        // An empty qualified name is turned into null so that the fallback below applies: the
        // parent's presentable name, or "Unnamed" when there is no parent.
        String location = StringUtil.nullize(NamingUtil.getQualifiedName(parent));

        if (location == null) {
            location = parent != null ? getPresentableName(parent, true) : UNNAMED;
        }

        return location;
    }

    /**
     * Returns the icon of the direct parent, or null when there is no parent or the parent is not
     * a basic object.
     */
    public static @Nullable Icon getLocationIcon(@NotNull DasObject obj) {
        return getIcon(obj.getDasParent());
    }

    /**
     * Reads the DBMS from the root of the basic model that owns the object, and returns
     * Dbms.UNKNOWN for non-basic objects and for items without a model.
     */
    private static @NotNull Dbms getDbms(@NotNull DasObject obj) {
        Object delegate = obj instanceof DbElement dbElement ? dbElement.getDelegate() : obj;
        BasicModel model = delegate instanceof BasicItem basic ? basic.getModel() : null;
        return model != null ? model.getRoot().getDbms() : Dbms.UNKNOWN;
    }

}
