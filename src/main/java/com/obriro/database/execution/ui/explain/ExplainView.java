/*
 * Shows a query plan as a tree table inside a scroll pane. The constructor shows a placeholder
 * label and at once requests the result's rows. Fetch callbacks go to this view and, when one
 * exists, to the service window's result panel, both through one invokeLater wrapper. On
 * completion the single JSON cell is parsed into a PlanSummary and turned into a tree: a synthetic
 * "Root" node holds the summary's extra properties and has the top plan as its child. That tree is
 * shown in a PlanTable, and a failure replaces the viewport with a message label. Disposing
 * releases the result unless the session is already disposed.
 */
package com.obriro.database.execution.ui.explain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutableHolder;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.editor.ExplainViewEditorFile;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.explain.json.PlanNode;
import com.obriro.database.execution.ui.explain.json.PlanSummary;
import com.obriro.database.execution.ui.explain.json.RawJsonDeserializer;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseFetchListener;
import com.obriro.database.execution2.DatabaseFetchResult;
import com.obriro.database.execution2.util.MulticastListenerAdapter;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.util.ResultViewerUtils;
import com.obriro.database.util.ServiceWindowUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.treetable.TreeTable;

import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.treetable.TreeTableNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExplainView extends JScrollPane implements ResultViewer, DatabaseFetchListener, ExecutableHolder {
    private static final Logger LOG = Logger.getInstance(ExplainView.class);
    private final String title;
    private final String tooltip;
    private final Project project;
    private final Executable executable;
    private final ExecutionContext context;
    private final DatabaseExecutionResult.SelectOperationResult result;
    /**
     * Stays null until a fetch completes with parsable plan data, so getPreferredFocusedComponent
     * and getTable can return null.
     */
    private TreeTable planTable;
    /**
     * True only when the context carries an explain-analyze option whose analyze() is true;
     * PlanTable uses it to decide whether the analyze-only columns 6 to 8 are hidden.
     */
    private final boolean analyze;

    public ExplainView(@NotNull DatabaseExecutionResult.SelectOperationResult result, @NotNull ExecutionContext context, @NotNull Executable executable) {
        // This placeholder stays until onFetchCompleted or onProcessFailed replaces the viewport.
        super(new JLabel("Fetching a data", SwingConstants.CENTER), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.title = ResultViewerUtils.createTitle(context, executable.getSql());
        this.tooltip = executable.getSql();
        this.executable = executable;
        this.result = result;
        this.context = context;
        this.project = context.getProject();
        this.analyze = context.get(ExecutionContext.EXPLAIN_ANALYZE_OPTION) != null && context.get(ExecutionContext.EXPLAIN_ANALYZE_OPTION).analyze();
        setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        setBorder(BorderFactory.createEmptyBorder());
        getViewport().setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        // The fetch starts from the constructor, so every field the callbacks read must be
        // assigned before this call.
        fetchData();
    }

    private void fetchData() {
        // The multicast proxy forwards each fetch callback to every registered delegate, with this
        // view added first.
        var multicast = new MulticastListenerAdapter<>(DatabaseFetchListener.class);
        multicast.addDelegateListener(this);

        DatabaseFetchListener resultPane = ServiceWindowUtil.getResultPanel(context);
        if (resultPane != null) {
            multicast.addDelegateListener(resultPane);
        }

        Object proxyListener = multicast.getProxyListener();
        // Callbacks pass through this invokeLater wrapper before reaching the proxy, which matters
        // because onFetchCompleted replaces Swing components.
        DatabaseFetchListener wrapper = WrapperListenerAdapter.invokeLater(DatabaseFetchListener.class, (DatabaseFetchListener) proxyListener);

        // The explain output is expected back as a single row with one column, which
        // onFetchCompleted checks.
        DatabaseExecutionService.getInstance(context.getProject())
                .fetchResultData(result.getKey(), 1, 50000, wrapper);
    }

    @Override
    public @NotNull ExecutionContext getExecutionContext() {
        return context;
    }

    @Override
    public @NotNull String getTitle() {
        return title;
    }

    @Override
    public @NotNull String getTooltip() {
        return tooltip;
    }

    @Override
    public @NotNull Icon getIcon() {
        return AllIcons.Actions.DependencyAnalyzer;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull Executable getExecutable() {
        return executable;
    }

    public @NotNull DatabaseExecutionResult.SelectOperationResult getResult() {
        return result;
    }

    @Override
    public @NotNull Object getResultKey() {
        return result.getKey();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return planTable;
    }

    @Override
    public @NotNull ResultViewFile getResultViewFile() {
        // Each call creates a new editor file, and each one wraps this same view.
        return new ExplainViewEditorFile(this);
    }

    public @Nullable JComponent getTable() {
        return planTable;
    }

    @Override
    public void onFetchCompleted(@NotNull DatabaseFetchResult result,
                                 DatabaseExecutionResult.@NotNull SelectOperationResult selectOperationResult,
                                 @Nullable Object userContext) {
        // Any shape other than exactly one row of one column, including zero rows, is reported as
        // wrong data and is not parsed.
        var rows = result.getRows()
                .toArray(Object[][]::new);
        if (rows.length != 1 || rows[0].length != 1) {
            onProcessFailed("Wrong fetched data");
            return;
        }

        // The single cell is read as text through toString and treated as the JSON plan document.
        String json = rows[0][0].toString();
        PlanSummary summary;
        try {
            summary = parseJson(json);
        } catch (Exception e) {
            onProcessFailed("Error parsing json", e);
            return;
        }

        TreeTableNode root = createTree(summary);
        PlanTableModel model = new PlanTableModel(root);
        // Assigning planTable here is what makes getTable and the preferred focus non-null.
        planTable = new PlanTable(model, analyze);

        // The header goes into the scroll pane's column header so it stays visible while rows
        // scroll.
        setColumnHeaderView(planTable.getTableHeader());
        setViewportView(planTable);
    }

    private @NotNull PlanSummary parseJson(String json) throws JsonProcessingException {
        // A new mapper is built on every parse, and unknown JSON properties are ignored rather
        // than failing it.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Every bean deserializer Jackson builds is wrapped in a RawJsonDeserializer, which is
        // handed the original deserializer.
        mapper.registerModule(new SimpleModule().setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                return new RawJsonDeserializer(deserializer);
            }
        }));
        // The JSON must be an array: [{...}] gives one summary, while [] or a two-element array
        // reaches the exception below.
        PlanSummary[] summaries = mapper.readValue(json, PlanSummary[].class);
        if (summaries.length == 1) {
            return summaries[0];
        }

        throw new IllegalStateException("Wrong json format, expected one summary");
    }

    private TreeTableNode createTree(PlanSummary summary) {
        // The synthetic "Root" node is given every summary-level property from any(), copied key
        // by key, so they show as the visible root row above the top plan.
        PlanNode rootNode = new PlanNode("Root");
        summary.any().forEach((k, v) -> {
            rootNode.any().put(k, v);
        });
        PlanTreeNode root = new PlanTreeNode(rootNode);

        PlanTreeNode rootPlanNode = new PlanTreeNode(summary.getPlan());
        root.add(rootPlanNode);

        // Only the top plan's sub-plans are walked here, since the top plan itself was added just
        // above.
        addTreeNodes(rootPlanNode, summary.getPlan().getPlans());
        return root;
    }

    /**
     * Adds nodes depth-first, each plan before its sub-plans, so siblings keep their JSON order.
     * For example, plans [A, B] where A has sub-plan C give root → A → C and root → B.
     */
    private void addTreeNodes(PlanTreeNode root, List<PlanNode> plans) {
        if (plans.isEmpty()) {
            return;
        }

        for (PlanNode plan : plans) {
            PlanTreeNode child = new PlanTreeNode(plan);
            root.add(child);
            if (!plan.getPlans().isEmpty()) {
                addTreeNodes(child, plan.getPlans());
            }
        }
    }

    /**
     * Replaces whatever the viewport shows, either the placeholder or an earlier table, with the
     * message, and logs it with the cause when there is one.
     */
    private void onProcessFailed(@NotNull String errorMessage, Throwable throwable) {
        setViewportView(new JLabel(errorMessage, SwingConstants.CENTER));
        LOG.warn(errorMessage, throwable);
    }

    private void onProcessFailed(@NotNull String errorMessage) {
        onProcessFailed(errorMessage, null);
    }

    @Override
    public void onFetchFailed(@NotNull DatabaseExecutionResult.OperationResultKey resultKey, @NotNull SQLException error,
                              @Nullable Object userContext) {
        // Only logs; the viewport keeps showing the "Fetching a data" placeholder.
        LOG.warn("Unexpected error during fetch data", error);
    }

    @Override
    public void dispose() {
        // The result is released through the service only while the session is still alive.
        if (!context.getSession().isDisposed()) {
            DatabaseExecutionService.getInstance(project).disposeResult(result.getKey());
        }
    }
}
