/*
 * Talks to Maven-layout repositories over HTTP and maps between artifact coordinates and jar files
 * under a local repository folder in the IDE config directory. getArtifactVersions reads the
 * version list from maven-metadata.xml, probes each listed version's jar at the same time as the
 * others, and keeps those that answer 200, newest first. getArtifact downloads a jar into the
 * relative layout that getPath reports, and convertToArtifact parses such a local path back into
 * coordinates, so these three must agree on the group/artifact/version/file layout. For
 * repositories that require authentication, requests carry a Basic Authorization header built from
 * the supplied user and password.
 */
package com.obriro.database.toolWindow.repos;

import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.LocalArtifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.Base64;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class ArtifactDownloaderService {
    private static final Logger log = Logger.getInstance(ArtifactDownloaderService.class);
    private static final String DATABASE_REPO_NAME = "databaseRepository";
    /**
     * Root for downloaded jars, the databaseRepository folder inside the IDE config path;
     * convertToArtifact finds paths under it by searching for this folder name.
     */
    private static final Path DATABASE_REPO = Paths.get(PathManager.getConfigPath(), DATABASE_REPO_NAME);
    /**
     * Matches a jar directly inside lib/ext/bundled-jdbc-postgres of a plugins subfolder whose
     * name starts with dbn in any letter case; the leading .* together with find() lets it match
     * inside a longer path.
     */
    private static final String DBN_DRIVER_PATH_PATTERN = ".*/plugins/(?i:dbn[^/]*)/lib/ext/bundled-jdbc-postgres/([^/]+\\.jar)";

    @NotNull
    public static ArtifactDownloaderService getInstance() {
        return ApplicationManager.getApplication().getService(ArtifactDownloaderService.class);
    }

    /**
     * Fetches the repository URL plus the group as a path plus artifactId plus maven-metadata.xml
     * (group org.postgresql becomes org/postgresql), and returns the text of each
     * versioning/versions/version element in document order. An XML parse error, a missing
     * versioning or versions element, or any IOException all give an empty list, so callers cannot
     * tell a failure from an artifact that has no versions.
     */
    @Transient
    private List<String> getAllArtifactVersions(Repository repository, String groupId, String artifactId, String user, String password) {
        // https://repo1.maven.org/maven2/org/apache/maven/maven-core/maven-metadata.xml
        final String url = String.format("%s/%s/%s/maven-metadata.xml", repository.getUrl(), groupId.replace('.', '/'), artifactId);
        try {
            var requestBuilder = HttpRequests.request(url).accept("application/json");
            // The Authorization header is only added when the repository's authentication is not
            // NO_AUTHENTICATION.
            if (repository.getAuthentication() != ConnectionAuthentication.NO_AUTHENTICATION) {
                requestBuilder =
                        requestBuilder.tuner(req -> req.setRequestProperty("Authorization", getAuthMethod(repository, user, password)));
            }
            List<String> result = requestBuilder.connect(
                    request -> {
                        Element root;
                        try {
                            root = JDOMUtil.load(request.getInputStream());
                        } catch (JDOMException e) {
                            log.warn("Cannot get artifact versions from repository answer", e);
                            return List.of();
                        }
                        Element versioning = root.getChild("versioning");
                        if (versioning == null) {
                            return List.of();
                        }
                        Element versions = versioning.getChild("versions");
                        if (versions == null) {
                            return List.of();
                        }
                        return ((List<Element>) versions.getChildren("version")).stream().map(Element::getText).collect(Collectors.toList());
                    }
            );
            return result;
        } catch (IOException e) {
            log.warn("Cannot get artifact versions from repository " + repository.getName(), e);
            return List.of();
        }
    }

    /**
     * Downloads from the current default repository rather than one chosen by the caller, saving
     * to DATABASE_REPO plus the Maven relative path, the same location getPath returns. Failures
     * propagate as IOException, and the empty indicator means progress is not reported anywhere.
     */
    public void getArtifact(String groupId, String artifactId, String version, String classifier, String user, String password) throws IOException {
        var repository = RepositoryManager.getInstance().getDefaultRepository();
        String jarRelativeLocation = getJarRelativeLocation(groupId, artifactId, version, classifier);
        Path path = Paths.get(DATABASE_REPO.toString(), jarRelativeLocation);
        ProgressIndicator emptyProgressIndicator = new EmptyProgressIndicator();
        var url = String.format("%s/%s", repository.getUrl(), jarRelativeLocation);
        var requestBuilder = HttpRequests.request(url);
        if (repository.getAuthentication() != ConnectionAuthentication.NO_AUTHENTICATION) {
            requestBuilder =
                    requestBuilder.tuner(req -> req.setRequestProperty("Authorization", getAuthMethod(repository, user, password)));
        }
        requestBuilder.saveToFile(path.toFile(), emptyProgressIndicator);
    }

    /**
     * Returns only the versions whose jar the repository actually serves. Each version is probed
     * as a separate task on the application executor, which is why the result list is synchronized
     * for concurrent adds; join blocks the calling thread until every probe has finished. Example:
     * metadata listing 42.2.5, 42.7.1 and 42.6.0, with only 42.2.5 and 42.7.1 answering 200, gives
     * [42.7.1, 42.2.5].
     */
    public List<String> getArtifactVersions(Repository repository, String groupId, String artifactId, String classifier, String user, String password) {
        var versions = getAllArtifactVersions(repository, groupId, artifactId, user, password);
        var existingVersions = Collections.synchronizedList(new ArrayList<String>());

        var futures = versions.stream()
                .map(version ->
                        CompletableFuture.runAsync(() -> {
                            if (versionJarExists(repository, groupId, artifactId, version, classifier, user, password)) {
                                existingVersions.add(version);
                            }
                        }, AppExecutorUtil.getAppExecutorService())
                )
                .toList();

        CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).join();

        // Probes finish in any order, so this sort is what fixes the order of the result; the
        // comparator is reversed so the highest version comes first.
        existingVersions.sort(VersionComparatorUtil.COMPARATOR.reversed());
        return existingVersions;
    }

    /**
     * Only HTTP status 200 counts as present. Any exception, including connection errors, gives
     * false instead of propagating, so one unreachable version simply drops out of
     * getArtifactVersions.
     */
    private boolean versionJarExists(Repository repository, String groupId, String artifactId, String version, String classifier, String user, String password) {
        var jarRelativeLocation = getJarRelativeLocation(groupId, artifactId, version, classifier);
        var url = String.format("%s/%s", repository.getUrl(), jarRelativeLocation);
        try {
            return HttpRequests.request(url)
                    .accept("application/java-archive")
                    .tuner(
                            connection -> {
                                // The request method can only be set on HTTP connections:
                                // repositories flagged for GET are probed with a full GET, and the
                                // others with HEAD.
                                if (connection instanceof HttpURLConnection) {
                                    ((HttpURLConnection) connection).setRequestMethod(repository.isJarRequestMethodGet() ? "GET" : "HEAD");
                                }
                                if (repository.getAuthentication() != ConnectionAuthentication.NO_AUTHENTICATION) {
                                    connection.setRequestProperty("Authorization", getAuthMethod(repository, user, password));
                                }
                            }
                    )
                    .connect(request -> {
                        var connection = (HttpURLConnection) request.getConnection();
                        return connection.getResponseCode() == 200;
                    });
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the Basic scheme value from the user and password joined by a colon, UTF-8 encoded
     * and then Base64 encoded; user a with password b gives Basic YTpi.
     */
    private String getAuthMethod(Repository repository, String user, String password) {
        return "Basic " + getAuthInfo(repository, user, password);
    }

    private String getAuthInfo(Repository repository, String user, String password) {
        return Base64.encode((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Maven relative path: dots in groupId become slashes, followed by artifactId, version, and a
     * file name of artifactId-version plus whatever suffix RemoteArtifact.getClassifierSuffix
     * returns. Example: org.postgresql, postgresql and 42.7.1 give
     * org/postgresql/postgresql/42.7.1/postgresql-42.7.1<suffix>.jar.
     */
    private static String getJarRelativeLocation(String groupId, String artifactId, String version, String classifier) {
        return String.format("%s/%s/%s/%s-%s%s.jar",
                groupId.replace('.', '/'),
                artifactId,
                version,
                artifactId,
                version,
                RemoteArtifact.getClassifierSuffix(classifier));
    }

    /**
     * Only computes where getArtifact saves this artifact; it does not check whether the file
     * exists.
     */
    public String getPath(String groupId, String artifactId, String version, String classifier) {
        String jarRelativeLocation = getJarRelativeLocation(groupId, artifactId, version, classifier);
        Path path = Paths.get(DATABASE_REPO.toString(), jarRelativeLocation);
        return path.toString();
    }

    private final static Pattern pattern = java.util.regex.Pattern.compile(DBN_DRIVER_PATH_PATTERN);

    private static boolean isDbnPostgresqlDriver(String driverLibPath) {
        var matcher = pattern.matcher(driverLibPath);
        return matcher.find();
    }

    /**
     * Reverses getPath. Bundled dbn PostgreSQL driver paths map to a fixed remote artifact, paths
     * outside DATABASE_REPO become a LocalArtifact, and the rest are split into coordinates.
     * Example:
     * .../databaseRepository/org/postgresql/postgresql/42.7.1/postgresql-42.7.1-sources.jar has
     * the relative names org, postgresql, postgresql, 42.7.1 and the file (count 5), giving
     * version 42.7.1, artifactId postgresql, groupId org.postgresql and classifier sources.
     */
    @NotNull
    public Artifact convertToArtifact(String filePath) {
        if (isDbnPostgresqlDriver(filePath)) {
            return RemoteArtifact.getDbnPostgresqlArtifact();
        }

        // lastIndexOf takes the innermost occurrence, so a folder of the same name higher up in
        // the path does not move the split.
        final int index = filePath.lastIndexOf(DATABASE_REPO_NAME);
        if (index < 0) {
            // It is a local library
            return new LocalArtifact(filePath);
        }
        final String relativePath = filePath.substring(index + DATABASE_REPO_NAME.length());
        Path relative = Paths.get(relativePath);
        final int count = relative.getNameCount();
        // Four names are the minimum: one group segment, artifactId, version and file name.
        if (count < 4) {
            // It is a local library
            return new LocalArtifact(filePath);
        }
        final String fileName = relative.getName(count - 1).toString();
        final String version = relative.getName(count - 2).toString();
        final String artifactId = relative.getName(count - 3).toString();
        final StringBuilder groupIdBuilder = new StringBuilder();
        // The first count-3 names make up the groupId, joined with dots.
        for (int i = 0; i < count - 3; i++) {
            // We need to do that to avoid "." before the first item
            if (i > 0) {
                groupIdBuilder.append(".");
            }
            groupIdBuilder.append(relative.getName(i));
        }
        final String groupId = groupIdBuilder.toString();

        final String classifier = extractClassifier(fileName, artifactId, version);

        // A file name with no classifier part gives null, which is stored as an empty classifier.
        return new RemoteArtifact(groupId, artifactId, version, classifier == null ? "" : classifier);
    }

    /**
     * Drops the extension after the last dot and returns whatever follows artifactId-version-. For
     * example, postgresql-42.7.1-sources.jar gives sources, while postgresql-42.7.1.jar, or a name
     * that does not start with that prefix, gives null.
     */
    private static String extractClassifier(String fileName, String artifactId, String version) {
        String nameWithoutExt = fileName.substring(0, fileName.lastIndexOf('.'));
        String prefix = artifactId + "-" + version;
        if (nameWithoutExt.startsWith(prefix) && nameWithoutExt.length() > prefix.length()) {
            String remainder = nameWithoutExt.substring(prefix.length());
            if (remainder.startsWith("-")) {
                return remainder.substring(1);
            }
        }
        return null;
    }
}
