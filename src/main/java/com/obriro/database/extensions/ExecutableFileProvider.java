/*
 * Lets other plugin code supply per-project handlers that turn database files, their text or
 * single PSI elements into Executable objects bound to a RawDataSource. Providers come from a
 * project extension point. getProviderByVirtualFile picks the first provider whose accept returns
 * true for a file. Each provider also states its execution types, its stack element classes and
 * the name of its explorer tab.
 */
package com.obriro.database.extensions;

import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionType;
import com.obriro.elements.service.stack.StackElement;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.extensions.ProjectExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExecutableFileProvider {

    private final Project project;
    /**
     * Extension point key: providers registered under this id are read per project through
     * getExtensions.
     */
    public static final ProjectExtensionPointName<ExecutableFileProvider> EP_NAME= new ProjectExtensionPointName<>(
            "com.obriro.database.executableFileProvider");

    protected ExecutableFileProvider(@NotNull final  Project project){
        this.project = project;
    }

    public Project getProject(){ return this.project; }

    @NotNull
    public static List<ExecutableFileProvider> getProviders(@NotNull Project project) {
        return EP_NAME.getExtensions(project);
    }

    @Nullable
    public static ExecutableFileProvider getProviderByVirtualFile(@NotNull Project project,@NotNull VirtualFile file){
        final List<ExecutableFileProvider> executables= ExecutableFileProvider.getProviders(project);

        return executables.stream()
                .filter(executable -> executable.accept(file))
                .findFirst().orElse(null);
    }

    public abstract boolean accept(@NotNull final  VirtualFile virtualFile);

    /**
     * By default offers every ExecutionType constant in declaration order; a subclass overrides
     * this to offer fewer.
     */
    public List<ExecutionType> getExecutionTypes(){ return List.of(ExecutionType.values()); };

    /**
     * Converts one PSI element, such as a single statement under the caret, into an executable, or
     * returns null when the element cannot be run.
     */
    @Nullable
    public abstract Executable toExecutable(@NotNull final PsiElement element,
                                            @NotNull final RawDataSource dataSource);

    /**
     * Builds an executable from given text tied to a file, so the text need not match the file's
     * saved content.
     */
    @Nullable
    public abstract Executable toExecutable(@NotNull final VirtualFile virtualFile,
                                            @NotNull final String content,
                                            @NotNull final RawDataSource dataSource);

    /**
     * Converts a whole PSI file into a list of executables, one per piece the provider can run.
     */
    public abstract List<Executable> toExecutable(@NotNull final PsiFile psiFile,
                                                  @NotNull final RawDataSource dataSource);

    public abstract List<Class<? extends StackElement<?>>> getStackClasses();

    @NotNull
    public abstract String getExplorerTabName();

}
