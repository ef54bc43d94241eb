package com.obriro.database.model.serial;

import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.model.CascadeRule;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.Dbms;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasSimpleTypeClass;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.time.Instant;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Model export / import (DBExplorer.ExportModel / ImportModel): a model written by ModelSerializer and read back by
 * ModelDeserializer into an empty model is the same model.
 */
class ModelSerializerTest {

    private static GenericModel buildModel() {
        GenericModel model = GenericModelImpl.META.newModel();
        model.getRoot().setDbms(Dbms.POSTGRES);
        GenericDatabase db = model.getRoot().getDatabases().createOrGet("shop");
        GenericSchema schema = db.getSchemas().createOrGet("public");
        schema.setIntrospectionTimestamp(Instant.parse("2024-05-01T10:15:30Z"));
        schema.setIntrospectionState(IntrospectionState.COMPLETE);

        GenericTable dept = schema.getTables().createOrGet("dept");
        GenericTableColumn id = dept.getColumns().createOrGet("id");
        id.setDasType(new DasSimpleType(new DasSimpleTypeClass("NUMERIC"), new DataType(null, "int4", null, false, Types.INTEGER)));
        id.setNotNull(true);
        id.setSequenceSpecification(SequenceSpecification.of(1L, 1L, 1L, 2147483647L));
        GenericKey pk = dept.getKeys().createOrGet("dept_pk");
        pk.setPrimary(true);
        pk.setColumnNames("id");

        GenericTable emp = schema.getTables().createOrGet("emp");
        emp.setComment("Employees");
        emp.getColumns().createOrGet("dept_id");
        GenericForeignKey fk = emp.getForeignKeys().createOrGet("emp_dept_fk");
        fk.setColumnNames("dept_id");
        fk.setRefTableName("dept");
        fk.setRefColumnNames("id");
        fk.setOnDelete(CascadeRule.cascade);

        GenericSequence seq = schema.getSequences().createOrGet("emp_seq");
        seq.setSequenceSpecification(SequenceSpecification.of(1L, 10L, 5L, 1000L));
        return model;
    }

    private static String write(GenericModel model) throws IOException {
        StringWriter out = new StringWriter();
        ModelSerializer.writeModel(model, out);
        return out.toString();
    }

    private static String withoutTimestamp(String json) {
        return json.replaceFirst("\"timestamp\":\"[^\"]*\",", "");
    }

    @Test
    void exportedModelImportsBackUnchanged() throws IOException {
        GenericModel original = buildModel();
        String json = write(original);
        assertTrue(json.contains("\"format\":\"GIDBMODEL\""), json);
        assertTrue(json.contains("\"$database\":[{\"name\":\"shop\""), json);

        GenericModel imported = GenericModelImpl.META.newModel();
        imported.getRoot().setDbms(Dbms.POSTGRES);
        ModelDeserializer.readModel(imported, new StringReader(json));

        assertEquals(withoutTimestamp(json), withoutTimestamp(write(imported)));

        GenericSchema schema = imported.getRoot().getDatabases().get("shop").getSchemas().get("public");
        assertEquals(Instant.parse("2024-05-01T10:15:30Z"), schema.getIntrospectionTimestamp());
        GenericTable emp = schema.getTables().get("emp");
        GenericForeignKey fk = emp.getForeignKeys().get("emp_dept_fk");
        BasicTable refTable = fk.getRefTable();
        assertSame(schema.getTables().get("dept"), refTable, "the foreign key resolves to the imported table");
        assertEquals(CascadeRule.cascade, fk.getOnDelete());
        assertEquals(CascadeRule.no_action, fk.getOnUpdate());
        GenericTableColumn id = schema.getTables().get("dept").getColumns().get("id");
        assertEquals(SequenceSpecification.of(1L, 1L, 1L, 2147483647L), id.getSequenceSpecification());
        assertEquals("int4", id.getDasType().toDataType().typeName);
        assertEquals(SequenceSpecification.of(1L, 10L, 5L, 1000L), schema.getSequences().get("emp_seq").getSequenceSpecification());
    }

    @Test
    void modelOfAnotherDbmsIsRefused() throws IOException {
        String json = write(buildModel());
        GenericModel mysql = GenericModelImpl.META.newModel();
        mysql.getRoot().setDbms(Dbms.MYSQL);
        assertThrows(IOException.class, () -> ModelDeserializer.readModel(mysql, new StringReader(json)));
        assertThrows(IOException.class, () -> ModelDeserializer.readModel(mysql, new StringReader("{\"format\":\"OTHER\"}")));
    }
}
