/*
 * Models a foreign key that stores its referenced schema, table and columns as names and resolves
 * them on demand: the schema falls back to the key's own, the table is found in that schema, and
 * each referenced column is found in that table, with null wherever a link is missing. Stored
 * CascadeRule values are mapped to the platform's RuleAction.
 */
package com.obriro.database.model.basic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.CascadeRule;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.MultiRef;
import com.intellij.database.util.DasUtil;
import com.intellij.util.Functions;

import java.util.Arrays;
import java.util.List;

import com.intellij.database.model.DasTypedObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 外键 Basic
 */
public interface BasicForeignKey extends DasForeignKey, BasicConstraint {

    /**
     * Each meta property binds a name and value type to this interface's getter and setter; the
     * list one adds a TypeReference to keep the List<String> element type.
     */
    BasicMetaProperty<BasicForeignKey, String> PROPERTY_REF_SCHEMA_NAME = new BasicMetaProperty<>("refSchemaName", String.class, BasicForeignKey::getRefSchemaName, BasicForeignKey::setRefSchemaName);
    BasicMetaProperty<BasicForeignKey, String> PROPERTY_REF_TABLE_NAME = new BasicMetaProperty<>("refTableName", String.class, BasicForeignKey::getRefTableName, BasicForeignKey::setRefTableName);
    BasicMetaProperty<BasicForeignKey, List<String>> PROPERTY_REF_COLUMN_NAMES = new BasicMetaProperty<>("refColumnNames", List.class, new TypeReference<List<String>>() {
    }, BasicForeignKey::getRefColumnNames, BasicForeignKey::setRefColumnNames);
    BasicMetaProperty<BasicForeignKey, CascadeRule> PROPERTY_ON_UPDATE = new BasicMetaProperty<>("onUpdate", CascadeRule.class, BasicForeignKey::getOnUpdate, BasicForeignKey::setOnUpdate);
    BasicMetaProperty<BasicForeignKey, CascadeRule> PROPERTY_ON_DELETE = new BasicMetaProperty<>("onDelete", CascadeRule.class, BasicForeignKey::getOnDelete, BasicForeignKey::setOnDelete);

    @Override
    @Nullable
    String getRefTableName();

    void setRefTableName(@NotNull String refTableName);

    @Nullable
    @Override
    default BasicTable getRefTable() {
        // No table name gives null; otherwise the name is searched in the schema from
        // getRefSchema, and an unresolved schema also gives null.
        String refTableName = getRefTableName();
        if (refTableName == null) {
            return null;
        } else {
            BasicSchema refSchema = this.getRefSchema();
            return refSchema != null ? refSchema.findTable(refTableName) : null;
        }
    }

    @Nullable
    String getRefSchemaName();

    void setRefSchemaName(@Nullable String refSchemaName);

    /**
     * 未指定引用模式名时使用自身所在的模式
     */
    @Nullable
    default BasicSchema getRefSchema() {
        // A null schema name means the referenced table shares this key's schema; otherwise the
        // name is looked up in the owning database, and the result is null when there is no
        // database.
        String refSchemaName = getRefSchemaName();
        if (refSchemaName == null) {
            return this.getSchema();
        } else {
            BasicDatabase database = this.getDatabase();
            return database == null ? null : database.findSchema(refSchemaName);
        }
    }

    @NotNull
    List<String> getRefColumnNames();

    void setRefColumnNames(@NotNull List<String> refColumnNames);

    default void setRefColumnNames(String... refColNames) {
        // Arrays.asList gives a fixed-size list backed by the array.
        this.setRefColumnNames(Arrays.asList(refColNames));
    }

    @Override
    @NotNull
    default MultiRef<? extends DasTypedObject> getColumnsRef() {
        // The owning table is read once, when the ref is built; without it every column name
        // resolves to null.
        BasicLikeTable table = getLikeTable();
        return DasUtil.asRef(getColumnNames(), Functions.id(), columnName -> table == null ? null : table.getColumns().get(columnName));
    }

    @Override
    @NotNull
    default MultiRef<? extends BasicLikeColumn> getRefColumns() {
        BasicTable refTable = this.getRefTable();
        // Same as getColumnsRef, but the referenced names resolve in the referenced table, so an
        // unresolved table makes each entry null.
        MultiRef<? extends BasicLikeColumn> ref = DasUtil.asRef(this.getRefColumnNames(), Functions.id(), (columnName) -> {
            return refTable == null ? null : refTable.getColumns().get(columnName);
        });
        return ref;
    }

    @NotNull
    CascadeRule getOnUpdate();

    void setOnUpdate(@NotNull CascadeRule onUpdate);

    @NotNull
    CascadeRule getOnDelete();

    void setOnDelete(@NotNull CascadeRule onDelete);

    @Override
    default String getRefTableSchema() {
        // Returns the stored name, so it stays null when getRefSchema falls back to the key's own
        // schema.
        return this.getRefSchemaName();
    }

    @Override
    default String getRefTableCatalog() {
        BasicTable refTable = this.getRefTable();
        return DasUtil.getCatalog(refTable);
    }

    @Override
    default RuleAction getUpdateRule() {
        return getAction(this.getOnUpdate());
    }

    @Override
    default RuleAction getDeleteRule() {
        return getAction(this.getOnDelete());
    }

    @NotNull
    static RuleAction getAction(CascadeRule rule) {
        // A switch jumps to the matching case even though default sits between cases, so only
        // unlisted rules map to NO_ACTION; a null rule throws NullPointerException.
        switch (rule) {
            case cascade:
                return RuleAction.CASCADE;
            default:
                return RuleAction.NO_ACTION;
            case restrict:
                return RuleAction.RESTRICT;
            case set_null:
                return RuleAction.SET_NULL;
            case set_default:
                return RuleAction.SET_DEFAULT;
        }
    }

    @Override
    default Deferrability getDeferrability() {
        // Deferrable with initiallyDeferred false gives INITIALLY_IMMEDIATE; a non-deferrable key
        // is NOT_DEFERRABLE whatever the other flag says.
        return this.isDeferrable() ? (this.isInitiallyDeferred() ? Deferrability.INITIALLY_DEFERRED : Deferrability.INITIALLY_IMMEDIATE) : Deferrability.NOT_DEFERRABLE;
    }

}
