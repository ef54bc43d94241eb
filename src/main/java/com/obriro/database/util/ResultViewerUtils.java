/*
 * Builds a result-view title from an execution context: the file name when a database table is
 * opened, otherwise the SQL text shortened with an ellipsis.
 */
package com.obriro.database.util;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class ResultViewerUtils {

    private ResultViewerUtils() {
        //util
    }

    /*
     * Public methods.
     */

    public static @NotNull String createTitle(@NotNull ExecutionContext context, @NotNull String sql) {
        ExecutionType type = context.getType();
        if (type == ExecutionType.OPEN_DATABASE_TABLE) {
            return context.getVirtualFile().getName();
        } else {
            // Caps the title at 20 characters and keeps no tail of the SQL.
            return StringUtil.shortenTextWithEllipsis(sql, 20, 0, true);
        }
    }
}
