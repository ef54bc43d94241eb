/*
 * Models one JDBC driver configuration, saved by IntelliJ XML serialization: id, name, dbType,
 * environment, driver class name and library are attributes or tags, while the loaded Driver and
 * the readOnly flag are transient. getJdbcDriver loads the named class through the library's class
 * loader, instantiates it with its no-argument constructor and caches it. update copies a
 * DatabaseDriverDto in and clears that cache, so the next getJdbcDriver call reloads with the new
 * class name and library. isReady and getDriverProperties build on the same pieces to tell whether
 * the driver can be used and what connection properties it accepts.
 */
package com.obriro.database.toolWindow.driver;

import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.UserEnvironmentTypeConverter;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A model class that represents a database driver
 */
public class DatabaseDriver {
    private static final Logger log = Logger.getInstance(DatabaseDriver.class.getCanonicalName());

    @Attribute
    private String id;

    @Attribute
    protected String name;

    @Attribute
    private String dbType;

    /**
     * The no-argument constructor leaves this null; the library constructor sets it to {USER}.
     */
    @Attribute(converter = UserEnvironmentTypeConverter.class)
    private Set<UserEnvironmentType> environment;

    @Tag("library")
    @NotNull
    private DatabaseDriverLibrary library;

    @Attribute
    @NotNull
    private String driverClassName;

    /**
     * Null until the first successful getJdbcDriver call, and again after update or
     * setJdbcDriver(null).
     */
    @Transient
    @Nullable
    private Driver jdbcDriver;


    /**
     * Not serialized, so a loaded driver always starts with readOnly false.
     */
    @Transient
    private boolean readOnly;

    /**
     * Default constructor required for class deserialization
     */
    public DatabaseDriver() {
        // Every new instance gets a fresh random id; it changes only through setId or through
        // update with a non-empty DTO id.
        this.id = UUID.randomUUID().toString();
        this.library = new DatabaseDriverLibrary();
        this.driverClassName = ""; // just to eliminate any NPEs
    }

    public DatabaseDriver(@NotNull DatabaseDriverLibrary library, String driverClassName) {
        this.id = UUID.randomUUID().toString();
        this.library = library;
        // defaultString turns a null class name into "", which keeps the @NotNull field non-null.
        this.driverClassName = StringUtils.defaultString(driverClassName);
        setEnvironment(Set.of(UserEnvironmentType.USER));
    }

    public @NotNull DatabaseDriverLibrary getLibrary() {
        return library;
    }

    @Transient
    @NotNull
    public synchronized Driver getJdbcDriver() throws IOException, SQLException, ClassNotFoundException {
        // synchronized, so concurrent callers share one instance; when creation throws, the field
        // stays null and the next call tries again.
        if (jdbcDriver == null) jdbcDriver = createJdbcDriver();
        return jdbcDriver;
    }

    @NotNull
    private Driver createJdbcDriver() throws ClassNotFoundException, SQLException, IOException {
        // An empty class name and a class that is not a Driver are both reported as
        // ClassNotFoundException, the same type a failed loadClass throws.
        if (StringUtils.isEmpty(driverClassName)) throw new ClassNotFoundException("Driver is not selected");
        final Class<?> driverClass = library.getClassLoader().loadClass(driverClassName);
        if (!Driver.class.isAssignableFrom(driverClass)) {
            throw new ClassNotFoundException(
                    "%s doesn't implement %s".formatted(driverClass.getName(), Driver.class.getName())
            );
        }

        final Driver driver;
        try {
            //noinspection unchecked
            driver = ((Class<? extends Driver>) driverClass).getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            // Reflection failures become SQLException; for InvocationTargetException the exception
            // thrown by the driver's constructor becomes the cause.
            throw new SQLException("%s has no default constructor".formatted(driverClass.getName()));
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SQLException("Cannot create an instance of the database driver", e);
        } catch (InvocationTargetException e) {
            throw new SQLException("Instantiation of the database driver failed", e.getTargetException());
        }

        return driver;
    }

    /**
     * @return List of String that represent Driver properties
     */
    public List<String> getDriverProperties(final Project project, final String url, final Properties properties) {

        List<String> jdbcDriverProperties = new ArrayList<>();
        DriverPropertyInfo[] driverPropertyInfos = null;
        // Any Throwable, including class-loading and instantiation failures, is only logged; the
        // method then returns an empty list.
        try {
            Driver jdbcDriver = getJdbcDriver();
            driverPropertyInfos = jdbcDriver.getPropertyInfo(url, properties);
        } catch (Throwable e) {
            log.warn("Cannot get JDBC driver properties", e);
        }

        if (driverPropertyInfos != null) {
            // Only the property names are kept, in the order the driver reports them.
            Arrays.stream(driverPropertyInfos)
                    .forEach(driverPropertyInfo ->
                            jdbcDriverProperties.add(driverPropertyInfo.name)
                    );
        }
        return jdbcDriverProperties;
    }

    public @NotNull String getDriverClassName() {
        return driverClassName;
    }

    public DatabaseDriver copyOf() {
        // The copy gets a new random id, a copied library and the same environment Set reference;
        // the cached Driver and readOnly are not carried over.
        DatabaseDriver copyOfDriver = new DatabaseDriver(library.copyOf(), driverClassName);

        copyOfDriver.setName(this.getName());
        copyOfDriver.setDbType(this.getDbType());
        copyOfDriver.setEnvironment(this.getEnvironment());
        return copyOfDriver;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJdbcDriver(@Nullable Driver jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLibrary(@NotNull DatabaseDriverLibrary library) {
        this.library = library;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setDriverClassName(@NotNull String driverClassName) {
        this.driverClassName = driverClassName;
    }

    @Override
    public String toString() {
        return name;
    }

    public synchronized void update(DatabaseDriverDto dto) {
        // An empty DTO id keeps the current id.
        if (!StringUtils.isEmpty(dto.getId())) this.setId(dto.getId());
        this.setDbType(dto.getDbType());
        this.setName(dto.getName());
        this.setDriverClassName(dto.getDriverClassName());
        // The library is copied, so later edits to the DTO do not reach this driver.
        this.setLibrary(dto.getLibrary().copyOf());
        // Dropping the cached Driver makes the next getJdbcDriver call load the class named by the
        // new class name from the new library.
        this.setJdbcDriver(null);
    }


    public boolean isReady() {
        return artifactsExist() && !StringUtils.isEmpty(driverClassName);
    }

    public boolean artifactsExist() {
        // An empty artifact list counts as missing, so a driver with no artifacts is never ready.
        return !library.getArtifacts().isEmpty()
                && library.getArtifacts()
                .stream()
                .allMatch(Artifact::existsLocally);
    }

    @Attribute
    public Set<UserEnvironmentType> getEnvironment() {
        return environment;
    }

    public void setEnvironment(Set<UserEnvironmentType> environment) {
        this.environment = environment;
    }
}
