/*
 * Shows the result of a connection test as a balloon anchored above a point. An empty or null
 * message means success, shown as a green header. Otherwise a red header appears, with a link that
 * copies the full message to the system clipboard. The size comes from the dialog width, and the
 * height fits the wrapped text up to a cap.
 */
package com.obriro.database.toolWindow.test;

import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.JBColor;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.View;

import org.apache.commons.lang3.StringUtils;

public class TestInfoHelper {

    public static void showBalloon(String longText, RelativePoint targetPoint, int dialogWidth) {
        // The width is a fifth of the dialog, and the height cap equals it. For example, a 1000 px
        // dialog gives a 200 × 200 limit.
        int fixedWidth = dialogWidth / 5;
        int maxAllowedHeight = fixedWidth;

        // Success is inferred only from the text being empty or null, so a caller reports success
        // by passing no message.
        boolean success = StringUtils.isEmpty(longText);

        String header = success ? DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.ok.short") : DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.error.short");
        JBColor color = success ? JBColor.GREEN : JBColor.RED;

        JBLabel headerLabel = new JBLabel(header);
        headerLabel.setFont(JBFont.label().asBold());
        headerLabel.setForeground(color);

        JPanel headerPanel = new JPanel(new BorderLayout());

        headerPanel.setOpaque(false);
        headerPanel.add(headerLabel, BorderLayout.WEST);

        if (!success) {
            HyperlinkLabel copyLabel = new HyperlinkLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.copy"));
            copyLabel.setFont(JBFont.small());
            // The lambda captures the whole longText, so the copied content is the full message
            // even when the balloon shows it scrolled.
            copyLabel.addHyperlinkListener(e -> {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                toolkit.getSystemClipboard().setContents(new StringSelection(longText), null);
            });
            headerPanel.add(copyLabel, BorderLayout.EAST);
        }

        JBTextArea textArea = new JBTextArea();
        textArea.setText(longText);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(JBFont.small());
        textArea.setBackground(JBColor.background());
        textArea.setForeground(JBColor.foreground());
        // The 20 px is taken from the width for the panel's horizontal border and padding, so
        // wrapping uses the space that is really available.
        int textAreaWidth = fixedWidth - 20;
        // A very tall height lets the text area lay out all wrapped lines at the fixed width
        // before the text is measured.
        textArea.setSize(new Dimension(textAreaWidth, Short.MAX_VALUE));

        JBScrollPane scrollPane = new JBScrollPane(textArea);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel mainPanel = new JPanel(new BorderLayout(0, 6));
        mainPanel.setBackground(JBColor.background());
        mainPanel.setBorder(JBUI.Borders.empty(6, 10));
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        // This measures the wrapped text height through the root view. The view's width is set to
        // the same width first, so that getPreferredSpan reports the height after wrapping.
        View textLayoutView = textArea.getUI().getRootView(textArea).getView(0);
        textLayoutView.setSize(textAreaWidth, Short.MAX_VALUE);
        int textRealHeight = (int) textLayoutView.getPreferredSpan(View.Y_AXIS);

        // The 30 px covers the vertical border and the gap between header and text. For example,
        // 120 px of text plus a 16 px header gives 166, which stays under a 200 cap; taller text
        // is clipped to the cap and scrolls.
        int preferredHeight = textRealHeight + headerLabel.getPreferredSize().height + 30;
        int finalHeight = Math.min(preferredHeight, maxAllowedHeight);

        mainPanel.setPreferredSize(new Dimension(fixedWidth, finalHeight));

        Balloon balloon = JBPopupFactory.getInstance()
                .createBalloonBuilder(mainPanel)
                .setFillColor(JBColor.background())
                .setBorderColor(JBColor.border())
                .setHideOnClickOutside(true)
                .setHideOnKeyOutside(true)
                .createBalloon();

        // A click closes the balloon only when no text is selected, so the user can drag-select
        // part of the error without losing it.
        MouseAdapter closeListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (textArea.getSelectedText() == null || textArea.getSelectedText().isEmpty()) {
                    balloon.hide();
                }
            }
        };

        mainPanel.addMouseListener(closeListener);
        headerLabel.addMouseListener(closeListener);


        textArea.addMouseListener(closeListener);

        balloon.show(targetPoint, Balloon.Position.above);
    }
}
