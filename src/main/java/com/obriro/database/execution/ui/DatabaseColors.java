/*
 * Holds shared colors for the database data grid and for JSON highlighting, read from the current
 * IntelliJ theme. init() fills the public color fields from named theme colors. On its first call
 * only, it also registers two listeners, one for editor color scheme changes and one for Swing
 * look-and-feel changes, and each reruns init() and re-reads the JSON colors so the fields follow
 * theme switches. The public color fields stay null until init() has run once, while the JSON
 * colors are read lazily through their getters from the global editor scheme.
 */
package com.obriro.database.execution.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.util.Objects;

import javax.swing.UIManager;

public class DatabaseColors {

    /**
     * Each key falls back to the default language number, string or keyword attributes when a
     * scheme defines nothing for the JSON key itself.
     */
    public static final TextAttributesKey JSON_NUMBER =
            TextAttributesKey.createTextAttributesKey("JSON.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
    public static final TextAttributesKey JSON_STRING =
            TextAttributesKey.createTextAttributesKey("JSON.STRING", DefaultLanguageHighlighterColors.STRING);
    public static final TextAttributesKey JSON_KEYWORD =
            TextAttributesKey.createTextAttributesKey("JSON.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static Color DATATABLE_HEADER_BACKGROUND;
    public static Color DATATABLE_BACKGROUND;
    public static Color ERROR_COLOR;
    public static Color ADDED_COLOR;
    public static Color DELETED_COLOR;
    public static Color MODIFIED_COLOR;
    public static Color EVEN_COLOR;
    public static Color BODRER_COLOR;
    public static Color BORDER_SELECT_COLOR;
    public static Color FULLY_TRANSPARENT;
    private static Color JSON_NUMBER_COLOR;
    private static Color JSON_STRING_COLOR;
    private static Color JSON_KEYWORD_COLOR;

    /**
     * Guards listener registration: both listeners call init() again, and this flag keeps those
     * calls from subscribing a second time.
     */
    private static boolean subscribed = false;

    public static void init() {
        if (!subscribed) {
            ApplicationManager.getApplication()
                    .getMessageBus()
                    .connect()
                    .subscribe(
                            EditorColorsManager.TOPIC,
                            (EditorColorsListener) scheme -> {
                                init();
                                initJsonColors();
                            });

            UIManager.addPropertyChangeListener(evt -> {
                if (Objects.equals(evt.getPropertyName(), "lookAndFeel")) {
                    init();
                    initJsonColors();
                }
            });
            subscribed = true;
        }

        // DATATABLE_BACKGROUND must be assigned before EVEN_COLOR below, which is computed from
        // it.
        DATATABLE_BACKGROUND = JBColor.namedColor("EditorTabs.background");

        DATATABLE_HEADER_BACKGROUND = JBColor.namedColor("TableHeader.background");

        ERROR_COLOR = JBColor.namedColor("Notification.ToolWindow.errorBackground");

        ADDED_COLOR = JBColor.namedColor("Editor.ToolTip.successBackground");

        DELETED_COLOR = JBColor.namedColor("Component.disabledBorderColor");

        // Light themes use the warning notification background and dark themes the warning focus
        // color; isBright() is checked on every init() call, so a theme switch picks the other
        // branch.
        MODIFIED_COLOR = JBColor.isBright()
                ? JBColor.namedColor("Notification.ToolWindow.warningBackground")
                : JBColor.namedColor("Component.warningFocusColor");

        // The alternate-row color is derived from the table background by a different ColorUtil
        // adjustment for light and dark themes.
        EVEN_COLOR = JBColor.isBright()
                ? ColorUtil.hackBrightness(DATATABLE_BACKGROUND, 2, 0.97087383F)
                : ColorUtil.brighter(DATATABLE_BACKGROUND, 1);

        BODRER_COLOR = JBUI.CurrentTheme.Editor.BORDER_COLOR;

        // Both the light and dark variants are the same RGB value, so this color does not change
        // with the theme.
        BORDER_SELECT_COLOR = new JBColor(new Color(121, 192, 255), new Color(121, 192, 255));

        // Alpha 0 in both variants gives a color that paints nothing.
        FULLY_TRANSPARENT = new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0));

    }

    /**
     * Each getter loads all three JSON colors together the first time its own field is null; after
     * that, only the listeners refresh them.
     */
    public static Color getJsonNumberColor() {
        if (JSON_NUMBER_COLOR == null) {
            initJsonColors();
        }
        return JSON_NUMBER_COLOR;
    }

    public static Color getJsonStringColor() {
        if (JSON_STRING_COLOR == null) {
            initJsonColors();
        }
        return JSON_STRING_COLOR;
    }

    public static Color getJsonKeywordColor() {
        if (JSON_KEYWORD_COLOR == null) {
            initJsonColors();
        }
        return JSON_KEYWORD_COLOR;
    }

    /**
     * Takes only the foreground of each JSON key from the global scheme, which is the scheme whose
     * changes the listener reacts to.
     */
    private static void initJsonColors() {
        EditorColorsScheme globalScheme = EditorColorsManager.getInstance().getGlobalScheme();
        JSON_NUMBER_COLOR = globalScheme.getAttributes(JSON_NUMBER).getForegroundColor();
        JSON_STRING_COLOR = globalScheme.getAttributes(JSON_STRING).getForegroundColor();
        JSON_KEYWORD_COLOR = globalScheme.getAttributes(JSON_KEYWORD).getForegroundColor();
    }
}
