package com.obriro.database.ui.components;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Un JTextField con icono
 *
 */
public class JIconTextField extends JTextField {

    /**
     * Built on first use, not in a constructor. Overridden methods such as setBorder can run from
     * the superclass constructor before this class's fields are set.
     */
    private IconTextComponentHelper helper;

    public JIconTextField(@NotNull Icon icon) {
        this();
        // The border is re-applied through setBorder, which adds room for the icon.
        setIcon(icon);
    }

    public JIconTextField() {
        super();
    }

    private IconTextComponentHelper getHelper() {
        if (helper == null) {
            helper = new IconTextComponentHelper(this);
        }
        return helper;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Painted after the text, so the icon sits on top.
        getHelper().onPaintComponent(graphics, getSize());
    }

    /**
     *
     * @param icon
     * The icon to draw inside the field
     */
    public void setIcon(Icon icon) {
        getHelper().onSetIcon(icon);
    }

    /**
     * Establece el espacio entre el icono y el texto insertado
     */
    public void setIconGap(int spacing) {
        // Only stored. The text inset picks up the new gap on the next setBorder or setIcon.
        getHelper().setIconSpacing(spacing);
    }

    /**
     * Establece la separacin inicial desde la izquierda
     */
    public void setIconLeftPadding(int padding) {
        // Takes effect at the next paint. The text inset does not include it.
        getHelper().setIconLeftPadding(padding);
    }

    @Override
    public void setBorder(Border border) {
        getHelper().onSetBorder(border);
        // The helper already exists here, because getHelper ran on the line above.
        super.setBorder(helper.getBorder()); // the helper takes modifies the border by combinding it with an
        // empty border or if there is no icon, the original border
    }

    private static class IconTextComponentHelper {

        private Icon icon;
        private int iconGap;
        private final JTextComponent textComponent;
        // the border of the component or a compound border made from the original border and
        // the empty border which is inserted to make space for the icon
        private Border border;

        // the border which was originally set on the component by other classes
        private Border originalBorder;
        private int iconLeftPadding;

        /**
         * Constructor.
         *
         * @param component
         * A JTextField or JPasswordField.
         * Since we are using certain API from {@code javax.swing.text}, it is much safer to force this check.
         *
         */
        public IconTextComponentHelper(@NotNull JTextComponent component) {
            super();
            this.iconGap = 8;
            this.iconLeftPadding = 12;
            this.textComponent = component;
            // The border present when the helper is created, before any icon space is added.
            this.originalBorder = component.getBorder();
            this.border = originalBorder;
        }

        /**
         * Gets the component border. This can be other than the border of the component set by external classes.
         *
         * @return border of the component
         */
        @NotNull
        public Border getBorder() {
            return border;
        }

        void onPaintComponent(@NotNull  Graphics g, @NotNull Dimension parentDimension) {

            if (icon != null) {
                double height = parentDimension.getHeight();
                // to center the icon accordingly to the component's height
                int y = (int) ((height - icon.getIconHeight()) / 2.0);
                // renderization of the icon
                icon.paintIcon(textComponent, g, iconLeftPadding, y);
            }
        }

        /**
         * Always wraps the unwrapped border, so repeated calls never nest the empty borders.
         */
        void onSetBorder(@NotNull  Border border) {
            // to serve as a reference for other functions
            this.originalBorder = border;

            if (this.icon == null) {
                this.border = border;
            }
            else {
                // this is to make sure the text is not drawn over the icon
                Border centerBorder = BorderFactory.createEmptyBorder(0, icon.getIconWidth() + this.iconGap, 0, 0);
                this.border = BorderFactory.createCompoundBorder(border, centerBorder);
            }
        }

        /**
         * Re-applying the original border makes the component call setBorder, which rebuilds the
         * inset for the new icon.
         */
        void onSetIcon(@NotNull  Icon icon) {
            this.icon = icon;
            // set the icon and reset the border
            this.resetBorder();
        }

        /**
         * Manually sets the border on the component.
         *
         */
        private void resetBorder()  {
            // set the original border for later use
            textComponent.setBorder(originalBorder);
        }

        /**
         * Set the horizontal gap between the icon and the text.
         */
        public void setIconSpacing(int gap) {
            this.iconGap = gap;
        }

        /**
         * Sets the left padding of the icon
         */
        public void setIconLeftPadding(int padding){
            this.iconLeftPadding = padding;
        }

        /**
         * Gets the icon space set up for this component
         */
        public int getIconGap() {
            return iconGap;
        }

        /**
         * Obtiene el padding izquierdo para el icon
         */
        public int getIconLeftPadding() {
            return iconLeftPadding;
        }
    }

}
