package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ProjectExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one set of data sources of a project (project-level, global, from another plugin...).
 * Implementations are project extensions of {@link #EP_NAME}; changes are published on {@link #TOPIC}.
 */
public abstract class DataSourceManager<T extends RawDataSource> {
  public static final ProjectExtensionPointName<DataSourceManager<?>> EP_NAME =
    new ProjectExtensionPointName<>("com.obriro.database.dataSourceManager");

  public static final Topic<Listener> TOPIC = new Topic<>("DATA_SOURCE_MANAGER_TOPIC", Listener.class);

  public abstract @NotNull List<T> getDataSources();

  public abstract boolean containsDataSource(@NotNull T dataSource);

  public abstract void addDataSource(@NotNull T dataSource);

  public abstract void removeDataSource(@NotNull T dataSource);

  public abstract void renameDataSource(@NotNull T dataSource, @NotNull String name);

  public abstract void setGroupName(@NotNull T dataSource, @Nullable String groupName);

  public abstract @NotNull T copyDataSource(@NotNull String newName, @NotNull T copyFrom);

  public abstract @NotNull T createEmpty();

  public abstract @Nullable AnAction getCreateDataSourceAction(@NotNull Consumer<? super T> consumer);

  public abstract boolean isLoading(@NotNull T dataSource);

  /** @return true if data sources of the class are kept by this manager */
  public abstract boolean isMyDataSource(@NotNull Class<? extends DasDataSource> clazz);

  public abstract @NotNull String getManagerName();

  /** Shows the object (or the data source itself for null) in the database explorer. */
  public abstract void navigateToModel(@NotNull T dataSource, @Nullable DasObject object);

  /** @return the managers registered for the project */
  public static @NotNull List<DataSourceManager<?>> getManagers(@NotNull Project project) {
    return EP_NAME.getExtensions(project);
  }

  /** @return the data source with the id, from any manager, or null */
  public static @Nullable RawDataSource findDataSource(@NotNull Project project, @Nullable String uniqueId) {
    if (uniqueId == null) return null;
    for (DataSourceManager<?> manager : getManagers(project)) {
      for (RawDataSource dataSource : manager.getDataSources()) {
        if (uniqueId.equals(dataSource.getUniqueId())) return dataSource;
      }
    }
    return null;
  }

  /** @return the data sources of all managers */
  public static @NotNull List<? extends RawDataSource> getDataSources(@NotNull Project project) {
    List<RawDataSource> result = new ArrayList<>();
    for (DataSourceManager<?> manager : getManagers(project)) {
      result.addAll(manager.getDataSources());
    }
    return result;
  }

  /** @return the data sources of all managers that are instances of the class */
  public static <T> @NotNull List<T> getDataSources(@NotNull Project project, @NotNull Class<T> clazz) {
    List<T> result = new ArrayList<>();
    for (RawDataSource dataSource : getDataSources(project)) {
      if (clazz.isInstance(dataSource)) result.add(clazz.cast(dataSource));
    }
    return result;
  }

  /** @return the data sources that are instances of the class, by unique id, in manager order */
  public static <T> @NotNull Map<String, T> getDataSourcesMap(@NotNull Project project, @NotNull Class<T> clazz) {
    Map<String, T> result = new LinkedHashMap<>();
    for (RawDataSource dataSource : getDataSources(project)) {
      if (clazz.isInstance(dataSource)) result.put(dataSource.getUniqueId(), clazz.cast(dataSource));
    }
    return result;
  }

  /** @return the managers that keep data sources of the class */
  @SuppressWarnings("unchecked")
  public static <T extends RawDataSource> @NotNull List<DataSourceManager<T>> allByDataSource(@NotNull Project project,
                                                                                              @NotNull Class<T> clazz) {
    List<DataSourceManager<T>> result = new ArrayList<>();
    for (DataSourceManager<?> manager : getManagers(project)) {
      if (manager.isMyDataSource(clazz)) result.add((DataSourceManager<T>)manager);
    }
    return result;
  }

  /** @return the first manager keeping data sources of the class that satisfies the condition, or null */
  public static <T extends RawDataSource> @Nullable DataSourceManager<T> byDataSource(@NotNull Project project,
                                                                                      @NotNull Class<T> clazz,
                                                                                      @NotNull Predicate<? super DataSourceManager<T>> condition) {
    for (DataSourceManager<T> manager : allByDataSource(project, clazz)) {
      if (condition.test(manager)) return manager;
    }
    return null;
  }

  /** Receives the changes of every manager's data sources. */
  public interface Listener {
    default <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    default <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    default <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource) {
    }

    default <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource,
                                                             @Nullable DataSourceChangeInfo changes) {
    }
  }
}
