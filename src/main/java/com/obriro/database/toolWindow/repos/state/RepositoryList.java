package com.obriro.database.toolWindow.repos.state;

import com.obriro.database.toolWindow.repos.Repository;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of repositories: the root of {@code /repositories.xml} and the user repositories' part of the saved state.
 */
@Tag("repositories")
public class RepositoryList {
    @XCollection(elementTypes = Repository.class)
    @Property(surroundWithTag = false)
    private List<Repository> repositories = new ArrayList<>();

    public RepositoryList() {
        // default constructor is mandatory
    }

    public List<Repository> getRepositories() {
        return repositories;
    }

    public void setRepositories(List<Repository> repositories) {
        this.repositories = repositories;
    }
}
