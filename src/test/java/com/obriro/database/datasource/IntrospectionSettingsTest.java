package com.obriro.database.datasource;

import com.intellij.database.Dbms;
import com.obriro.database.introspection.IntrospectionObjectType;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IntrospectionSettingsTest {

    /** An introspector drops the object types its DBMS lacks from its data source's settings: no other data source sees that. */
    @Test
    void objectTypesOfOneDataSourceAreItsOwn() {
        GigaDataSource h2 = GigaDataSourceFactory.createDataSource(Dbms.H2);
        h2.getIntrospectionSettings().getIntrospectableDbObjectTypes().remove(IntrospectionObjectType.PARTITIONS);
        GigaDataSource postgres = GigaDataSourceFactory.createDataSource(Dbms.POSTGRES);
        assertEquals(EnumSet.allOf(IntrospectionObjectType.class), postgres.getIntrospectionSettings().getIntrospectableDbObjectTypes());
    }
}
