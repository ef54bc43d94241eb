package com.obriro.database.toolWindow.repos;

import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.UserEnvironmentTypeConverter;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Maven repository that driver artifacts are looked up and downloaded from.
 * The URL may refer to system properties as {@code ${name}}, so a preset repository can be pointed elsewhere.
 */
@Tag("repository")
public class Repository {
    private static final Pattern PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    @Attribute
    private String id = UUID.randomUUID().toString();

    @Attribute
    private String name;

    @Attribute
    private String url;

    @Attribute
    private ConnectionAuthentication authentication = ConnectionAuthentication.NO_AUTHENTICATION;

    @Attribute
    private boolean preset;

    @Attribute(converter = UserEnvironmentTypeConverter.class)
    private Set<UserEnvironmentType> environment = EnumSet.allOf(UserEnvironmentType.class);

    /** The user name a preset repository always uses. */
    @Attribute
    private String user;

    /** Probe artifact jars with GET instead of HEAD (for repositories that refuse HEAD). */
    @Attribute
    private boolean jarRequestMethodGet;

    public Repository() {
        // default constructor is mandatory
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the URL without a trailing slash, with {@code ${property}} references replaced by system properties
     */
    public String getUrl() {
        if (url == null) {
            return null;
        }
        Matcher matcher = PROPERTY_REFERENCE.matcher(url);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
        }
        matcher.appendTail(result);
        return StringUtils.removeEnd(result.toString().trim(), "/");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NotNull
    public ConnectionAuthentication getAuthentication() {
        return authentication != null ? authentication : ConnectionAuthentication.NO_AUTHENTICATION;
    }

    public void setAuthentication(ConnectionAuthentication authentication) {
        this.authentication = authentication;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    @NotNull
    public Set<UserEnvironmentType> getEnvironment() {
        return environment != null ? environment : Set.of();
    }

    public void setEnvironment(Set<UserEnvironmentType> environment) {
        this.environment = environment;
    }

    @Nullable
    public String getUser() {
        return user;
    }

    public boolean isJarRequestMethodGet() {
        return jarRequestMethodGet;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Repository that && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * The editable combo shows and compares repositories by URL.
     */
    @Override
    public String toString() {
        return StringUtils.defaultString(getUrl());
    }
}
