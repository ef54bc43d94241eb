package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project service giving the data sources as PSI ({@link DbDataSource}). Its modification count grows with every
 * change of any data source; {@link #TOPIC} tells which data source changed (null: all).
 */
public abstract class DbPsiFacade extends SimpleModificationTracker {
  public static final Topic<Listener> TOPIC = new Topic<>("DB_PSI_FACADE_TOPIC", Listener.class);

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    return project.getService(DbPsiFacade.class);
  }

  public abstract @NotNull Project getProject();

  public abstract @NotNull List<DbDataSource> getDataSources();

  public abstract @Nullable DbDataSource findDataSource(@Nullable String id);

  public abstract @Nullable DbDataSource findDataSourceByFile(@NotNull VirtualFile file);

  public abstract @Nullable DbElement findElement(@Nullable DasObject object);

  public abstract @NotNull DataSourceManager<RawDataSource> getDataSourceManager(@NotNull DbDataSource dataSource);

  public abstract void clearCaches();

  public interface Listener {
    /** @param dataSource the data source that changed, or null when all may have changed */
    void onChanged(@Nullable DbDataSource dataSource);
  }
}
