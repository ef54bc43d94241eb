/*
 * Holds a model built by the subclass and tells registered listeners on the UI thread whenever
 * that model changes or is swapped. The constructor asks createModel for the first model and hooks
 * one shared model listener into it; setModel moves that listener to a new model. Every change the
 * model reports goes through modelChanged at once. runBatch also counts changes made inside
 * possibly nested batches and sends one more notification when the outermost batch ends, if any
 * change happened.
 */
package com.obriro.database.datasource;

import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicModelListener;
import com.intellij.database.Dbms;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.util.Version;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ModalityUiUtil;

import java.util.EventListener;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base Data Source Implementation.<br><br>
 *
 * This class is a minimal implementation that has to be further derived. <br><br>
 *
 * <p>The class implements the model holding, the read-only flag and listeners management logic</p>
 *
 */
public abstract class BasicDataSource extends AbstractDataSource {
  private static final Logger LOG = Logger.getInstance(BasicDataSource.class);

  private boolean readOnly;
  /**
   * Volatile so that threads calling getModel see a model installed by setModel on another thread.
   */
  private volatile @NotNull BasicModel model;

  /**
   * Nesting depth of runBatch calls; zero means no batch is running.
   */
  private final AtomicInteger batchCounter = new AtomicInteger();
  /**
   * Number of model changes seen while a batch was running; reset to zero when the outermost batch
   * ends.
   */
  private final AtomicInteger batchChanges = new AtomicInteger();

  private final EventDispatcher<Listener> eventDispatcher;
  private final BasicModelListener        modelListener;

  public BasicDataSource() {
    // createModel runs inside this base constructor, before any subclass field is assigned, so an
    // override must not depend on subclass state.
    model           = createModel();
    eventDispatcher = EventDispatcher.create(Listener.class);
    // The same listener instance is added to and removed from each model, so setModel can detach
    // it from the old model by identity.
    modelListener   = (c, m, d) -> {
      if (isInBatch()) batchChanges.incrementAndGet();
      modelChanged();
    };
    model.addListener(modelListener);
  }

  @NotNull
  protected abstract BasicModel createModel();

  @Override
  public @NotNull BasicModel getModel() {
    return model;
  }

  /**
   * Models are compared by identity; passing the current model again does nothing, with no count
   * bump and no notification.
   */
  public void setModel(@NotNull final BasicModel newModel) {
    BasicModel oldModel = model;
    if (oldModel != newModel) {
      // The listener is removed before the swap so later changes to the old model no longer notify
      // this data source.
      if (oldModel != null) oldModel.removeListener(modelListener);
      model = newModel;
      incModificationCount();
      if (newModel != null) newModel.addListener(modelListener);
      notifyModelReplaced(oldModel, newModel);
      modelChanged();
    }
  }

  /**
   * Can be overridden in subclasses if some extra logic is required.
   */
  public void modelChanged() {
    // Runs at once when already on the UI thread, otherwise queues the loop under the default
    // modality state.
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
      for (Listener listener : eventDispatcher.getListeners()) {
        try {
          listener.dataSourceModelUpdated(this);
        } catch (ProcessCanceledException e) {
          throw e;
        } catch (Exception e) {
          LOG.error(dataSourceLogMessage(this, "exception " + e.getClass().getName() + ": " + e.getMessage()), e);
        }
      }
    });
  }

  public void addListener(@NotNull final Listener listener) {
    eventDispatcher.addListener(listener);
  }

  public void removeListener(@NotNull final Listener listener) {
    eventDispatcher.removeListener(listener);
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(final boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public @NotNull Dbms getDbms() {
    // The URL is tried first; the driver class name is consulted only when the URL gives
    // Dbms.UNKNOWN.
    Dbms dbms = Dbms.fromString(getConnectionConfig().getUrl());
    if (dbms == Dbms.UNKNOWN) dbms = Dbms.fromString(getConnectionConfig().getDriverClass());
    return dbms;
  }

  @Override
  public @NotNull Version getVersion() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public @NotNull NameVersion getDatabaseVersion() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public @Nullable RawConnectionConfig getConnectionConfig() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  // ----------------------------------
  // Batch processing support
  // ----------------------------------

  public boolean isInBatch() { return batchCounter.get() != 0; }

  /**
   * Example: an outer batch wraps an inner one and the model changes three times; the counter goes
   * 1, 2, back to 1 with no extra notification, then to 0, where batchChanges returns 3 and is
   * reset, so modelChanged fires once more.
   */
  public void runBatch(Runnable runnable) {
    batchCounter.incrementAndGet();
    try {
      runnable.run();
    } finally {
      if (batchCounter.decrementAndGet() == 0 && batchChanges.getAndSet(0) != 0) modelChanged();
    }
  }

  // ----------------------------------
  // Exception Handling
  // ----------------------------------

  protected static @NotNull String dataSourceLogMessage(@NotNull BasicDataSource ds, @NotNull String message) {
    // Yields text such as: Data source "name" (id): message.
    return "Data source \"" + ds.getDistinctiveName() + "\" (" + ds.getUniqueId() + "): " + message;
  }

  //----------------------------------
  // Event listener
  //----------------------------------

  public interface Listener extends EventListener {
    /**
     * Called on the UI thread from modelChanged with the data source whose model changed.
     */
    void dataSourceModelUpdated(@NotNull BasicDataSource dataSource);
  }
}
