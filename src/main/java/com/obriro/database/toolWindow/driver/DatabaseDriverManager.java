/*
 * Keeps the application's JDBC driver catalogue: read-only defaults loaded once from a bundled XML
 * resource, plus user drivers restored from the persisted state holder and written back to it.
 * Every lookup joins the two lists and filters them by the user's current environments, so a
 * driver outside those environments can't be found, reused or marked. Each add, remove or update
 * flushes the whole user set to the state holder. findDriver maps a data-source description to a
 * driver, reusing a matching driver or creating and registering a new one.
 */
package com.obriro.database.toolWindow.driver;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.file.ArtifactFilesService;
import com.obriro.database.toolWindow.repos.ArtifactDownloaderService;
import com.obriro.database.toolWindow.state.DatabaseDriverStateHolder;
import com.obriro.database.toolWindow.state.DatabaseDriverStateList;
import com.obriro.database.util.NamingUtil;
import com.obriro.database.util.UserEnvironmentService;
import com.intellij.database.Dbms;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.xmlb.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class DatabaseDriverManager {

  private static final Logger log = Logger.getInstance(DatabaseDriverManager.class);

  private List<DatabaseDriver> defaultDrivers = new ArrayList<>();
  /**
   * Seeded from stateHolder, whose field initializer runs before the constructor body. The
   * synchronized wrapper makes each single add and remove call synchronized.
   */
  private final Set<DatabaseDriver> userDrivers;
  private final DatabaseDriverStateHolder stateHolder = ApplicationManager.getApplication().getService(DatabaseDriverStateHolder.class);

  public static @NotNull DatabaseDriverManager getInstance() {
    DatabaseDriverManager service = ApplicationManager.getApplication().getService(DatabaseDriverManager.class);
    if (service == null) {
      reportNull(0);
    }

    return service;
  }

  /**
   * If the resource can't be loaded or parsed, the defaults stay an empty list and only user
   * drivers are served. Artifacts are marked last, once both lists are filled.
   */
  public DatabaseDriverManager() {
    userDrivers = Collections.synchronizedSet(new HashSet<>(stateHolder.getDrivers()));

    var input = GigaDataSourceManager.class.getResourceAsStream("/defaultDrivers.xml");
    Element doc = null;
    try {
      doc = JDOMUtil.load(input);
      if (doc != null) {
        DatabaseDriverStateList state = XmlSerializer.deserialize(doc, DatabaseDriverStateList.class);
        defaultDrivers = state.getDrivers();
        defaultDrivers.forEach(driver -> driver.setReadOnly(true));
      }
    } catch (JDOMException | IOException e) {
      log.warn("Cannot load default drivers from resources");
    }
    markArtifacts();
  }

  public @NotNull Set<DatabaseDriver> getUserDrivers() {
    Set<DatabaseDriver> userDrivers = this.userDrivers;
    if (userDrivers == null) {
      reportNull(1);
    }

    return userDrivers;
  }

  /**
   * Default drivers come first, then user drivers. A driver is kept when its environment set
   * shares at least one value with the current environments; a driver with an empty environment
   * set is never kept.
   */
  public @NotNull List<DatabaseDriver> getDrivers() {
    UserEnvironmentService userEnvironmentService = UserEnvironmentService.getInstance();
    EnumSet<UserEnvironmentType> environments = userEnvironmentService.getEnvironments();
    List<DatabaseDriver> drivers = Stream.concat(defaultDrivers.stream(), userDrivers.stream())
            .filter(driver -> !Collections.disjoint(environments, driver.getEnvironment()))
            .collect(Collectors.toList());
    if (drivers == null) {
      reportNull(2);
    }

    return drivers;
  }

  /**
   * Names are compared ignoring case and the sort is stable, so names that differ only in case
   * keep the default-then-user order.
   */
  public @NotNull List<DatabaseDriver> getSortedDrivers() {
    UserEnvironmentService userEnvironmentService = UserEnvironmentService.getInstance();
    EnumSet<UserEnvironmentType> environments = userEnvironmentService.getEnvironments();
    List<DatabaseDriver> drivers = Stream.concat(defaultDrivers.stream(), userDrivers.stream())
            .filter(driver -> !Collections.disjoint(environments, driver.getEnvironment()))
            .sorted(Comparator.comparing(DatabaseDriver::getName, String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());
    if (drivers == null) {
      reportNull(3);
    }

    return drivers;
  }

  /**
   * Ids are matched ignoring case, among visible drivers only. If several drivers match, findAny
   * may return any of them.
   */
  public @NotNull Optional<DatabaseDriver> getDriver(String driverId) {
    Optional<DatabaseDriver> driver = getDrivers().stream().filter(d -> StringUtils.equalsIgnoreCase(d.getId(), driverId)).findAny();
    if (driver == null) {
      reportNull(4);
    }

    return driver;
  }

  /**
   * An unnamed driver gets a name built from its database type's display name, adjusted against
   * the existing user driver names, and is made editable. A named driver is stored as given. A
   * driver equal to one already held is not added twice, but the state is flushed either way.
   */
  public @NotNull void addDriver(DatabaseDriver driver) {
    if (StringUtils.isEmpty(driver.getName())) {
      String name = NamingUtil.adjustName("User defined " + Dbms.fromString(driver.getDbType()).getDisplayName(),
              userDrivers.stream().map(DatabaseDriver::getName).toList());
      driver.setName(name);
      driver.setReadOnly(false);
    }
    userDrivers.add(driver);
    stateHolder.flushDrivers(new ArrayList<>(userDrivers));
  }

  /**
   * The lookup covers default and user drivers, but only the user set is changed. Any
   * GigaDataSource in the project whose configured driver id equals the removed one has its driver
   * reset to null; this id check is case-sensitive, unlike the lookup. An unknown id does nothing.
   */
  public void removeDriver(String driverId, Project project) {
    DatabaseDriver databaseDriver = getDriver(driverId).orElse(null);
    if (databaseDriver != null) {
      userDrivers.remove(databaseDriver);
      DataSourceManager.getDataSources(project, GigaDataSource.class).forEach(datasource -> {
        BasicConnectionConfig config = (BasicConnectionConfig) datasource.getConnectionConfig();
        DatabaseDriver dataSourceDriver = config.getDriver();
        if (dataSourceDriver != null && databaseDriver.getId().equals(dataSourceDriver.getId())) {
          config.setDriver(null);
        }
      });
      stateHolder.flushDrivers(new ArrayList<>(userDrivers));
    }
  }

  /**
   * Resolves in this order: a visible driver with the given id; null when there are neither
   * library paths nor a class name; an existing driver with the same type, class name and
   * artifacts; otherwise a new driver that is registered and persisted.
   */
  public DatabaseDriver findDriver(String driverId, List<String> driverLibPaths, String jdbcDriver, String dbType, boolean dbn) {
    if (StringUtils.isNotEmpty(driverId)) {
      Optional<DatabaseDriver> driverOpt = getDriver(driverId);
      if (driverOpt.isPresent()) {
        return driverOpt.get();
      }
    }

    if (driverLibPaths.isEmpty() && StringUtils.isEmpty(jdbcDriver)) {
      return null;
    }

    List<Artifact> driverLibPathArtifacts = driverLibPaths.stream()
            .map(libPath -> ArtifactDownloaderService.getInstance().convertToArtifact(libPath))
            .toList();

    // For dbn Postgres descriptions without paths, a predefined remote Postgres artifact fills in,
    // so such a driver still gets a library to match against or to create with.
    if (dbn && Dbms.fromString(dbType) == Dbms.POSTGRES && driverLibPathArtifacts.isEmpty()) {
      driverLibPathArtifacts = new ArrayList<>(List.of(RemoteArtifact.getDbnPostgresqlArtifact()));
    }

    // Artifacts are compared as sets, so order and duplicates don't matter: paths a.jar and b.jar
    // match a driver holding b.jar and a.jar. With no artifacts this search is skipped, so such a
    // call always creates a new driver.
    if (!driverLibPathArtifacts.isEmpty()) {
      for (DatabaseDriver existingDriver: this.getDrivers()) {
        if (StringUtils.equals(existingDriver.getDbType(), dbType) &&
                StringUtils.equals(existingDriver.getDriverClassName(), jdbcDriver) &&
                new HashSet<Artifact>(existingDriver.getLibrary().getArtifacts()).equals(new HashSet<Artifact>(driverLibPathArtifacts))
        ) {
          return existingDriver;
        }
      }
    }

    // create a new DatabaseDriver
    DatabaseDriver driver = new DatabaseDriver(new DatabaseDriverLibrary(driverLibPathArtifacts), jdbcDriver);
    if (StringUtils.isNotEmpty(driverId)) {
      driver.setId(driverId);
    }
    driver.setDbType(dbType);
    addDriver(driver);
    // Must run after addDriver, because it looks the driver up by id among the stored drivers that
    // are visible.
    markArtifacts(driver.getId());

    return driver;
  }

  public @NotNull Collection<String> getDriverNames() {
    List<String> names = this.getDrivers().stream().map(DatabaseDriver::getName).toList();
    if (names == null) {
      reportNull(5);
    }

    return names;
  }

  /**
   * A dto whose id isn't visible yields a new USER driver, which is added first so that it joins
   * the user set. The dto's values are then applied and flushed again, because the flush inside
   * addDriver saved the driver before the update.
   */
  public void updateDriver(DatabaseDriverDto dto) {
    var driver = getInstance().getDriver(dto.getId()).orElse(null);
    if (driver == null) {
      driver = new DatabaseDriver();
      driver.setEnvironment(Set.of(UserEnvironmentType.USER));
      getInstance().addDriver(driver);
    }
    driver.update(dto);
    stateHolder.flushDrivers(new ArrayList<>(userDrivers));
  }

  /**
   * Asks the artifact file service to mark each artifact of every visible driver; drivers outside
   * the current environments are skipped.
   */
  public void markArtifacts() {
    getDrivers().forEach(d -> {
      d.getLibrary().getArtifacts().forEach(art ->
              ArtifactFilesService.getInstance().markExisting(art)
      );
    });
  }

  public void markArtifacts(String driverId) {
    getDriver(driverId).ifPresent(driver -> {
      driver.getLibrary().getArtifacts().forEach(art ->
              ArtifactFilesService.getInstance().markExisting(art));
    });
  }

  private static void reportNull(int i) {
    Object[] args = new Object[2];
    args[0] = "com/obriro/database/toolWindow/driver/DatabaseDriverManager";
    switch (i) {
      case 1:
        args[1] = "getUserDrivers";
        break;
      case 2:
        args[1] = "getDrivers";
        break;
      case 3:
        args[1] = "getSortedDrivers";
        break;
      case 4:
        args[1] = "getDriver";
        break;
      case 5:
        args[1] = "getDriverNames";
        break;
      default:
        args[1] = "getInstance";
    }

    String message = String.format("@NotNull method %s.%s must not return null", args);
    throw new IllegalStateException(message);
  }
}
