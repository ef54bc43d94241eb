/*
 * Decides whether a selected tree node can show a data sample, and builds the panel for it. A node
 * qualifies if it is a database item that is a table or view, or a PSI node with a table
 * reference. The reference is resolved to find the table model and its data source. The host must
 * call selected before eComponent, because the component is built from the stored node.
 */
package com.obriro.database.ui.explorer.datapreview;

import com.obriro.database.api.elements.RoledPsiElementEnrichment;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicView;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.explorer.AbstractExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;
import com.obriro.elements.utils.Icons;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import javax.swing.Icon;
import javax.swing.JComponent;

public class DataPreview extends AbstractExplorerElement
{

	/**
	 * Set by selected and read by eComponent. It is null until selected is first called.
	 */
	private ElementNode selected;

	@Override
	public String eTitle()
	{
		return "Data examples";
	}

	@Override
	public Icon eIcon()
	{
		return null;
	}

	@Override
	public JComponent eComponent()
	{
		BasicElement element = null;
		RawDataSource dataSource = null;
		// A database tree item carries both its model element and its data source directly.
		if (selected instanceof DbItemElementNode dbItemElementNode) {
			element = dbItemElementNode.getDbItem();
			dataSource = dbItemElementNode.getDataSource();
		} else if (selected instanceof RoledPsiNode roledPsiNode) {
			PsiReference reference = RoledPsiElementEnrichment.getTableReference(roledPsiNode);
			if (reference != null) {
				// The reference is resolved on each call. If it no longer resolves to a DbElement,
				// both locals stay null and the fallback panel is shown.
				PsiElement el = reference.resolve();
				if (el instanceof DbElement) {
					Object delegate = ((DbElement) el).getDelegate();
					if (delegate instanceof BasicElement) {
						element = (BasicElement) delegate;
					}
					DbDataSource dbDataSource = ((DbElement) el).getDataSource();
					dataSource = dbDataSource.getDelegateDataSource();
				}
			}
		} else {
			// This also fires when selected was never called, because a null node matches neither
			// branch.
			throw new IllegalArgumentException("Unsupported element selected: " + selected);
		}

		// The sample is loaded only for a table-like element over a JDBC source. Any other pair,
		// such as a resolved element whose delegate is not a BasicElement, gets a panel that shows
		// only a status message.
		if (element instanceof BasicLikeTable && dataSource instanceof JdbcDataSource) {
			return new DataPreviewPanel(project, (JdbcDataSource)dataSource, (BasicLikeTable)element, selected);
		} else {
			return new DataPreviewPanel(project, "Can't retrieve data");
		}
	}

	@Override
	public boolean accept(ElementNode node)
	{
		if (node instanceof DbItemElementNode dbItemElementNode) {
			BasicElement dbItem = dbItemElementNode.getDbItem();
			// Only tables and views qualify among tree items, although eComponent accepts any
			// BasicLikeTable.
			return (dbItem instanceof BasicTable || dbItem instanceof BasicView);
		} else if (node instanceof RoledPsiNode roledPsiNode) {
			// This mirrors the PSI branch of eComponent, which then needs the reference to
			// resolve.
			return RoledPsiElementEnrichment.getTableReference(roledPsiNode) != null;
		}
		return false;
	}

	@Override
	public void selected(ElementNode rp)
	{
		selected = rp;
	}

	@Override
	public int rating()
	{
		return 60;
	}

	@Override
	public ExplorerPosition position()
	{
		return ExplorerPosition.TOOL;
	}

	@Override
	public @ConfigTitle String title()
	{
		return "Data examples preview";
	}

	@Override
	public String tip()
	{
		return "Data examples preview window";
	}

	@Override
	public @ConfigIcon Icon icon()
	{
		return Icons.ANY;
	}
}
