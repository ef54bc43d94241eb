/*
 * Looks up the language registered under LANGUAGE_ID and its file type in the platform registries,
 * and tells whether a language, virtual file or PSI file belongs to it. Every member copes with
 * the language not being registered: checks return false, lookups return null, and one lookup
 * falls back to plain text.
 */
package com.obriro.database.util;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GigaSql {

    public static final String LANGUAGE_ID = "GIGA-SQL";

    private GigaSql() {
    }

    public static boolean isGigaSqlLanguage(@NotNull Language language) {
        // isKindOf also accepts languages derived from this one, not just the exact ID.
        return language.isKindOf(LANGUAGE_ID);
    }

    /**
     * Decided by the file type registered for the file, not by parsed content.
     */
    public static boolean isGigaSqlFile(@Nullable VirtualFile virtualFile) {
        if (virtualFile == null) {
            return false;
        }
        LanguageFileType sqlFileType = getGigaSqlFileType();
        if (sqlFileType == null) {
            return false;
        }
        return FileTypeRegistry.getInstance().isFileOfType(virtualFile, sqlFileType);
    }

    /**
     * Decided by the PSI file's language, so derived dialects count too.
     */
    public static boolean isGigaSqlFile(@Nullable PsiFile psiFile) {
        return psiFile != null && isGigaSqlLanguage(psiFile.getLanguage());
    }

    @Nullable
    public static Language getGigaSqlLanguage() {
        return Language.findLanguageByID(LANGUAGE_ID);
    }

    @Nullable
    public static LanguageFileType getGigaSqlFileType() {
        Language sqlLanguage = GigaSql.getGigaSqlLanguage();
        return sqlLanguage != null
                ? FileTypeRegistry.getInstance().findFileTypeByLanguage(sqlLanguage)
                : null;
    }

    @NotNull
    public static LanguageFileType getGigaSqlFileTypeOrPlainText() {
        LanguageFileType sqlFileType = getGigaSqlFileType();
        return sqlFileType != null ? sqlFileType : PlainTextFileType.INSTANCE;
    }

    public static boolean isGigaSqlAvailable() {
        return GigaSql.getGigaSqlLanguage() != null;
    }
}
