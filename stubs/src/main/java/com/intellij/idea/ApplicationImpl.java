// Stand-in for the IntelliJ Platform's application: created once from META-INF/plugin.xml.
package com.intellij.idea;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.concurrency.AppExecutorUtil;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
    private static ApplicationImpl instance;
    /** The open projects. */
    final List<ProjectImpl> projects = new CopyOnWriteArrayList<>();

    private ApplicationImpl(PluginXml xml) {
        super(xml, Service.Level.APP, null);
    }

    public static synchronized ApplicationImpl getInstance() {
        if (instance == null) {
            instance = new ApplicationImpl(PluginXml.load());
            Runtime.getRuntime().addShutdownHook(new Thread(instance::saveSettings));
        }
        return instance;
    }

    /** Closes the open projects and the application (state saved); the next getInstance() boots a new one. */
    static synchronized void closeInstance() {
        if (instance == null) return;
        com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
        instance.projects.forEach(ComponentManagerImpl::close);
        instance.close();
        instance = null;
    }

    public List<? extends Project> getOpenProjects() {
        return projects;
    }

    @Override
    protected Path stateFile(String fileSpec) {
        return Path.of(PathManager.getConfigPath(), "options", fileSpec);
    }

    @Override
    public void saveSettings() {
        saveStates();
        projects.forEach(ComponentManagerImpl::saveStates);
    }

    @Override
    public void invokeLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    @Override
    public void invokeLater(Runnable r, ModalityState state) {
        invokeLater(r);
    }

    @Override
    public void invokeLater(Runnable r, Condition<?> expired) {
        invokeLater(r, null, expired);
    }

    @Override
    public void invokeLater(Runnable r, ModalityState state, Condition<?> expired) {
        invokeLater(() -> {
            if (!expired.value(null)) r.run();
        });
    }

    @Override
    public void invokeAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public void invokeAndWait(Runnable r, ModalityState state) {
        invokeAndWait(r);
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable r) {
        return AppExecutorUtil.getAppExecutorService().submit(r);
    }

    @Override
    public <T> Future<T> executeOnPooledThread(Callable<T> c) {
        return AppExecutorUtil.getAppExecutorService().submit(c);
    }

    @Override
    public boolean isUnitTestMode() {
        return Boolean.getBoolean("idea.is.unit.test");
    }

    @Override
    public boolean isInternal() {
        return Boolean.getBoolean("idea.is.internal");
    }

    @Override
    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    @Override
    public void runReadAction(Runnable r) {
        r.run();
    }

    @Override
    public <T> T runReadAction(Computable<T> c) {
        return c.compute();
    }

    @Override
    public void runWriteAction(Runnable r) {
        r.run();
    }

    @Override
    public <T> T runWriteAction(Computable<T> c) {
        return c.compute();
    }
}
