/*
 * Models a table inside a schema. It holds its columns in a positioned named family, its
 * partitions in a family, and three optional text fields (extra DDL, partition key, partition
 * DDL), each published as a meta property.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicTable extends BasicSchemaChildObject, BasicTableOrView {
    BasicMetaProperty<BasicTable, String> PROPERTY_EXTRA_DDL = new BasicMetaProperty<>("extraDdl", String.class, BasicTable::getExtraDdl, BasicTable::setExtraDdl);
    BasicMetaProperty<BasicTable, String> PROPERTY_PARTITION_KEY = new BasicMetaProperty<>("partitionKey", String.class, BasicTable::getPartitionKey, BasicTable::setPartitionKey);
    BasicMetaProperty<BasicTable, String> PROPERTY_PARTITIONS_DDL = new BasicMetaProperty<>("partitionsDdl", String.class, BasicTable::getPartitionsDdl, BasicTable::setPartitionsDdl);

    /**
     * Narrows the inherited column family type so callers receive BasicTableColumn elements.
     */
    @Override
    @NotNull
    PositionedNamedFamily<? extends BasicTableColumn> getColumns();

    @Nullable
    String getExtraDdl();

    void setExtraDdl(@Nullable String extraDdl);

    @Nullable
    String getPartitionKey();

    void setPartitionKey(@Nullable String partitionKey);

    @Nullable
    String getPartitionsDdl();

    void setPartitionsDdl(@Nullable String partitionsDdl);

    /**
     * Partitions are typed as a plain Family, unlike columns, which use a PositionedNamedFamily.
     */
    @NotNull
    Family<? extends BasicTablePartition> getPartitions();
}
