/*
 * Offers code completion for Mongo filter JSON, but only in editors whose IS_FILTER_EDITOR user
 * data is true. The constructor registers three providers, each tied to a PSI pattern. Inside an
 * object it offers field names and query operators. After a colon it offers value constructors.
 * Inside a double-quoted string it offers field names, following a dotted path into nested fields.
 * Field names come from the database model: the editor's execution context gives a database and
 * collection name, the session's data source id finds the data source, and the matching table's
 * columns become lookup items.
 */
package com.obriro.database.dialects.mongo.language.json.completion;

import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution2.DatabaseSession;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.util.DasUtil;
import com.intellij.icons.AllIcons;
import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MongoFilterCompletionContributor extends CompletionContributor {

    /**
     * Offered where a key is expected; the insert handler below appends ":}" after the chosen
     * operator.
     */
    private static final List<String> OPERATORS = List.of(
            "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin", "$and", "$or", "$not", "$nor",
            "$exists", "$type", "$expr", "$jsonSchema", "$mod", "$regex", "$options", "$text", "$where",
            "$all", "$elemMatch", "$size"
    );

    /**
     * Offered in value position; the insert handler appends "()" and places the caret between the
     * parentheses.
     */
    private static final List<String> CONSTRUCTORS = List.of(
            "ObjectId", "UUID", "ISODate", "Date", "NumberInt", "NumberLong", "NumberDecimal",
            "Decimal128", "Long", "Timestamp", "BinData", "HexData", "MinKey", "MaxKey",
            "DBRef", "DBPointer", "Code", "Symbol", "RegExp"
    );

    /**
     * Pattern for completions within an object, outside string literals and not right after a colon,
     * i.e. where a field name or an operator is expected.
     */
    public static final PsiElementPattern.Capture<PsiElement> INSIDE_OBJECT = PlatformPatterns.psiElement()
            .inside(JsonObject.class)
            .andNot(PlatformPatterns.psiElement().withParent(JsonStringLiteral.class))
            .andNot(PlatformPatterns.psiElement().afterLeaf(":"));


    /**
     * Matches the value position of a property: a leaf right after ':' whose grandparent is a
     * JsonProperty, excluding leaves inside a string literal.
     */
    private static final PsiElementPattern.Capture<PsiElement> AFTER_COLON_IN_PROPERTY = PlatformPatterns.psiElement()
            .afterLeaf(":")
            .withSuperParent(2, JsonProperty.class)
            .andNot(PlatformPatterns.psiElement().withParent(JsonStringLiteral.class));

    /**
     * Matches inside a double-quoted string token unless the token's parent directly follows ':',
     * so quoted keys match and quoted values do not.
     */
    private static final PsiElementPattern.Capture<PsiElement> INSIDE_DOUBLE_QUOTED = PlatformPatterns.psiElement()
            .inside(PlatformPatterns.psiElement().withElementType(JsonElementTypes.DOUBLE_QUOTED_STRING))
            .andNot(PlatformPatterns.psiElement().withParent(
                    PlatformPatterns.psiElement().afterLeaf(":")
            ));

    @Override
    public void beforeCompletion(@NotNull CompletionInitializationContext context) {
        // This is the text placed at the caret in the file copy that the patterns above are
        // matched against.
        context.setDummyIdentifier("IntellijIdeaRulezzz");
        super.beforeCompletion(context);
    }

    public MongoFilterCompletionContributor() {
        extend(
                CompletionType.BASIC,
                INSIDE_OBJECT,
                new CompletionProvider<>() {
                    @Override
                    public void addCompletions(@NotNull CompletionParameters parameters,
                                               @NotNull ProcessingContext context,
                                               @NotNull CompletionResultSet result) {
                        // Boolean.TRUE.equals also covers a missing key, which returns null, so
                        // unflagged editors get no items from this provider.
                        Boolean isFilterEditor = parameters.getEditor().getUserData(ExecutionKeys.IS_FILTER_EDITOR);
                        if (Boolean.TRUE.equals(isFilterEditor)) {
                            addCollectionFields(parameters, result);
                            // Operators get grouping 0, while addCollectionFields gives fields
                            // grouping 1, so the lookup keeps fields and operators in separate
                            // groups.
                            for (String operator : OPERATORS) {
                                result.addElement(
                                        PrioritizedLookupElement.withGrouping(LookupElementBuilder.create(operator)
                                                .withIcon(AllIcons.Nodes.Function)
                                                .withTypeText("Operator")
                                                .withInsertHandler((ctx, item) -> {
                                                    // The tail offset is just past the inserted name.
                                                    // For example, if "$gt" ends at offset 10, the text
                                                    // becomes "$gt:}" and the caret moves to 11, between
                                                    // ':' and '}'.
                                                    int insertAt = ctx.getTailOffset();
                                                    ctx.getDocument().insertString(insertAt, ":}");
                                                    ctx.getEditor().getCaretModel().moveToOffset(insertAt+1);
                                                }),0)
                                );
                            }
                        }
                    }
                }
        );


        extend(
                CompletionType.BASIC,
                AFTER_COLON_IN_PROPERTY,
                new CompletionProvider<>() {
                    @Override
                    protected void addCompletions(@NotNull CompletionParameters parameters,
                                                  @NotNull ProcessingContext context,
                                                  @NotNull CompletionResultSet result) {
                        Boolean isFilterEditor = parameters.getEditor().getUserData(ExecutionKeys.IS_FILTER_EDITOR);
                        if (Boolean.TRUE.equals(isFilterEditor)) {
                            for (String constructor : CONSTRUCTORS) {
                                // Every constructor gets the same priority, 0.0, so this does not
                                // rank one constructor above another.
                                result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(constructor)
                                        .withIcon(AllIcons.Nodes.Function)
                                        .withTypeText("Constructor")
                                        .withInsertHandler((ctx, item) -> {
                                            // If "ObjectId" ends at offset 20, "()" is inserted at
                                            // 20 and the caret goes to 21, inside the parentheses.
                                            int insertAt = ctx.getTailOffset();
                                            ctx.getDocument().insertString(insertAt, "()");
                                            ctx.getEditor().getCaretModel().moveToOffset(insertAt+1);
                                        }),0.0d));
                            }
                        }
                    }
                }
        );

        extend(
                CompletionType.BASIC,
                INSIDE_DOUBLE_QUOTED,
                new CompletionProvider<>() {
                    @Override
                    protected void addCompletions(@NotNull CompletionParameters parameters,
                                                  @NotNull ProcessingContext context,
                                                  @NotNull CompletionResultSet result) {
                        Boolean isFilterEditor = parameters.getEditor().getUserData(ExecutionKeys.IS_FILTER_EDITOR);
                        if (Boolean.TRUE.equals(isFilterEditor)) {
                            // Reads the single character just before the caret in the real
                            // document; a '.' there means a nested field path is being completed.
                            String lastSymbol = parameters.getEditor().getDocument().getText(new TextRange(parameters.getOffset() - 1, parameters.getOffset()));
                            if (lastSymbol.equals(".") && parameters.getOriginalPosition() != null) {
                                // The original position's text is the whole string token, starting
                                // with its opening quote.
                                String text = parameters.getOriginalPosition().getText();
                                if (text.startsWith("\"")) {
                                    text = text.substring(1);
                                }
                                // Keeps everything before the token's last dot. For example,
                                // "\"items.0.\"" becomes items.0 once the quote is stripped and
                                // the text is cut there.
                                text = text.substring(0,text.lastIndexOf("."));
                                // A token such as "\".\"" leaves nothing before the dot, so no
                                // path exists and nothing is offered.
                                if (text.isEmpty()) return;
                                // Splits on literal dots, giving for example ["items", "0"].
                                String[] path = text.split("\\.");
                                addCollectionFieldsByPath(parameters, result, path);
                            } else {
                              // Without a preceding dot, only top-level collection fields are
                              // offered.
                              addCollectionFields(parameters, result);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Resolves the collection as addCollectionFields does, then walks the path segment by segment
     * through nested columns and offers the children of the last segment reached.
     */
    private void addCollectionFieldsByPath(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result, @NotNull String[] path) {
        ExecutionContext executionContext = parameters.getEditor().getUserData(ExecutionKeys.EXECUTION_CONTEXT);
        if (executionContext != null) {
            Project project = executionContext.getProject();
            String mongoDbName = executionContext.get(ExecutionContext.MONGO_DATABASE_NAME);
            String collectionName = executionContext.get(ExecutionContext.MONGO_COLLECTION_NAME);
            DatabaseSession databaseSession = executionContext.getSession();
            // The database name, the collection name and the project are all needed for the
            // lookup; if any is absent, nothing is offered.
            if (mongoDbName == null || collectionName == null || project == null) return;
            final RawDataSource dataSource = DataSourceManager.findDataSource(project, databaseSession.getDataSourceUniqueId());
            if (dataSource != null) {
                // JBIterable.get(0) yields null when no table in the database has the collection's
                // name, and the null check below handles that case.
                DasTable dasTable = JBIterable
                        .from(DasUtil.getTables(dataSource, mongoDbName))
                        .filter(DasUtil.byName(collectionName))
                        .get(0);

                if (dasTable != null) {
                    JBIterable<? extends DasObject> columns = DasUtil.getColumns(dasTable);

                    boolean arrayCompletion = false;
                    // A collection with no known columns gives nothing to walk.
                    if (columns.isEmpty()) return;
                    for (int i = 0; i < path.length; i++) {
                        String part = path[i];
                        // Numeric segments are array positions, not field names, so "items.0"
                        // descends straight into the children of items.
                        if (part.matches("\\d+")) {
                            // Skip numeric indices (array indices)
                            continue;
                        }
                        JBIterable<? extends DasObject> filtered = columns.filter(DasUtil.byName(part));
                        // The walk needs exactly one column with the segment's name; a missing
                        // name or a duplicate ends completion with no items.
                        if (filtered.isEmpty() || filtered.size() > 1) return;
                        DasObject first = filtered.get(0);
                        if (first == null) return;
                        if (first instanceof MongoCollectionField field) {
                            String typeName = field.getDasType().getSpecification();
                            // Index suggestions turn on only when the last segment itself is an
                            // Array field. A path [items] with items as Array offers indices, but
                            // [items, 0] does not, because the numeric last segment is skipped
                            // before this check.
                            if (typeName.equals("Array") && i == path.length - 1) {
                                arrayCompletion = true;
                            }
                        }
                        // Moves one level down, so the next segment is looked up among this
                        // field's child columns.
                        columns = first.getDasChildren(ObjectKind.COLUMN);
                    }
                    if (arrayCompletion) {
                        // Offers indices 0 through 9 as fixed suggestions.
                        for (int i = 0; i < 10; i++) {
                            // Add array index completion
                            result.withPrefixMatcher("").addElement(LookupElementBuilder.create(i)
                                    .withIcon(AllIcons.Nodes.Field)
                                    .withTypeText("Array Element"));
                        }
                    }
                    // Here columns holds the children of the last resolved segment. If the path
                    // was only numeric, it still holds the top-level columns.
                    for (DasObject column : columns) {
                        // Add field completion
                        result.withPrefixMatcher("").addElement(LookupElementBuilder.create(column.getName())
                                .withIcon(AllIcons.Nodes.Field)
                                .withTypeText("Field"));
                    }
                }


            }
        }
    }

    /**
     * Resolves the collection's table through the execution context and data source, then adds
     * each top-level column name in grouping 1. It returns silently whenever the context, either
     * name, the project, the data source or the table is missing.
     */
    private static void addCollectionFields(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        ExecutionContext executionContext = parameters.getEditor().getUserData(ExecutionKeys.EXECUTION_CONTEXT);
        if (executionContext != null) {
            Project project = executionContext.getProject();
            String mongoDbName = executionContext.get(ExecutionContext.MONGO_DATABASE_NAME);
            String collectionName = executionContext.get(ExecutionContext.MONGO_COLLECTION_NAME);
            DatabaseSession databaseSession = executionContext.getSession();
            if (mongoDbName == null || collectionName == null || project == null) return;
            final RawDataSource dataSource = DataSourceManager.findDataSource(project, databaseSession.getDataSourceUniqueId());
            if (dataSource != null) {
                DasTable dasTable = JBIterable
                        .from(DasUtil.getTables(dataSource, mongoDbName))
                        .filter(DasUtil.byName(collectionName))
                        .get(0);

                if (dasTable != null) {
                    JBIterable<? extends DasColumn> columns = DasUtil.getColumns(dasTable);

                    // Each column is offered by its plain name; nested fields are reached only
                    // through the dotted-path provider.
                    for (DasColumn column : columns) {
                        result.addElement(PrioritizedLookupElement.withGrouping(LookupElementBuilder.create(column.getName())
                                .withIcon(AllIcons.Nodes.Field)
                                .withTypeText("Field"),1));
                    }
                }

            }
        }
    }

}
