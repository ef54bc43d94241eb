package com.obriro.database.util;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.api.psi.ExecutableSqlStatementParameter;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExecutableUtil {
    private ExecutableUtil() {
    }

    /** @return the parameters ({@code ?}, {@code :name}) of the statement, in text order */
    public static @NotNull List<ExecutableSqlStatementParameter> fetchStatementParams(@NotNull ExecutableSqlStatement statement) {
        return List.copyOf(PsiTreeUtil.collectElementsOfType(statement, ExecutableSqlStatementParameter.class));
    }
}
