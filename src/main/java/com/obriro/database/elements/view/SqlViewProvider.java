/*
 * Registers the three SQL view nodes as a fresh set on each call: the plain file view, the
 * explorer file view, and the statement level beneath file nodes.
 */
package com.obriro.database.elements.view;

import com.obriro.elements.service.view.ViewNode;
import com.obriro.elements.service.view.ViewNodeProvider;

import java.util.Set;

public class SqlViewProvider implements ViewNodeProvider {

    @Override
    public Set<ViewNode> getNodes() {
        return Set.of(
                new SqlFileFrameElement(),
                new SqlFileFrameExplorerElement(),
                new SqlStatementExplorerElement()
        );
    }

}
