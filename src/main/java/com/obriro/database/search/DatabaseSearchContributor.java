/*
 * Supplies database objects to the Search Everywhere popup in a tab of their own. A query walks
 * each project data source that is a DbDataSourceImpl and reads its name index. It keeps each
 * non-root object that resolves to a PSI element and whose name matches the pattern anywhere,
 * scores it with computeWeight, then sorts all matches and streams them to the processor. The
 * renderer shows name, kind, parent and data source for each item. Selecting an item navigates to
 * it, or with Alt (or Meta on macOS) on a table or view, opens its data.
 */
package com.obriro.database.search;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.execution.actions.OpenBasicElementData;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.psi.DbDataSourceImpl;
import com.obriro.database.util.NamingUtil;
import com.obriro.database.util.PresentationUtil;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.ModelNameIndex;
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseSearchContributor implements WeightedSearchEverywhereContributor<DbElement> {
    /**
     * Taken from the event that created the contributor; used to reach the project's data sources
     * and to open data.
     */
    private final Project project;

    public DatabaseSearchContributor(final @NotNull AnActionEvent initEvent) {
        this.project = initEvent.getProject();
    }

    @Override
    public @NotNull String getSearchProviderId() {
        return "DatabaseSearchContributor";
    }

    @Override
    public @NotNull String getGroupName() {
        return "Database";
    }

    @Override
    public int getSortWeight() {
        return 250;
    }

    @Override
    public boolean showInFindResults() {
        return true;
    }

    /**
     * Returns true on every path, including when the element has no BasicElement delegate and
     * nothing is done.
     */
    @Override
    public boolean processSelectedItem(@NotNull DbElement selected, int modifiers, @NotNull String searchText) {
        // Resolve the BasicElement delegate for the selected DbElement
        BasicElement basicElement = resolveBasicElement(selected);
        if (basicElement == null) {
            return true;
        }

        // Check modifier keys
        boolean isAltPressed = (modifiers & InputEvent.ALT_DOWN_MASK) != 0
                || (modifiers & InputEvent.ALT_MASK) != 0;
        // Either form of the Alt bit counts; on macOS a Meta bit in either form counts too, so Cmd
        // acts like Alt.
        if (SystemInfo.isMac) {
            isAltPressed = isAltPressed
                    || (modifiers & InputEvent.META_DOWN_MASK) != 0
                    || (modifiers & InputEvent.META_MASK) != 0;
        }

        boolean viewIsAvailable = basicElement instanceof BasicTableOrView;

        // Opening data is deferred with invokeLater. Inside the lambda the data source and
        // delegate are read again, and nothing opens unless the data source is a BasicDataSource.
        // Any other element, or a table or view chosen without the modifier, is navigated to
        // instead.
        if (isAltPressed && viewIsAvailable) {
            ApplicationManager.getApplication().invokeLater(() -> {
                BasicDataSource dataSource = getBasicDataSource(selected);
                BasicElement bElement = selected.getDelegate() instanceof BasicElement be ? be : null;
                if (dataSource != null && bElement != null) {
                    OpenBasicElementData.openData(project, dataSource, bElement);
                }
            });
        } else {
            selected.navigate(true);
        }
        return true;
    }

    @Override
    public @NotNull ListCellRenderer<? super DbElement> getElementsRenderer() {
        // Builds a fresh panel and components on each call rather than reusing them; for a null
        // value the empty panel is returned.
        ListCellRenderer<DbElement> renderer = (list, value, index, isSelected, cellHasFocus) -> {
            SimpleColoredComponent leftComponent = new SimpleColoredComponent();
            JPanel searchItemPanel = new JPanel();
            searchItemPanel.setLayout(new BorderLayout());
            searchItemPanel.setBorder(JBUI.Borders.empty(2, 4));

            if (value != null) {
                leftComponent.append(value.getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
                DbElement parentElement = value.getParent();
                // The parent part is dropped when the parent is missing or of ROOT kind, and also
                // when its qualified name equals the element's own name. With type name T and
                // parent name P the gray text reads "  T of P", otherwise just "  T".
                String parentName = parentElement != null && parentElement.getKind() != ObjectKind.ROOT
                        ? NamingUtil.getQualifiedName(parentElement) : "";

                String typeName = PresentationUtil.getPresentableName(value.getKind(), value.getDbms());
                leftComponent.append(
                        String.format("%s%s", "  " + typeName, !parentName.isEmpty() && !parentName.equals(value.getName()) ? (" of " + parentName) : ""),
                        SimpleTextAttributes.GRAYED_ATTRIBUTES
                );

                // runReadAction runs synchronously, so the icon is set before the panel is
                // returned.
                ApplicationManager.getApplication().runReadAction(() -> {
                    Icon icon = value.getIcon(0);
                    leftComponent.setIcon(icon);
                });

                String dataSourceName = value.getDataSource().getDelegateDataSource().getDisplayName();
                Icon dataSourceIcon = value.getDataSource().getDelegateDataSource().getDbms().getIcon();
                SimpleColoredComponent rightComponent = new SimpleColoredComponent();
                rightComponent.append(dataSourceName, SimpleTextAttributes.GRAYED_ATTRIBUTES);
                rightComponent.setIcon(dataSourceIcon);
                rightComponent.setIconOnTheRight(true);
                rightComponent.setBorder(JBUI.Borders.emptyLeft(10));

                // The panel and both halves take the list's selection or normal colours and are
                // made opaque, so the highlight covers the whole row.
                Color bg = isSelected ? list.getSelectionBackground() : list.getBackground();
                Color fg = isSelected ? list.getSelectionForeground() : list.getForeground();
                leftComponent.setBackground(bg);
                leftComponent.setForeground(fg);
                rightComponent.setBackground(bg);
                rightComponent.setForeground(fg);
                leftComponent.setOpaque(true);
                rightComponent.setOpaque(true);

                searchItemPanel.setBackground(bg);
                searchItemPanel.add(leftComponent, BorderLayout.CENTER);
                searchItemPanel.add(rightComponent, BorderLayout.EAST);
            }
            return searchItemPanel;
        };
        return renderer;
    }

    @Override
    public @Nullable Object getDataForItem(@NotNull DbElement element, @NotNull String dataId) {
        // The same element serves as both the navigation target and the PSI element; any other
        // data key yields null.
        if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
            return element;
        }
        if (CommonDataKeys.PSI_ELEMENT.is(dataId)) {
            return element;
        }
        return null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void fetchWeightedElements(@NotNull String pattern, @NotNull ProgressIndicator progressIndicator, @NotNull Processor<? super FoundItemDescriptor<DbElement>> processor) {
        // An empty pattern yields no results at all rather than listing every object.
        if (pattern.isEmpty()) {
            return;
        }

        // Wrapping the pattern in '*' lets it match anywhere in a name, e.g. "ord" matches
        // "customer_orders".
        MinusculeMatcher matcher = NameUtil.buildMatcher("*" + pattern + "*").build();
        List<WeightMatch> results = new ArrayList<>();

        DbPsiFacade dbPsiFacade = DbPsiFacade.getInstance(project);
        JBIterable<DbDataSource> dataSources = JBIterable.from(dbPsiFacade.getDataSources());
        // Cancellation is checked once per data source and again per name, so a cancelled search
        // stops between names but not inside one name's object list.
        dataSources.forEach(dataSource -> {
            // Check if canceled
            progressIndicator.checkCanceled();

            DbDataSourceImpl dbDataSourceImpl;
            // The name index and element lookup used below are read from DbDataSourceImpl, so data
            // sources of any other type contribute nothing.
            if (dataSource instanceof DbDataSourceImpl impl) {
                dbDataSourceImpl = impl;
            } else {
                return;
            }

            ModelNameIndex index = dbDataSourceImpl.getNameIndex();
            Collection<String> allNames = index.getAllNames();
            for (String name : allNames) {
                // Check if canceled
                progressIndicator.checkCanceled();

                // One name may map to several objects; each one that passes the filters becomes
                // its own result under the same name.
                Collection<DasObject> dasObjects = index.getObjectsByName(name);
                for (DasObject dasObject : dasObjects) {
                    // Skip ROOT kind
                    ObjectKind objKind = dasObject.getKind();
                    if (objKind == ObjectKind.ROOT) {
                        continue;
                    }

                    // Find the DbElement for this DasObject
                    DbElement foundElement = dbDataSourceImpl.findElement(dasObject);
                    if (foundElement == null) {
                        continue;
                    }

                    // Filter by local name matcher
                    if (!matcher.matches(name)) {
                        continue;
                    }

                    int finalWeight = computeWeight(foundElement, name, pattern);
                    results.add(new WeightMatch(foundElement, finalWeight, name));
                }
            }
        });

        // Sort results by descending weight, then alphabetically by name
        results.sort((a, b) -> {
            // Higher weights come first. Equal weights are ordered by index name with
            // String.compareTo, which is case-sensitive, so uppercase letters sort before
            // lowercase.
            int weightCompare = Integer.compare(b.weight, a.weight);
            if (weightCompare != 0) {
                return weightCompare;
            }
            return a.qualifiedName.compareTo(b.qualifiedName);
        });

        // All matches are gathered and sorted before any is reported, so the processor sees them
        // in rank order; a false return from it stops delivery.
        for (WeightMatch result : results) {
            if (!processor.process(new FoundItemDescriptor<>(result.element, result.weight))) {
                break;
            }
        }
    }

    /**
     * Returns the delegate of a DbElement if it is a BasicElement.
     */
    private static @Nullable BasicElement resolveBasicElement(@NotNull DbElement el) {
        var delegate = el.getDelegate();
        return delegate instanceof BasicElement basic ? basic : null;
    }

    /**
     * Returns the BasicDataSource behind the element's data source, if any.
     */
    private static @Nullable BasicDataSource getBasicDataSource(@NotNull DbElement el) {
        DbDataSource dataSource = el.getDataSource();
        if (dataSource instanceof DbDataSourceImpl impl) {
            return impl.getDelegateDataSource() instanceof BasicDataSource bds ? bds : null;
        }
        return null;
    }

    /**
     * The score is kind priority plus match priority, which gives only 1500, 3000, 5500, 7000,
     * 10500 or 12000. Kind dominates: a schema matched only by containment (10000 + 500 = 10500)
     * outranks a table whose name starts with the pattern (5000 + 2000 = 7000).
     */
    private static int computeWeight(DbElement element, String name, String pattern) {
        // 1. Object type priority (highest order takes precedence)
        int typePriority;
        var kind = element.getKind();
        if (kind == ObjectKind.DATABASE || kind == ObjectKind.SCHEMA) {
            typePriority = 10000;
        } else if (kind == ObjectKind.TABLE || kind == ObjectKind.VIEW) {
            typePriority = 5000;
        } else {
            typePriority = 1000;
        }

        // 2. String match type priority
        int matchPriority;
        // The prefix test lowercases both strings, so name "Users" with pattern "us" is a prefix
        // match worth 2000. Any other name reaching here has already passed the wildcard matcher
        // and scores 500.
        String lowerName = name.toLowerCase();
        String lowerPattern = pattern.toLowerCase();

        if (lowerName.startsWith(lowerPattern)) {
            matchPriority = 2000;
        } else {
            matchPriority = 500; // fuzzy or contains
        }

        return typePriority + matchPriority;
    }

    /**
     * Pairs a found element with its score and the index name it was found under, which serves as
     * the secondary sort key.
     */
    private static class WeightMatch {
        final DbElement element;
        final int weight;
        /**
         * Holds the name passed in from the index, not a name built from parents.
         */
        final String qualifiedName;

        WeightMatch(DbElement element, int weight, String qualifiedName) {
            this.element = element;
            this.weight = weight;
            this.qualifiedName = qualifiedName;
        }
    }

    /**
     * Gives database results their own tab in the popup.
     */
    @Override
    public boolean isShownInSeparateTab() {
        return true;
    }
}
