package com.intellij.database.psi;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.lang.Language;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/** A data source as PSI: the root of its objects' PSI wrappers. */
public interface DbDataSource extends DbElement, DasDataSource {
  @NotNull RawDataSource getDelegateDataSource();

  @NotNull ModificationTracker getModificationTracker();

  boolean isLoading();

  @NotNull Promise<?> getLoadingPromise();

  @NotNull DatabaseDialect getDatabaseDialect();

  @NotNull Language getQueryLanguage();

  @Override
  @NotNull DasModel getModel();

  /** @return a function giving the PSI wrapper of a model object of this data source */
  <S> Function<DasObject, S> mapper();

  @Nullable DbElement findElement(@Nullable DasObject object);

  @Nullable DbElement findElement(@NotNull ObjectPath path);

  @NotNull JBIterable<DasObject> findObjects(@NotNull ObjectPath path);

  @NotNull ModelNameIndex getNameIndex();
}
