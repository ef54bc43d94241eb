/*
 * Registers a DDL provider for the MONGO database kind that returns no DDL creator for any
 * element, standalone or not.
 */
package com.obriro.database.dialects.mongo.ddl;

import com.obriro.database.ddl.AbstractDdlProvider;
import com.obriro.database.model.basic.BasicElement;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.Nullable;

public class MongoDdlProvider
        extends AbstractDdlProvider {
    public MongoDdlProvider() {
        super(Dbms.MONGO);
    }

    @Override
    protected @Nullable AbstractDdlProvider.DdlCreator getDdlCreator(@Nullable BasicElement element, boolean standalone) {
        return null;
    }
}
