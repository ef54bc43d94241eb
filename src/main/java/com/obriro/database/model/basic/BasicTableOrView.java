/*
 * Describes a table or view in the model, exposing its columns, indices, keys, foreign keys,
 * checks and triggers as families, plus system and temporary flags bound to metadata properties.
 * getColumnAttrs builds a column's attribute set from facts about the column itself and from
 * whether it appears in the primary key, any foreign key or any index. getPrimaryKey supplies the
 * key that getColumnAttrs checks.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasColumn.Attribute;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DasUtil;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicTableOrView extends DasTable, BasicLikeTable {
    /**
     * Each property binds a name and a value class to a getter and setter pair, so metadata code
     * can read and write the flag without knowing the concrete type.
     */
    BasicMetaProperty<BasicTableOrView,Boolean> PROPERTY_TEMPORARY = new BasicMetaProperty<>(
      "temporary",Boolean.class,BasicTableOrView::isTemporary,BasicTableOrView::setTemporary);
    BasicMetaProperty<BasicTableOrView,Boolean> PROPERTY_SYSTEM = new BasicMetaProperty<>(
      "system",Boolean.class,BasicTableOrView::isSystem,BasicTableOrView::setSystem);

    @Override
    @NotNull
    PositionedNamedFamily<? extends BasicTableOrViewColumn> getColumns();

    @NotNull
    NamedFamily<? extends BasicIndex> getIndices();

    @NotNull
    NamedFamily<? extends BasicKey> getKeys();

    @NotNull
    NamedFamily<? extends BasicForeignKey> getForeignKeys();

    @NotNull
    NamedFamily<? extends BasicCheck> getChecks();

    @NotNull
    NamedFamily<? extends BasicTrigger> getTriggers();

    @Override
    boolean isSystem();
    void setSystem(boolean system);

    @Override
    boolean isTemporary();
    void setTemporary(boolean temporary);

    @Override
    @NotNull
    default Set<Attribute> getColumnAttrs(@Nullable DasColumn col) {
        // A null column gets the shared empty attribute set from DasUtil rather than a new set.
        if(col == null){
            return DasUtil.NO_ATTRS;
        }else{
            String columnName = col.getName();
            EnumSet<Attribute> attrs = EnumSet.noneOf(Attribute.class);
            // Only model columns carry computed and sequence information; any other DasColumn
            // still gets key and index attributes, since those are matched by name alone.
            if(col instanceof BasicTableOrViewColumn) {
                BasicTableOrViewColumn column = (BasicTableOrViewColumn) col;
                if(column instanceof BasicTableColumn) {
                    BasicTableColumn tabColumn = (BasicTableColumn) column;
                    if(tabColumn.getSequenceSpecification() != null) {
                        attrs.add(Attribute.AUTO_GENERATED);
                    }
                }
                if(column.isComputed()){
                    attrs.add(Attribute.COMPUTED);
                }
            }

            // Key membership is tested by column name, so a column named "id" that is listed in
            // the primary key gets PRIMARY_KEY.
            BasicKey pk = getPrimaryKey();
            if(pk != null && pk.dependsOnColumn(columnName)) {
                attrs.add(Attribute.PRIMARY_KEY);
            }

            // The set only records whether an attribute is present, so each loop stops at the
            // first foreign key or index that uses the column.
            for(BasicForeignKey fk : getForeignKeys()) {
                if(fk.dependsOnColumn(columnName)) {
                    attrs.add(Attribute.FOREIGN_KEY);
                    break;
                }
            }

            for(BasicIndex index : getIndices()) {
                if(index.dependsOnColumn(columnName)) {
                    attrs.add(Attribute.INDEX);
                    break;
                }
            }

            return attrs;
        }
    }

    /**
     * Scans the keys in iteration order and returns the first one flagged primary, or null when
     * none is; if two keys were flagged, only the first would be reported.
     */
    @Nullable
    default BasicKey getPrimaryKey(){
        BasicKey pk = null;
        for(BasicKey key : getKeys()) {
            if(key.isPrimary()) {
                pk = key;
                break;
            }
        }

        return pk;
    }
}
