/*
 * Application-level registry that combines bundled default repositories with user-added ones, and
 * tracks the default repository and a password-saving strategy for each repository. The
 * constructor seeds user repositories and strategies from the persisted RepositoryInfoStateHolder
 * and reads the defaults from the bundled /repositories.xml resource. Visible repositories are
 * filtered by the current user environments. Each change to user repositories or strategies is
 * flushed to the state holder at once.
 */
package com.obriro.database.toolWindow.repos;

import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.repos.state.RepositoryInfoStateHolder;
import com.obriro.database.toolWindow.repos.state.RepositoryList;
import com.obriro.database.util.UserEnvironmentService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.xmlb.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class RepositoryManager {
    private final static Logger log = Logger.getInstance(RepositoryManager.class);
    /**
     * Stays empty if /repositories.xml cannot be read or parsed; only a warning is logged.
     */
    private List<Repository> defaultRepositories = new ArrayList<>();
    /**
     * Synchronized copy of the persisted user repositories; being a set, adding a repository equal
     * to one already present leaves it unchanged.
     */
    private final Set<Repository> userRepositories;
    private final RepositoryInfoStateHolder repositoryInfoStateHolder;
    /**
     * Synchronized view over the state holder's own map, so a put changes that map even before
     * flushAuthStrategy is called.
     */
    private final Map<String, SavePasswordStrategy> authInfoSavingStrategy;

    @NotNull
    public static RepositoryManager getInstance() {
        return ApplicationManager.getApplication().getService(RepositoryManager.class);
    }

    public RepositoryManager() {
        repositoryInfoStateHolder =
                ApplicationManager.getApplication().getService(RepositoryInfoStateHolder.class);
        userRepositories =
                Collections.synchronizedSet(
                        new HashSet<>(repositoryInfoStateHolder.
                                getCustomisedRepositorySettings().
                                getRepositories().
                                getRepositories())
                );
        authInfoSavingStrategy = Collections.synchronizedMap(repositoryInfoStateHolder.getCustomisedRepositorySettings().
                getAuthInfoSavingStrategy());
        InputStream stream = GigaDataSourceManager.class.getResourceAsStream("/repositories.xml");
        try {
            Element element = JDOMUtil.load(stream);
            if (element != null) {
                RepositoryList state = XmlSerializer.deserialize(element, RepositoryList.class);
                this.defaultRepositories = state.getRepositories();
            }
        } catch (JDOMException | IOException e) {
            log.warn("Cannot load default repositories from resources");
        }
    }

    /**
     * Defaults come before user repositories, and user repositories come in HashSet iteration
     * order, which is not fixed. A repository is kept when its environment set shares at least one
     * value with the current environments, so one with an empty environment set is never returned.
     */
    @NotNull
    public List<Repository> getRepositories() {
        EnumSet<UserEnvironmentType> environments = UserEnvironmentService.getInstance().getEnvironments();

        return Stream.concat(defaultRepositories.stream(), userRepositories.stream())
                .filter(r -> !Collections.disjoint(environments, r.getEnvironment())) // keep repositories sharing any environment
                .collect(Collectors.toList());
    }

    /**
     * Returns the visible repository whose id equals the stored default id (StringUtils.equals
     * treats two nulls as equal). If none matches, the first visible repository is stored and
     * returned as the new default; with no visible repositories, getFirst throws
     * NoSuchElementException.
     */
    public Repository getDefaultRepository() {
        final var customisedRepositorySettings = repositoryInfoStateHolder.getState();
        final String defaultRepositoryName = customisedRepositorySettings.getDefaultRepositoryId();
        final List<Repository> repositories = getRepositories();
        Optional<Repository> defaultRepository = repositories.stream()
                .filter(repository -> StringUtils.equals(repository.getId(), defaultRepositoryName))
                .findAny();
        if (defaultRepository.isPresent()) {
            return defaultRepository.get();
        }
        final Repository firstRepository = repositories.getFirst();
        setDefaultRepository(firstRepository);
        return firstRepository;
    }

    public void setDefaultRepository(Repository repository) {
        repositoryInfoStateHolder.getCustomisedRepositorySettings().
                setDefaultRepositoryId(repository.getId());
    }

    public void addRepository(Repository repo) {
        userRepositories.add(repo);
        // The whole current set is flushed as a new list, not just the added repository.
        repositoryInfoStateHolder.flushRepositories(new ArrayList<>(userRepositories));
    }

    /**
     * Returns the live synchronized set, not a copy, so changes made by the caller affect this
     * manager.
     */
    public Set<Repository> getUserRepositories() {
        return userRepositories;
    }

    public void saveStrategy(Repository repository, SavePasswordStrategy savePasswordStrategy) {
        authInfoSavingStrategy.put(repository.getId(), savePasswordStrategy);
        repositoryInfoStateHolder.flushAuthStrategy(authInfoSavingStrategy);
    }

    /**
     * A repository with no recorded strategy falls back to NEVER.
     */
    public SavePasswordStrategy getStrategy(String id) {
        var savePasswordStrategy = authInfoSavingStrategy.get(id);
        if (savePasswordStrategy == null) {
            savePasswordStrategy = SavePasswordStrategy.NEVER;
        }
        return savePasswordStrategy;
    }
}
