/*
 * Shows the last execution time as a code vision hint above executable SQL statements, only in
 * files that GigaSql.isGigaSqlFile accepts. The hint text comes from EXECUTION_TIME user data on
 * the statement, and a statement without that value gets no hint.
 */
package com.obriro.database.execution.runmarker;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.util.GigaSql;
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering;
import com.intellij.codeInsight.hints.codeVision.RenameAwareReferencesCodeVisionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutableStatementHintProvider extends RenameAwareReferencesCodeVisionProvider {

    @Override
    public boolean acceptsElement(@NotNull PsiElement element) {
        return element instanceof ExecutableSqlStatement;
    }

    @Override
    public @Nullable String getHint(@NotNull PsiElement element, @NotNull PsiFile file) {
        Integer executionTime = element.getUserData(ExecutionKeys.EXECUTION_TIME);

        if (executionTime != null) {
            // Example: a stored value of 125 yields the hint "125 ms".
            return executionTime + " ms";
        }

        return null;
    }

    @Override
    public boolean acceptsFile(@NotNull PsiFile file) {
        return GigaSql.isGigaSqlFile(file);
    }

    @Override
    public @NotNull List<CodeVisionRelativeOrdering> getRelativeOrderings() {
        // Asks for this hint to be placed first among the code vision entries.
        return List.of(CodeVisionRelativeOrdering.CodeVisionRelativeOrderingFirst.INSTANCE);
    }

    @Override
    public @NotNull String getId() {
        return "Database.execution_time";
    }
}
