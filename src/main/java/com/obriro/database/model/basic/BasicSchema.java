/*
 * Models a schema as a namespace whose parent is a database. It carries the time and version of
 * its last introspection and provides a lookup of tables by name across its families.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.model.meta.BasicMetaProperty;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicSchema extends BasicNamespace, BasicNamedElement, IntrospectionErrorAware {
    /**
     * The timestamp is a nullable Instant, while the version is a primitive int that boxes to
     * Integer through its meta property.
     */
    BasicMetaProperty<BasicSchema, Instant> PROPERTY_INTROSPECTION_TIMESTAMP = new BasicMetaProperty<>("introspectionTimestamp", Instant.class, BasicSchema::getIntrospectionTimestamp, BasicSchema::setIntrospectionTimestamp);
    BasicMetaProperty<BasicSchema, Integer> PROPERTY_INTROSPECTION_VERSION = new BasicMetaProperty<>("introspectionVersion", Integer.class, BasicSchema::getIntrospectionVersion, BasicSchema::setIntrospectionVersion);

    @Override
    @Nullable
    default BasicDatabase getDatabase() {
        // The parent is declared as a BasicDatabase, so the database is simply the parent, and
        // null when the parent is null.
        return this.getParent();
    }

    @Override
    @Nullable
    BasicDatabase getParent();

    @Override
    @Nullable
    default NamedFamily<? extends BasicSchema> getParentFamily() {
        // Schemas report no parent family.
        return null;
    }

    int getIntrospectionVersion();
    void setIntrospectionVersion(int version);

    @Nullable
    Instant getIntrospectionTimestamp();
    void setIntrospectionTimestamp(@Nullable Instant introspectionTimestamp);

    @Nullable
    default BasicTable findTable(@NotNull String name) {
        // Families are scanned in getFamilies order and the first hit is returned. If two table
        // families both hold "orders", the earlier family wins. The result is null when nothing
        // matches or there are no families.
        for (Family<?> family : getFamilies()) {
            // Both tests must pass: a family whose meta object is not a BasicTable kind is
            // skipped, and so is a table family that is not a NamedFamily, since only NamedFamily
            // offers lookup by name.
            if (family.getMetaObject().kindOf(BasicTable.class) && family instanceof NamedFamily<?> namedFamily) {
                BasicElement element = namedFamily.get(name);
                if (element != null) {
                    // The cast relies on the kindOf check above, which tells that this family
                    // holds BasicTable elements.
                    return (BasicTable) element;
                }
            }
        }
        return null;
    }
}
