/*
 * Supplies quick documentation for database elements: the provider answers only for DbElement and
 * wraps it in a target that renders the element's DDL as highlighted HTML, or its bold name when
 * no DDL comes back. Each target owns a pointer built from smart PSI pointers, which can later
 * rebuild an equivalent target after PSI changes or yield nothing once the element is gone.
 */
package com.obriro.database.documentation;

import com.obriro.database.ddl.DdlProvider;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.util.PresentationUtil;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.psi.DbElement;
import com.intellij.model.Pointer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.backend.documentation.DocumentationResult;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider;
import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseDocumentationTargetProvider implements PsiDocumentationTargetProvider {

    @Override
    public @Nullable DocumentationTarget documentationTarget(@NotNull PsiElement element,
                                                             @Nullable PsiElement originalElement) {
        // Other PSI elements get null, leaving them to other documentation providers.
        if (element instanceof DbElement target) {
            return new DatabaseDocumentationTarget(element.getProject(), target, originalElement);
        }
        else {
            return null;
        }
    }

    /**
     * Holds the database element, the optional element documentation was requested from, and the
     * pointer that can recreate this target.
     */
    private static class DatabaseDocumentationTarget implements DocumentationTarget {
        private final @NotNull DbElement target;
        private final @Nullable PsiElement source;
        private final @NotNull DatabaseDocumentationTargetPointer pointer;

        /**
         * Used by the pointer's dereference, which passes itself in so recreated targets share one
         * pointer instead of building new smart pointers.
         */
        DatabaseDocumentationTarget(@NotNull DbElement target, @Nullable PsiElement source,
                                    @NotNull DatabaseDocumentationTargetPointer pointer) {
            this.target = target;
            this.source = source;
            this.pointer = pointer;
        }

        DatabaseDocumentationTarget(@NotNull Project project, @NotNull DbElement target, @Nullable PsiElement source) {
            this(target, source, new DatabaseDocumentationTargetPointer(project, target, source));
        }

        /**
         * Returns the same pointer on each call, created once at construction.
         */
        @Override
        public @NotNull Pointer<? extends DocumentationTarget> createPointer() {
            return pointer;
        }

        @Override
        public @NotNull TargetPresentation computePresentation() {
            return TargetPresentation.builder(PresentationUtil.getPresentableText(target))
                                     .icon(PresentationUtil.getIcon(target))
                                     .locationText(
                                             PresentationUtil.getLocationString(target),
                                             PresentationUtil.getLocationIcon(target)
                                     )
                                     .presentation();
        }

        @Override
        public @Nullable Navigatable getNavigatable() {
            return DocumentationTarget.super.getNavigatable();
        }

        @Override
        public @Nullable DocumentationResult computeDocumentation() {
            // tryCast hands null to the generic DDL provider when the element's delegate is not a
            // BasicElement.
            final String ddl = DdlProvider.getGenericProvider()
                    .createDdl(ObjectUtils.tryCast(target.getDelegate(), BasicElement.class));

            final String html;

            // The DDL is turned into HTML for the element's project and wrapped in pre so line
            // breaks and indentation are kept.
            if (ddl != null) {
                String formattedDdl = SqlUtil.sqlToHtml(target.getProject(), ddl);
                html = "<pre>" + formattedDdl + "</pre>";
            }
            else {
                String presentable = PresentationUtil.getPresentableText(target);
                // The name is XML-escaped so a name such as a<b shows literally instead of being
                // read as markup.
                presentable = StringUtil.escapeXmlEntities(presentable);
                html = "<b>" + presentable + "</b>";
            }

            return DocumentationResult.documentation(html);
        }

        @Override
        public @Nullable String computeDocumentationHint() {
            // The hint is only the plain presentable name, without the DDL.
            return PresentationUtil.getPresentableText(target);
        }
    }

    /**
     * Rebuilds a documentation target from smart pointers, which keep pointing at the element
     * across PSI edits.
     */
    private static class DatabaseDocumentationTargetPointer implements Pointer<DocumentationTarget> {

        private final @NotNull Pointer<? extends DbElement> target;
        private final @Nullable Pointer<? extends PsiElement> source;

        DatabaseDocumentationTargetPointer(@NotNull Pointer<? extends DbElement> target,
                                           @Nullable Pointer<? extends PsiElement> source) {
            this.target = target;
            this.source = source;
        }

        private DatabaseDocumentationTargetPointer(@NotNull Project project,
                                                   @NotNull DbElement target,
                                                   @Nullable PsiElement source) {
            this(SmartPointerManager.getInstance(project), target, source);
        }

        /**
         * A smart pointer for the source is made only when a source was given; a null source stays
         * null and never invalidates the target later.
         */
        private DatabaseDocumentationTargetPointer(@NotNull SmartPointerManager smartPointerManager,
                                                   @NotNull DbElement target,
                                                   @Nullable PsiElement source) {
            this(smartPointerManager.createSmartPsiElementPointer(target),
                    source != null ? smartPointerManager.createSmartPsiElementPointer(source) : null);
        }

        @Override
        public @Nullable DocumentationTarget dereference() {
            // A deleted or invalid database element yields null, so no target is rebuilt.
            final DbElement target = this.target.dereference();
            if (target == null) {
                return null;
            }
            // A source that was given but is gone invalidates the whole target
            final PsiElement source;
            if (this.source != null) {
                source = this.source.dereference();
                if (source == null) {
                    return null;
                }
            }
            else {
                source = null;
            }
            // Passes this pointer on, so the new target's createPointer returns this same object.
            return new DatabaseDocumentationTarget(target, source, this);
        }
    }
}
