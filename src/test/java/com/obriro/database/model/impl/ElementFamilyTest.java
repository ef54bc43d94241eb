package com.obriro.database.model.impl;

import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.NamedFamily;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules of the model families the introspectors rest on: lookup by name, "sync pending" refresh,
 * change notification at the end of a locked modification.
 */
class ElementFamilyTest {

    private static GenericSchema newSchema(GenericModel model) {
        return model.getRoot().getDatabases().createOrGet("db").getSchemas().createOrGet("s");
    }

    @Test
    void lookupByName() {
        GenericSchema schema = newSchema(GenericModelImpl.META.newModel());
        NamedFamily<? extends GenericTable> tables = schema.getTables();
        GenericTable emp = tables.createOrGet("Emp");
        assertSame(emp, tables.createOrGet("Emp"), "createOrGet returns the existing element");
        assertEquals(1, tables.size());
        assertSame(emp, tables.get("Emp"));
        assertNull(tables.get("EMP"), "the one-argument get is case-sensitive");
        assertSame(schema, emp.getParent());
        assertSame(schema.getDatabase(), emp.getDatabase());
        assertSame(emp, schema.findTable("Emp"));
    }

    @Test
    void refreshRemovesOnlyElementsNotSeenAgain() {
        GenericModel model = GenericModelImpl.META.newModel();
        GenericSchema schema = newSchema(model);
        GenericTable kept = schema.getTables().createOrGet("kept");
        GenericTable gone = schema.getTables().createOrGet("gone");
        kept.getColumns().createOrGet("id");

        // an introspector marks the family, re-reads what exists, then drops the rest
        schema.getTables().markChildrenSyncPending();
        assertSame(kept, schema.getTables().createOrGet("kept"));
        schema.getTables().removeSyncPendingChildren();

        assertEquals(List.of(kept), schema.getTables().jbi().toList());
        assertTrue(gone.isDropped());
        assertFalse(kept.isDropped());
        assertThrows(IllegalStateException.class, () -> gone.setComment("x"), "a dropped element can't be changed");
    }

    @Test
    void listenersHearChangesWhenTheLockIsReleased() {
        GenericModel model = GenericModelImpl.META.newModel();
        GenericTable old = newSchema(model).getTables().createOrGet("old");
        List<Set<BasicElement>> events = new ArrayList<>();
        model.addListener((added, changed, removed) -> {
            events.add(added);
            events.add(changed);
            events.add(removed);
        });
        ((AbstractModel) model).fireModified();
        events.clear();

        Object owner = new Object();
        assertTrue(model.acquireLock(owner));
        assertFalse(model.acquireLock(new Object()), "a second owner can't take the lock");
        GenericSchema schema = old.getParent();
        GenericTable created = schema.getTables().createOrGet("new");
        old.setComment("changed");
        assertTrue(events.isEmpty(), "nothing is told while the lock is held");
        assertFalse(model.releaseLock(new Object()));
        assertTrue(model.releaseLock(owner));

        assertEquals(3, events.size());
        assertEquals(Set.of(created), events.get(0));
        assertTrue(events.get(1).contains(old));
        assertFalse(events.get(1).contains(created), "a new element is reported as added only");
        assertNull(model.getLockOwner());
    }
}
