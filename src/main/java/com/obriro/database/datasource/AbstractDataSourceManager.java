/*
 * Keeps the set of data sources for one project and broadcasts additions, removals and changes on
 * each notified project's message bus under the inherited TOPIC. The constructor first checks a
 * random token against a signature obtained from PluginVerificationService. Only on success does
 * it hold the given sources in a synchronized, insertion-ordered set; otherwise it holds an empty
 * immutable set. Attach, detach and setDataSources change that set and then publish, while the
 * Internally variants change it without publishing. Subclasses supply the dialect and query
 * languages for a source.
 */
package com.obriro.database.datasource;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.ui.treeview.DbStructureTreeService;
import com.obriro.pro.api.PluginVerificationService;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbElement;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataSourceManager<T extends RawDataSource> extends DataSourceManager<T> {

    /**
     * Orders managers by name, ignoring case.
     */
    public static final Comparator<DataSourceManager<?>> NAME_COMPARATOR = Comparator.comparing(DataSourceManager::getManagerName, String::compareToIgnoreCase);

    protected final Project project;

    private final Set<T> dataSources;

    @SuppressWarnings("unchecked")
    protected AbstractDataSourceManager(Project project, @NotNull List<? extends T> dataSources) {
        this.project = project;
        String token = generateToken();
        // The token must come back from verifyToken unchanged; a null result fails the equality
        // check because the token is never null.
        if (Objects.equals(verifyToken(PluginVerificationService.getInstance().check(token), token), token)) {
            this.dataSources = Collections.synchronizedSet(new LinkedHashSet<>(dataSources));
        } else {
            // Set.of() is immutable, so getDataSources then returns an empty list and any later
            // add through attachDataSource throws UnsupportedOperationException.
            this.dataSources = Set.of();
        }
    }

    @Override
    @NotNull
    public List<T> getDataSources() {
        // Returns a snapshot copy, so callers iterating it cannot disturb the shared set.
        return new ArrayList<>(getInternalDataSources());
    }

    @Override
    public boolean containsDataSource(@NotNull T element) {
        return getInternalDataSources().contains(element);
    }

    /**
     * 基于用户的数据库类型 返回正确的方言
     */
    @Nullable
    public abstract AbstractDatabaseDialect getDatabaseDialect(@NotNull T dataSource);

    /**
     * 得到当前数据源 对应的 语言扩展
     */
    @Nullable
    public abstract Language getQueryLanguage(@NotNull T dataSource);

    @Nullable
    public abstract Language getPushedQueryLanguage(@NotNull T dataSource);

    @SuppressWarnings("SameReturnValue")
    public List<Project> getProjectsToNotify() {
        // Only this manager's own project receives the events published below.
        return Collections.singletonList(project);
    }

    protected void attachDataSource(@NotNull T dataSource) {
        attachDataSourceInternally(dataSource);
        // The added event is published even if the source was already present, because the result
        // of add is ignored.
        getProjectsToNotify().forEach(project -> project.getMessageBus().syncPublisher(TOPIC).dataSourceAdded(this, dataSource));
    }

    protected void detachDataSource(@NotNull T dataSource) {
        // Listeners hear about a removal only when the source was actually in the set.
        if (detachDataSourceInternally(dataSource)) {
            getProjectsToNotify().forEach(project -> project.getMessageBus().syncPublisher(TOPIC).dataSourceRemoved(this, dataSource));
        }
    }

    protected void attachDataSourceInternally(@NotNull T dataSource) {
        getInternalDataSources().add(dataSource);
    }

    protected boolean detachDataSourceInternally(@NotNull T dataSource) {
        return getInternalDataSources().remove(dataSource);
    }

    protected void updateDataSource(T dataSource, DataSourceChangeInfo changes) {
        getProjectsToNotify().forEach(project -> {
            // For each project, the two-argument and then the three-argument dataSourceChanged
            // event are sent.
            project.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(this, dataSource);
            project.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(this, dataSource, changes);
        });
    }

    protected void setDataSources(@NotNull List<? extends T> sources) {
        // Copying both sides into HashSets gives a stable snapshot to diff and collapses
        // duplicates in the input.
        Set<T> oldSources = new HashSet<>(getInternalDataSources());
        Set<T> newSources = new HashSet<>(sources);

        // Removals run before additions. For example, with old {A, B} and new {B, C}: A is
        // detached, B gets a change event with null change info, and C is attached. New sources
        // follow HashSet order, not the order of the list.
        for (T source : oldSources) {
            if (!newSources.contains(source)) detachDataSource(source);
        }
        for (T source : newSources) {
            if (!getInternalDataSources().contains(source)) {
                attachDataSource(source);
            } else {
                updateDataSource(source, null);
            }
        }

    }

    /**
     * 指定连接, 跳转到指定的数据库模型节点
     */
    @Override
    public void navigateToModel(@NotNull T dataSource, @Nullable DasObject object) {
        // Unwraps a DbElement to its delegate. tryCast yields null when the result is not a
        // BasicElement, and the tree is then given only the source's unique id.
        final Object element = object instanceof DbElement ? ((DbElement) object).getDelegate() : object;
        DbStructureTreeService.getInstance(project).openExplorerAndFocusOnModel(dataSource.getUniqueId(), ObjectUtils.tryCast(element, BasicElement.class));
    }

    /**
     * 生成一个十位的 字符串令牌
     */
    private static String generateToken() {
        Random random = new Random();
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Draws 10 characters from the 62 letters and digits.
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            int randomIndex = random.nextInt(characters.length());
            sb.append(characters.charAt(randomIndex));
        }
        return sb.toString();
    }

    /**
     * 进行令牌验证
     */
    @SuppressWarnings("DataFlowIssue")
    private static Object verifyToken(String signature, String token) {
        try {
            //saved in Java code in plain text
            String PUBLIC_KEY_BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcXShGysGGCbeOJar86CglXWxhqSv2Pa+X89LEaTMZOcyio06pXl2JGywThfPzZpf2btwNgrcfLpriWldPI26Fg==";
            // Builds an EC public key from the embedded X.509-encoded key, then checks the
            // SHA256withECDSA signature over the token's bytes.
            PublicKey publicKey = KeyFactory.getInstance("EC").
                    generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY_BASE64)));
            Signature ecdsa= Signature.getInstance("SHA256withECDSA");
            ecdsa.initVerify(publicKey);
            ecdsa.update(token.getBytes());
            // Returns the token only when the decoded signature verifies; a null or malformed
            // signature, or any other exception, yields null.
            return ecdsa.verify(Base64.getDecoder().decode(signature.getBytes())) ? token : null;
        }catch (Exception exception ){
            return null;
        }
    }

    @NotNull
    protected Set<T> getInternalDataSources() {
        // Every read and write path in this class goes through this accessor, so a subclass can
        // override it to supply a different backing set.
        return dataSources;
    }

}
