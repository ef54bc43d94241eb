package com.obriro.database.model.meta;

import com.obriro.database.model.basic.BasicModel;
import com.intellij.database.Dbms;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The description of a kind of model: its DBMS, the meta object of its root (with the tree of child kinds below it)
 * and the factory of its models.
 *
 * @param <M> the model type
 */
public class BasicMetaModel<M extends BasicModel> implements BasicMetaItem {
    @NotNull
    private final Dbms dbms;
    @NotNull
    private final BasicMetaObject<?> root;
    @NotNull
    private final Function<BasicMetaModel<M>, ? extends M> modelFactory;

    public BasicMetaModel(@NotNull Dbms dbms, @NotNull BasicMetaObject<?> root,
                          @NotNull Function<BasicMetaModel<M>, ? extends M> modelFactory) {
        this.dbms = dbms;
        this.root = root;
        this.modelFactory = modelFactory;
        root.setModel(this);
    }

    @NotNull
    public Dbms getDbms() {
        return dbms;
    }

    @NotNull
    public BasicMetaObject<?> getRoot() {
        return root;
    }

    /**
     * @return a new empty model (with its root only).
     */
    @NotNull
    public M newModel() {
        return modelFactory.apply(this);
    }

    @Override
    public String toString() {
        return dbms.getDisplayName() + " meta model";
    }
}
