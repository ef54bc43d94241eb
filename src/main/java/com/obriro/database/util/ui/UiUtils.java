/*
 * Factory and sizing helpers for the Swing widgets in forms: pinned-width labels, borderless icon
 * and close buttons, checkboxes, strike-through fonts and enum combo boxes. The read-only combo
 * box shows enum names with underscores turned into spaces. The editable combo box selects a
 * constant by its HasStringValue text and otherwise falls back to free text or to the NOT_SET or
 * DEFAULT placeholder. Each combo box gets its listener only after its initial selection is set.
 */
package com.obriro.database.util.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiUtils {
    /**
     * Width in pixels shared by labels so that field editors line up; the height comes from the
     * Label.height UI setting, or 20 when that setting is absent.
     */
    public static final int DEFAULT_LABEL_WIDTH = 110;

    public static final String NOT_SET = "NOT SET";

    public static final String DEFAULT = "DEFAULT";

    public static JLabel setLabelSize(@NotNull JLabel label) {
        // Giving the preferred, minimum and maximum sizes the same value pins the label, so
        // layouts that honour these sizes can neither stretch nor shrink it.
        label.setPreferredSize(new Dimension(DEFAULT_LABEL_WIDTH, JBUI.getInt("Label.height", 20)));
        label.setMinimumSize(new Dimension(DEFAULT_LABEL_WIDTH, JBUI.getInt("Label.height", 20)));
        label.setMaximumSize(new Dimension(DEFAULT_LABEL_WIDTH, JBUI.getInt("Label.height", 20)));

        return label;
    }

    /**
     * Applies the same pinning with a width chosen by the caller and returns the label so the call
     * can be used inline.
     */
    public static JLabel setLabelSize(@NotNull JLabel label, int width) {
        label.setPreferredSize(new Dimension(width, JBUI.getInt("Label.height", 20)));
        label.setMinimumSize(new Dimension(width, JBUI.getInt("Label.height", 20)));
        label.setMaximumSize(new Dimension(width, JBUI.getInt("Label.height", 20)));

        return label;
    }

    public static JBLabel createLabelForSeparator(String labelText) {
        JBLabel label = new JBLabel(labelText);

        // Takes the theme's inactive text colour by name, so the heading follows light and dark
        // themes.
        label.setForeground(JBColor.namedColor("TextField.inactiveForeground"));

        return label;
    }

    @NotNull
    public static JButton createIconButton(Icon icon, String toolTipText, ActionListener actionListener) {
        JButton button = new JButton(icon);

        // The button is pinned to 16 pixels wide and 34 tall whatever the size of the icon.
        button.setPreferredSize(new Dimension(16, 34));
        button.setMaximumSize(new Dimension(16, 34));
        button.setMinimumSize(new Dimension(16, 34));

        button.setToolTipText(toolTipText);

        // With no border and no filled background, only the icon is drawn, flat against its
        // container.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);

        button.addActionListener(actionListener);

        return button;
    }

    @NotNull
    public static JButton createCloseButton(int width, int height, ActionListener closeListener) {
        final JButton button = new JButton(AllIcons.Actions.Close);

        button.setPreferredSize(new Dimension(width, height));
        button.setMaximumSize(new Dimension(width, height));
        button.setMinimumSize(new Dimension(width, height));

        button.setBorderPainted(false);
        button.setContentAreaFilled(false);

        button.addActionListener(closeListener);

        // Swaps in the hovered close icon while the pointer is over the button and restores the
        // plain icon when it leaves.
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                button.setIcon(AllIcons.Actions.CloseHovered);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setIcon(AllIcons.Actions.Close);
            }

        });

        return button;
    }

    @NotNull
    public static <T extends Enum<T>> JComboBox<T> createEnumComboBox(@NotNull Class<T> enumClass,
                                                                      @NotNull T selectedValue,
                                                                      @Nullable ActionListener actionListener) {
        T[] listOptions = enumClass.getEnumConstants();
        JComboBox<T> enumComboBox = new JComboBox<>(listOptions);
        // replace underscores with space in enum name
        enumComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value,
                                                          int index, boolean isSelected, boolean cellHasFocus) {
                // Only the shown text changes: a constant READ_ONLY is displayed as READ ONLY,
                // while getSelectedItem still returns the enum constant.
                return super.getListCellRendererComponent(list,
                    value.toString().replaceAll("_", " "), index, isSelected, cellHasFocus);
            }
        });
        enumComboBox.setSelectedItem(selectedValue);
        // Added after setSelectedItem, so selecting the initial value does not fire the listener.
        enumComboBox.addActionListener(actionListener);
        return enumComboBox;
    }

    // With StringValue
    @NotNull
    public static <T extends Enum<T> & HasStringValue> JComboBox<T> createEnumEditableComboBox(
        @NotNull Class<T> enumClass,
        @Nullable String initialValue,
        @Nullable ActionListener actionListener
    ) {
        return createEnumEditableComboBox(enumClass, initialValue, false, actionListener);
    }

    @NotNull
    public static <T extends Enum<T> & HasStringValue> JComboBox<T> createEnumEditableComboBox(
        @NotNull Class<T> enumClass,
        @Nullable String initialValue,
        boolean addDefautLabel,
        @Nullable ActionListener actionListener
    ) {
        T[] listOptions = enumClass.getEnumConstants();
        JComboBox<T> enumComboBox = new JComboBox<>(listOptions);
        // The box is editable so that the user can type a value that matches no constant; the
        // selected item may then be a String instead of a T.
        enumComboBox.setEditable(true);

        // Find enum with matching string value.
        if (initialValue != null) {
            T selectedEnum = null;
            // Scans in declaration order, and the first constant whose getStringValue equals
            // initialValue exactly, case included, wins.
            for (T enumValue : listOptions) {
                if (enumValue.getStringValue().equals(initialValue)) {
                    selectedEnum = enumValue;
                    break;
                }
            }

            // When nothing matches, the raw text is selected: if the constants give "a" and "b",
            // an initialValue of "c" shows c in the editor.
            enumComboBox.setSelectedItem(Objects.requireNonNullElse(selectedEnum, initialValue));
        } else {
            // A null initial text selects the placeholder string DEFAULT or NOT SET, so code that
            // reads getSelectedItem must also expect a String here.
            enumComboBox.setSelectedItem(addDefautLabel ? DEFAULT : NOT_SET);
        }

        enumComboBox.addActionListener(actionListener);

        return enumComboBox;
    }

    public static JCheckBox createCheckBox(String name, boolean checked, ActionListener actionListener) {
        JCheckBox checkBox = new JCheckBox(name, checked);
        checkBox.addActionListener(actionListener);

        return checkBox;
    }

    @SuppressWarnings("unchecked")
    public static void makeStrikeThroughFont(@NotNull JComponent component) {
        Font font = component.getFont();
        // The unchecked cast turns the Map<TextAttribute, ?> returned by getAttributes into a
        // writable map so that the strikethrough flag can be added.
        Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) component.getFont().getAttributes();
        attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        // The derived font keeps the current family, size and style and adds only the
        // strikethrough.
        component.setFont(font.deriveFont(attributes));
    }
}
