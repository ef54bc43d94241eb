package com.obriro.database.introspection;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Which objects a loader introspects: the mode map built from the requested paths, and the name filter.
 */
class IntrospectionUtilTest {

    /** A context of requested paths; the loaders' helpers read only the paths, not the connection or data source. */
    private static IntrospectionContext<Object, ConnectableDataSource<Object, ?>> context(ObjectPath... paths) {
        IntrospectionContext<Object, ConnectableDataSource<Object, ?>> context = new IntrospectionContext<>(new Object(), null, null);
        for (ObjectPath path : paths) context.addIntrospectionPath(path);
        return context;
    }

    @Test
    void modeMapTellsWhichChildrenAreRequestedWholeOrBelow() {
        GenericModel model = GenericModelImpl.META.newModel();
        GenericDatabase db = model.getRoot().getDatabases().createOrGet("db");
        GenericSchema s1 = db.getSchemas().createOrGet("s1");
        GenericSchema s2 = db.getSchemas().createOrGet("s2");
        ObjectPath dbPath = ObjectPathUtil.pathToRoot(db);
        ObjectPath tablePath = ObjectPathUtil.pathToRoot(s1).append("t", ObjectKind.TABLE);

        var ctx = context(tablePath, ObjectPathUtil.pathToRoot(s2));
        assertEquals(Map.of("s1", false, "s2", true), IntrospectionUtil.getIntrospectionModeMap(dbPath, ObjectKind.SCHEMA, ctx));

        // the object itself takes precedence over a request below it
        ctx = context(tablePath, ObjectPathUtil.pathToRoot(s1));
        assertEquals(Map.of("s1", true), IntrospectionUtil.getIntrospectionModeMap(dbPath, ObjectKind.SCHEMA, ctx));

        // a request of the parent (or above) means everything below: no map
        assertNull(IntrospectionUtil.getIntrospectionModeMap(dbPath, ObjectKind.SCHEMA, context(ObjectPathUtil.pathToRoot(model.getRoot()))));
        assertEquals(Map.of(), IntrospectionUtil.getIntrospectionModeMap(ObjectPathUtil.pathToRoot(s2), ObjectKind.TABLE, context(tablePath)));

        assertThrows(IllegalArgumentException.class,
                () -> IntrospectionUtil.getIntrospectionModeMap(dbPath, ObjectKind.TABLE, context(tablePath)));
    }

    @Test
    void nameFilterMatchesWholeName() {
        Pattern pattern = Pattern.compile("app_.*");
        assertTrue(IntrospectionUtil.isSuitableForIntrospection(null, "anything"));
        assertTrue(IntrospectionUtil.isSuitableForIntrospection(pattern, "app_users"));
        assertFalse(IntrospectionUtil.isSuitableForIntrospection(pattern, "my_app_users"));
        assertFalse(IntrospectionUtil.isSuitableForIntrospection(pattern, null));
        assertTrue(IntrospectionUtil.isSuitableForIntrospection(Pattern.compile(".*"), null));
    }
}
