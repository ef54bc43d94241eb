package com.obriro.database.api.elements;

import com.obriro.elements.service.view.RoledPsiNode;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoledPsiElementEnrichment {
	public static final String ENRICHMENT_TABLE_REFERENCE = "com.obriro.database.TableReference";

	private RoledPsiElementEnrichment() {
	}

	public static @Nullable PsiReference getTableReference(@NotNull RoledPsiNode roledPsiNode) {
		return ( PsiReference ) roledPsiNode.getRoled().getEnrichment( ENRICHMENT_TABLE_REFERENCE );
	}
}
