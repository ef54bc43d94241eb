/*
 * Base for data sources that keeps an id, name, comment and group, and counts changes through the
 * inherited modification tracker. Each setter changes a field only when the new value differs, and
 * calls trackModification first. That call accepts the change only while a modify() call is
 * running or while the source is not registered. Subclasses supply the manager name, model and
 * read-only flag, which the icon, distinctive name and sorting build on. Model replacement is
 * broadcast synchronously on the application message bus under TOPIC.
 */
package com.obriro.database.datasource;

import com.obriro.database.model.basic.BasicModel;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.IconManager;
import com.intellij.util.messages.Topic;

import java.util.Comparator;
import java.util.EventListener;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataSource extends SimpleModificationTracker implements RawDataSource {

    public static final Topic<AbstractDataSource.Listener> TOPIC = new Topic<>("DATA_SOURCE_TOPIC", AbstractDataSource.Listener.class);
    /**
     * Sorts case-insensitively by name and breaks ties by manager name. Sources that are not
     * AbstractDataSource use an empty manager name, so they sort before same-named sources whose
     * manager name is not empty.
     */
    public static final Comparator<DasDataSource> NAME_COMPARATOR = Comparator.comparing(DasDataSource::getName, String::compareToIgnoreCase)
            .thenComparing((DasDataSource ds) -> ds instanceof AbstractDataSource ? ((AbstractDataSource)ds).getManagerName() : "", String::compareToIgnoreCase);
    private static final Logger LOG = Logger.getInstance(AbstractDataSource.class);
    private static final int ICON_FLAG_LOCKED = 1 << 11;

    @SuppressWarnings("NullableProblems")
    @NotNull
    private String uniqueId = UUID.randomUUID().toString();
    @SuppressWarnings("NullableProblems")
    @NotNull
    private String name = "";
    private String comment;
    private String groupName;
    /**
     * Set by registered() and cleared by unregistered(); while it is true, setters must run inside
     * modify().
     */
    private boolean registered;
    /**
     * Counts the modify() calls in progress, including nested ones; an AtomicInteger so the count
     * is shared across threads.
     */
    private final AtomicInteger modificationGuard = new AtomicInteger();

    protected AbstractDataSource() {}

    public void registered() {
        registered = true;
    }

    public void unregistered() {
        registered = false;
    }

    public void modify(@NotNull Runnable modifierAction) {
        // The increment and decrement form a try/finally pair, so the guard drops back even if the
        // action throws; nesting works because each level adds one.
        try {
            modificationGuard.incrementAndGet();
            modifierAction.run();
        } finally {
            modificationGuard.decrementAndGet();
        }
    }

    protected void trackModification() {
        // A registered source changed outside modify() is an error. In internal mode this throws,
        // so the caller's assignment never happens. Otherwise the error is only logged and the
        // count is not raised, and the calling setter still stores the new value.
        if (modificationGuard.get() <= 0 && registered) {
            String message = "Unexpected attempt to modify data source (" + getDistinctiveName() + ")";
            if (ApplicationManager.getApplication().isInternal()) {
                throw new IllegalStateException(message);
            } else {
                LOG.error(message);
            }
        } else {
            incModificationCount();
        }
    }

    @Override
    @NotNull
    public String getUniqueId() {
        return uniqueId;
    }

    protected void setUniqueId(@Nullable String uniqueId) {
        // A null id is replaced by a fresh random UUID, so the field never holds null.
        if (uniqueId == null) uniqueId = UUID.randomUUID().toString();
        // An equal value is a no-op and tracks no modification; the same check guards every setter
        // below.
        if (!Objects.equals(this.uniqueId, uniqueId)) {
            trackModification();
            this.uniqueId = uniqueId;
        }
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        if (!Objects.equals(this.name, name)) {
            trackModification();
            this.name = name;
        }
    }

    @Override
    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        if (!Objects.equals(this.comment, comment)) {
            trackModification();
            this.comment = comment;
        }
    }

    @Override
    @Nullable
    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(@Nullable String groupName) {
        // Sanitizing before the comparison means an input that cleans to the current value, such
        // as '/a/ /b/' when the group is 'a/b', records no change.
        groupName = sanitizeGroupName(groupName);
        if (!Objects.equals(this.groupName, groupName)) {
            trackModification();
            this.groupName = groupName;
        }
    }

    @Nullable
    private static String sanitizeGroupName(@Nullable String groupName) {
        if (groupName == null) return null;
        // Each run of slashes, with optional whitespace after each one, becomes a single slash,
        // and then edge slashes are trimmed. For example, '/a/ /b/' gives '/a/b/' and then 'a/b'.
        // '///' ends up empty, which nullize turns into null.
        groupName = groupName.replaceAll("(?:/\\s*)+", "/");
        groupName = StringUtil.trimEnd(groupName, "/");
        groupName = StringUtil.trimStart(groupName, "/");
        return StringUtil.nullize(groupName);
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    @NotNull
    public String getDistinctiveName() {
        // For example, name 'prod' in manager 'Local' gives 'prod [Local]'; this is the text used
        // in the modification error message.
        return getName() + " [" + getManagerName() + "]";
    }

    @NotNull
    public abstract String getManagerName();

    @Override
    @NotNull
    public abstract BasicModel getModel();

    public abstract boolean isReadOnly();

    protected void notifyModelReplaced(@Nullable BasicModel oldModel, @Nullable BasicModel newModel) {
        // Publishes to every TOPIC subscriber; either model may be null.
        notifyChanged(listener -> listener.onModelReplaced(this, oldModel, newModel));
    }

    private static void notifyChanged(@NotNull Consumer<AbstractDataSource.Listener> notifierAction) {
        // syncPublisher delivers to the subscribers on the calling thread before it returns.
        AbstractDataSource.Listener listener = ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC);
        notifierAction.accept(listener);
    }

    @NotNull
    public final Icon getIcon() {
        return getIcon(0);
    }

    @Override
    @NotNull
    public final Icon getIcon(@Iconable.IconFlags int flags) {
        // Layers the DBMS base icon and adds ICON_FLAG_LOCKED only when the source is read-only.
        return IconManager.getInstance().createLayeredIcon(this, getBaseIcon(), isReadOnly() ? ICON_FLAG_LOCKED : 0);
    }

    public Icon getBaseIcon(){
        return getDbms().getIcon();
    }

    @Override
    @Nullable
    public String getDefaultSchema() {
        return null;
    }

    @Override
    @Nullable
    public String getDefaultCatalog() {
        return null;
    }

    @NotNull
    public IntrospectionSettings getIntrospectionSettings() {
        return IntrospectionSettings.DEFAULT;
    }

    @NotNull
    public static IntrospectionSettings getIntrospectionSettings(@NotNull RawDataSource dataSource) {
        // Falls back to DEFAULT for RawDataSource implementations outside this hierarchy. The
        // execution and advanced variants below follow the same pattern, the latter using
        // JdbcAdvancedSettings.DEFAULT.
        return dataSource instanceof AbstractDataSource ? ((AbstractDataSource) dataSource).getIntrospectionSettings() : IntrospectionSettings.DEFAULT;
    }

    @NotNull
    public ExecutionSettings getExecutionSettings() {
        return ExecutionSettings.DEFAULT;
    }

    @NotNull
    public static ExecutionSettings getExecutionSettings(@NotNull RawDataSource dataSource) {
        return dataSource instanceof AbstractDataSource ? ((AbstractDataSource) dataSource).getExecutionSettings() : ExecutionSettings.DEFAULT;
    }

    @NotNull
    public AdvancedSettings getAdvancedSettings() {
        return JdbcAdvancedSettings.DEFAULT;
    }

    @NotNull
    public static AdvancedSettings getAdvancedSettings(@NotNull RawDataSource dataSource) {
        return dataSource instanceof AbstractDataSource ? ((AbstractDataSource) dataSource).getAdvancedSettings() : JdbcAdvancedSettings.DEFAULT;
    }

    /**
     * Subscriber interface for TOPIC; implementations receive the source whose model changed, plus
     * the old and new models.
     */
    public interface Listener extends EventListener {
        void onModelReplaced(@NotNull RawDataSource dataSource, @Nullable BasicModel oldModel, @Nullable BasicModel newModel);
    }

}
