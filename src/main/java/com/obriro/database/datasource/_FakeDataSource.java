/*
 * Builds one in-memory database metadata model when the class loads and serves it through a single
 * shared data source object whose other properties are constants. The static block fills the model
 * top-down: a database, then two schemas, then tables, a view and a sequence, and under them typed
 * columns, indexes, keys, a foreign key, a check and triggers. Only getModel returns the populated
 * content; the other getters return fixed strings, UNKNOWN values or null. INSTANCE is initialised
 * before MODEL and the static block, but getModel reads MODEL at call time, so callers outside the
 * class see the finished model.
 */
package com.obriro.database.datasource;

import com.obriro.database.dialects.generic.model.GenericCheck;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.GenericViewColumn;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.util.Version;

import java.sql.Types;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no instance fields, so all state it exposes lives in the static MODEL.
 */
class _FakeDataSource implements RawDataSource {

    /**
     * Sole instance handed to the manager; because the model is static, every reference to it
     * shares one model per class loader.
     */
    static final _FakeDataSource INSTANCE = new _FakeDataSource();

    /**
     * Created empty from the GenericModelImpl metadata and filled only by the static block below.
     */
    private static final GenericModel MODEL = GenericModelImpl.META.newModel();

    static {
        // Each createOrGet result is cast to its Generic subtype; if another element type came
        // back, the cast would throw ClassCastException and class initialisation would fail.
        var database = (GenericDatabase) MODEL.getRoot().getDatabases().createOrGet("MyDatabase");

        var schema1 = (GenericSchema) database.getSchemas().createOrGet("MySchema_1");

        var table11 = (GenericTable) schema1.getTables().createOrGet("MyTable_1_1");

        var column111 = (GenericTableColumn) table11.getColumns().createOrGet("Column_1_1_1");
        column111.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("NUMERIC"),
                new DataType(null, "INTEGER", null, false, Types.INTEGER)));

        var table12 = (GenericTable) schema1.getTables().createOrGet("MyTable_1_2");

        var column121 = (GenericTableColumn) table12.getColumns().createOrGet("Column_1_2_1");
        column121.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("NUMERIC"),
                new DataType(null, "NUMBER", 10, 5, null, false, null, false, Types.NUMERIC)
        ));
        // Column_1_2_1 is made not-null and given a sequence specification, and it is the sole
        // column of the primary key Key_1_2_1 below.
        column121.setNotNull(true);
        column121.setSequenceSpecification(SequenceSpecification.of(1L, 1L, 1L, 99999L));

        var column122 = (GenericTableColumn) table12.getColumns().createOrGet("Column_1_2_2");
        column122.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("NUMERIC"),
                new DataType(null, "NUMBER", 8, 0, null, false, null, false, Types.NUMERIC)
        ));

        var index121 = (GenericIndex) table12.getIndices().createOrGet("Index_1_2_1");
        // Lists both columns in order, Column_1_2_1 then Column_1_2_2, while only the second is
        // named in the reverse set on the next line.
        index121.setColumnNames(column121.getName(), column122.getName());
        index121.setReverseColNames(Set.of(column122.getName()));
        index121.setUnique(true);

        var index122 = (GenericIndex) table12.getIndices().createOrGet("Index_1_2_2");
        index122.setColumnNames(column122.getName());
        index122.setUnique(false);

        // MyTable_1_2 gets a primary key on Column_1_2_1 and a non-primary key on both columns,
        // the same pair as the unique index Index_1_2_1.
        var key121 = (GenericKey) table12.getKeys().createOrGet("Key_1_2_1");
        key121.setColumnNames(column121.getName());
        key121.setPrimary(true);

        var key122 = (GenericKey) table12.getKeys().createOrGet("Key_1_2_2");
        key122.setColumnNames(column121.getName(), column122.getName());
        key122.setPrimary(false);

        var table13 = (GenericTable) schema1.getTables().createOrGet("MyTable_1_3");

        var column131 = (GenericTableColumn) table13.getColumns().createOrGet("Column_1_3_1");
        column131.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("NUMERIC"),
                new DataType(null, "NUMBER", 10, 5, null, false, null, false, Types.NUMERIC)
        ));

        var column132 = (GenericTableColumn) table13.getColumns().createOrGet("Column_1_3_2");
        column132.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("NUMERIC"),
                new DataType(null, "NUMBER", 8, 0, null, false, null, false, Types.NUMERIC)
        ));

        // Columns pair by position: Column_1_3_1 refers to Column_1_2_1 and Column_1_3_2 to
        // Column_1_2_2 in MyTable_1_2. The referenced pair matches Key_1_2_2, and each local
        // column repeats its target's NUMBER type.
        var foreignKey131 = (GenericForeignKey) table13.getForeignKeys().createOrGet("ForeignKey_1_3_1");
        foreignKey131.setColumnNames(column131.getName(), column132.getName());
        foreignKey131.setRefTableName(table12.getName());
        foreignKey131.setRefColumnNames(column121.getName(), column122.getName());

        var check131 = (GenericCheck) table13.getChecks().createOrGet("Check_1_3_1");
        check131.setColumnNames(column131.getName());
        // The predicate is built from the column name, giving "Column_1_3_1 > 10".
        check131.setPredicate("%s > 10".formatted(column131.getName()));

        var tableTrigger131 = (GenericTrigger) table13.getTriggers().createOrGet("TableTrigger_1_3_1");
        tableTrigger131.setComment("A trigger being executed after statement on insert, update, delete");
        tableTrigger131.setColumnNames(column131.getName(), column132.getName());
        // The leading empty string turns every following + into string concatenation, whatever the
        // type of code, so the three event codes reach TrigEvent.of joined as one string instead
        // of being added together.
        tableTrigger131.setEvents(TrigEvent.of(
                "" + TrigEvent.INSERT.code
                        + TrigEvent.UPDATE.code
                        + TrigEvent.DELETE.code)
        );
        // The table trigger fires after the statement, while the view trigger below uses
        // INSTEAD_OF; both cover the same three events.
        tableTrigger131.setTurn(TrigTurn.AFTER_STMT);
        tableTrigger131.setSource("-- Just a sample table trigger body");

        var view11 = (GenericView) schema1.getViews().createOrGet("MyView_1_1");

        var viewColumn111 = (GenericViewColumn) view11.getColumns().createOrGet("Column_1_1_1");
        viewColumn111.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("VARCHAR"),
                new DataType(null, "VARCHAR", 12, 0, null, false, null, false, Types.VARCHAR)));
        viewColumn111.setNotNull(true);

        var viewColumn112 = (GenericViewColumn) view11.getColumns().createOrGet("Column_1_1_2");
        viewColumn112.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("VARCHAR"),
                new DataType(null, "VARCHAR", 255, 0, null, false, null, false, Types.VARCHAR)));
        viewColumn112.setNotNull(true);

        // Unlike the table trigger, this one is given no column names.
        var trigger111 = (GenericTrigger) view11.getTriggers().createOrGet("ViewTrigger_1_1_1");
        trigger111.setComment("A trigger being executed instead of row on insert, update, delete");
        trigger111.setEvents(TrigEvent.of(
                "" + TrigEvent.INSERT.code
                        + TrigEvent.UPDATE.code
                        + TrigEvent.DELETE.code)
        );
        trigger111.setTurn(TrigTurn.INSTEAD_OF);
        trigger111.setSource("-- Just a sample view trigger body");

        var sequence11 = (GenericSequence) schema1.getSequences().createOrGet("Sequence_1_1");
        // Same first three arguments as the column's specification, but the last is Long.MAX_VALUE
        // instead of 99999.
        sequence11.setSequenceSpecification(SequenceSpecification.of(1L, 1L, 1L, Long.MAX_VALUE));


        // The second schema holds only tables, with columns of character, date, time and binary
        // types and no indexes, keys, checks or triggers.
        var schema2 = (GenericSchema) database.getSchemas().createOrGet("MySchema_2");

        var table21 = (GenericTable) schema2.getTables().createOrGet("MyTable_2_1");

        var column211 = (GenericTableColumn) table21.getColumns().createOrGet("Column_2_1_1");
        column211.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("CHARACTER"),
                new DataType(null, "CHAR", 12, 0, null, false, null, false, Types.CHAR)));

        var column212 = (GenericTableColumn) table21.getColumns().createOrGet("Column_2_1_2");
        column212.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("VARCHAR"),
                new DataType(null, "VARCHAR", 12, 0, null, false, null, false, Types.VARCHAR)));


        var column213 = (GenericTableColumn) table21.getColumns().createOrGet("Column_2_1_3");
        column213.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("DATE"),
                new DataType(null, "DATE", null, false, Types.DATE)));

        var column214 = (GenericTableColumn) table21.getColumns().createOrGet("Column_2_1_4");
        column214.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("TIME"),
                new DataType(null, "TIME", null, false, Types.TIME)));

        var column215 = (GenericTableColumn) table21.getColumns().createOrGet("Column_2_1_5");
        column215.setDasType(new DasSimpleType(
                new DasSimpleTypeClass("BLOB"),
                new DataType(null, "BLOB", null, false, Types.BLOB)));

        var table22 = (GenericTable) schema2.getTables().createOrGet("MyTable_2_2");

        // This column is created with no DAS type or any other property set.
        table22.getColumns().createOrGet("Column_2_2_1");

        // The result is not used further: MyTable_2_3 is created with no columns at all.
        var table23 = (GenericTable) schema2.getTables().createOrGet("MyTable_2_3");
    }

    @Override
    public @Nullable String getGroupName() {
        return "Fake group";
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public @NotNull String getDistinctiveName() {
        // Appends a marker to getName, giving "Fake DS[Fake]".
        return getName() + "[Fake]";
    }

    @Override
    public @NotNull String getUniqueId() {
        // A constant, so every project and every run reports the same id for this data source.
        return "fake-ds-0123456789abcdef-xxx";
    }

    @Override
    public @NotNull String getName() {
        return "Fake DS";
    }

    @Override
    public @Nullable String getComment() {
        return "Fake data source";
    }

    @Override
    public @NotNull NameVersion getDatabaseVersion() {
        return NameVersion.UNKNOWN;
    }

    @Override
    public @Nullable RawConnectionConfig getConnectionConfig() {
        // No connection configuration exists, so the model comes only from MODEL and not from any
        // connection.
        return null;
    }

    @Override
    public @NotNull DasModel getModel() {
        // Returns the shared model built in the static block, not a copy, so any change made
        // through it is visible to every user of INSTANCE.
        return MODEL;
    }

    @Override
    public @NotNull Dbms getDbms() {
        // Dbms and version are left unknown, matching the UNKNOWN database version above.
        return Dbms.UNKNOWN;
    }

    @Override
    public @Nullable Version getVersion() {
        return null;
    }

    @Override
    public Icon getIcon(int flags) {
        // No icon is supplied, whatever flags value is passed.
        return null;
    }

    @Override
    public @Nullable String getDefaultSchema() {
        return null;
    }

    @Override
    public @Nullable String getDefaultCatalog() {
        return null;
    }
}
