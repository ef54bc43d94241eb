/*
 * Builds the set of explorer elements for the database UI. The structure, DDL, data and partitions
 * views are always included, and the frameworks-usage view is added only when a class from an
 * extension can be loaded by name.
 */
package com.obriro.database.ui.explorer;

import com.obriro.database.ui.explorer.datapreview.DataPreview;
import com.obriro.database.ui.explorer.dbstructure.DbStructureView;
import com.obriro.database.ui.explorer.ddlpreview.DDLPreview;
import com.obriro.database.ui.explorer.frameworkusage.FrameworksUsage;
import com.obriro.database.ui.explorer.partitions.PartitionsTab;
import com.obriro.elements.service.explorer.ExplorerElement;
import com.obriro.elements.service.explorer.ExplorerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DatabaseExplorerProvider implements ExplorerProvider
{

	@Override
	public Set<ExplorerElement> explorers()
	{
		List<ExplorerElement> explorers = new ArrayList<>(List.of(
				new DbStructureView(),
				new DDLPreview(),
				new DataPreview(),
					 new PartitionsTab()
		));
		boolean withFrameworkUsage = false;
		try {
			// Loading the class only checks that the extension is present. A
			// ClassNotFoundException leaves the flag false.
			Class.forName("com.obriro.elements.ext.view.dbprovider.FrameworkUsageProvider");
			withFrameworkUsage = true;
		} catch (ClassNotFoundException ex) {
			// this class from extension is not found, so we don't add FrameworksUsage element...
		}
		if (withFrameworkUsage)
			explorers.add(new FrameworksUsage());

		// Set.of throws on duplicate or null elements, so every element added must be non-null and
		// distinct by equals.
		return Set.of(explorers.toArray(new ExplorerElement[0]));
	}
	
}
