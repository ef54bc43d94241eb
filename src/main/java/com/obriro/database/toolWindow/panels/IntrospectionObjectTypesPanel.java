/*
 * Titled two-column grid of checkboxes for choosing which object types to introspect for a DBMS. A
 * checkbox is made for every IntrospectionObjectType. Only types supported by the DBMS's
 * Introspector are made visible and added to the layout. getSelected returns the visible, checked
 * types. updateStateOnDbmsChange hides or shows boxes when the DBMS changes, keeping each box's
 * checked state.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.introspection.Introspector;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntrospectionObjectTypesPanel extends JBPanel<IntrospectionObjectTypesPanel> {

    /**
     * EnumSet.allOf iterates in enum declaration order and the LinkedHashMap keeps it, so boxes
     * are always laid out in that order.
     */
    private final Map<IntrospectionObjectType, JBCheckBox> checkBoxes = new LinkedHashMap<>();
    private Dbms dbms;

    public IntrospectionObjectTypesPanel(@NotNull EnumSet<IntrospectionObjectType> introspectionObjectTypes, @NotNull Dbms dbms) {
        super();
        EnumSet.allOf(IntrospectionObjectType.class)
                .forEach(type -> {
                    JBCheckBox cb = new JBCheckBox(type.getDisplayName());
                    if (!type.isModifiable()) {
                        // Types that are not modifiable start checked and disabled so the user
                        // cannot toggle them.
                        cb.setSelected(true);
                        cb.setEnabled(false);
                    }
                    checkBoxes.put(type, cb);
                });
        this.dbms = dbms;
        initPanel(introspectionObjectTypes, dbms);
    }

    private void initPanel(@NotNull EnumSet<IntrospectionObjectType> introspectableTypes, @NotNull Dbms dbms) {
        // Two equal-width growing columns that wrap after every second checkbox.
        setLayout(new MigLayout("wrap 2, fillx",
                "[sg, grow]" +
                        "[sg, grow]"));
        final TitledBorder titledBorder = BorderFactory.createTitledBorder(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.introspectionObjectTypes.header.label"));
        // Borrows the look and feel's text field border for the titled frame.
        titledBorder.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
        this.setBorder(titledBorder);


        // Throws NullPointerException if no Introspector is found for the DBMS.
        EnumSet<IntrospectionObjectType> supportedTypes = Objects.requireNonNull(Introspector.findByDbms(dbms)).getSupportedIntrospectionObjectTypes();
        for (Map.Entry<IntrospectionObjectType, JBCheckBox> entry : checkBoxes.entrySet()) {
            IntrospectionObjectType objectType = entry.getKey();
            JBCheckBox cb = entry.getValue();
            // Hidden boxes also get their checked state, so it is ready if a later DBMS change
            // shows them.
            cb.setSelected(introspectableTypes.contains(objectType));
            cb.setVisible(supportedTypes.contains(objectType));

            if (cb.isVisible()){
                add(cb);
            }
        }
    }

    public @NotNull EnumSet<IntrospectionObjectType> getSelected() {
        List<IntrospectionObjectType> selectedCheckboxes = checkBoxes.entrySet().stream()
                .filter(entry -> entry.getValue().isSelected() && entry.getValue().isVisible())
                .map(Map.Entry::getKey)
                .toList();

        // EnumSet.copyOf throws on an empty plain collection, so the empty case is built with
        // noneOf.
        return selectedCheckboxes.isEmpty() ? EnumSet.noneOf(IntrospectionObjectType.class) : EnumSet.copyOf(selectedCheckboxes);
    }

    public void updateStateOnDbmsChange(@Nullable Dbms dbms){
        // A null DBMS or the same instance leaves the panel unchanged.
        if (dbms!=null && this.dbms!=dbms){
            this.dbms=dbms;
            EnumSet<IntrospectionObjectType> supportedTypes = Objects.requireNonNull(Introspector.findByDbms(dbms)).getSupportedIntrospectionObjectTypes();

            checkBoxes.forEach((introspectionObjectType, jbCheckBox) -> {
                // Every box is removed first and the visible ones are added back in map order, so
                // the grid keeps declaration order after the change.
                remove(jbCheckBox);
                jbCheckBox.setVisible(supportedTypes.contains(introspectionObjectType));
                if (jbCheckBox.isVisible()){
                    add(jbCheckBox);
                }
            });
        }
    }
}
