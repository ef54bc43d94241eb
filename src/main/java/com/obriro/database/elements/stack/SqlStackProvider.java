/*
 * Registers the two SQL stack elements, one for files and one for statements, as a fresh set on
 * each call.
 */
package com.obriro.database.elements.stack;

import com.obriro.elements.service.stack.StackElement;
import com.obriro.elements.service.stack.StackElementProvider;

import java.util.Set;

public class SqlStackProvider implements StackElementProvider {

    @Override
    public Set<StackElement> getElements() {
        return Set.of(
                new SqlFileStackElement(),
                new SqlStatementStackElement()
        );
    }

}
