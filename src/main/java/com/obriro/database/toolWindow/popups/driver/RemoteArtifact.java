package com.obriro.database.toolWindow.popups.driver;

import com.obriro.database.toolWindow.repos.ArtifactDownloaderService;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A driver jar given by Maven coordinates; it is downloaded from the default repository into the local driver repository.
 */
@Tag("remote-artifact")
public class RemoteArtifact extends Artifact {
  /** The PostgreSQL driver that DB Navigator bundles. */
  private static final String DBN_POSTGRESQL_VERSION = "42.7.8";

  @Attribute
  private String groupId;
  @Attribute
  private String artifactId;
  @Attribute
  private String version;
  @Attribute
  private String classifier;

  public RemoteArtifact() {
  }

  public RemoteArtifact(String groupId, String artifactId, String version, String classifier) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.classifier = classifier;
  }

  public static RemoteArtifact getDbnPostgresqlArtifact() {
    return new RemoteArtifact("org.postgresql", "postgresql", DBN_POSTGRESQL_VERSION, "");
  }

  /**
   * @return "-classifier" as it stands in a jar's name, or "" without a classifier
   */
  public static String getClassifierSuffix(String classifier) {
    return StringUtils.isBlank(classifier) ? "" : "-" + classifier.trim();
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getClassifier() {
    return classifier;
  }

  public void setClassifier(String classifier) {
    this.classifier = classifier;
  }

  @Override
  @Transient
  public String getDisplayName() {
    return groupId + ":" + artifactId + ":" + version + (StringUtils.isBlank(classifier) ? "" : ":" + classifier);
  }

  @Override
  @Transient
  public String getPath() {
    return ArtifactDownloaderService.getInstance().getPath(groupId, artifactId, version, classifier);
  }

  @Override
  public void download(String connectionUser, String connectionPassword) throws IOException {
    ArtifactDownloaderService.getInstance().getArtifact(groupId, artifactId, version, classifier, connectionUser, connectionPassword);
  }

  @Override
  public Artifact cloneOf() {
    RemoteArtifact newArtifact = new RemoteArtifact(groupId, artifactId, version, classifier);
    newArtifact.setExistsLocally(existsLocally());
    return newArtifact;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteArtifact that
        && Objects.equals(groupId, that.groupId)
        && Objects.equals(artifactId, that.artifactId)
        && Objects.equals(version, that.version)
        && Objects.equals(StringUtils.defaultString(classifier), StringUtils.defaultString(that.classifier));
  }

  @Override
  public int hashCode() {
    return Objects.hash(groupId, artifactId, version, StringUtils.defaultString(classifier));
  }
}
