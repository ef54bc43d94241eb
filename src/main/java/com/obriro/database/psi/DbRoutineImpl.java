/*
 * Wraps a routine model object as a database PSI element under a given parent element. Package
 * name, routine kind, arguments and return argument are each answered by forwarding the call to
 * the wrapped delegate. The parent and delegate are handed to the shared base constructor.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbRoutine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbRoutineImpl extends DbObjectImpl<DasRoutine, DbElement> implements DbRoutine {
  public DbRoutineImpl(@NotNull DbElement parent, @NotNull DasRoutine delegate) {
    super(parent, delegate);
  }

  @Nullable
  @Override
  public String getPackageName() {
    return getDelegate().getPackageName();
  }

  @NotNull
  @Override
  public Kind getRoutineKind() {
    return getDelegate().getRoutineKind();
  }

  @NotNull
  @Override
  public Iterable<? extends DasArgument> getArguments() {
    return getDelegate().getArguments();
  }

  @Nullable
  @Override
  public DasArgument getReturnArgument() {
    // May be null, as the annotation allows, and is passed through from the delegate unchanged.
    return getDelegate().getReturnArgument();
  }
}
