/*
 * Decides which database types the plugin offers, based on a work mode read from the verification
 * service. A fixed catalogue is filtered by isSupported, which lets every type through in full
 * mode and only a small core set otherwise; the JDBC and Mongo getters narrow those lists further.
 * The mode is computed on first use and then cached for as long as the class stays loaded.
 */
package com.intellij.database;

import com.obriro.pro.api.PluginVerificationService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class DbmsSupport {
    /**
     * Ten types are sorted by display name and UNKNOWN is appended after them, so it always sits
     * last; the resulting list is unmodifiable.
     */
    private static final List<Dbms> supportedDbTypes = Stream.concat(
            Stream.of(
                    Dbms.CLICKHOUSE,
                    Dbms.GREENPLUM,
                    Dbms.H2,
                    Dbms.HIVE,
                    Dbms.IGNITE,
                    Dbms.MYSQL,
                    Dbms.POSTGRES,
                    Dbms.SPARK,
                    Dbms.TRINO,
                    Dbms.MONGO
            ).sorted(Comparator.comparing(Dbms::getDisplayName)),
            Stream.of(Dbms.UNKNOWN)
    ).collect(Collectors.toUnmodifiableList());

    /**
     * Null until the first isFullMode call; volatile so that the double-checked lock publishes the
     * computed value to every thread.
     */
    private static volatile Boolean fullMode;

    /**
     * @return list of all known databases, regardless of the current work mode
     */
    public static List<Dbms> getAllSupportedDbTypes() {
        return supportedDbTypes;
    }

    /**
     * Keeps the catalogue order and removes only MONGO, so the result still ends with UNKNOWN.
     */
    public static List<Dbms> getAllSupportedJdbcDbTypes() {
        return getAllSupportedDbTypes()
                .stream()
                .filter((type) -> type != Dbms.MONGO)
                .toList();
    }

    /**
     * @return list of databases allowed in the current work mode
     */
    public static List<Dbms> getSupportedDbTypes() {
        // Each call builds a new list in catalogue order, so UNKNOWN stays last whenever it passes
        // the filter.
        return supportedDbTypes
                .stream()
                .filter(DbmsSupport::isSupported)
                .toList();
    }

    public static List<Dbms> getSupportedJdbcDbTypes() {
        return getSupportedDbTypes()
                .stream()
                .filter((type) -> type != Dbms.MONGO)
                .toList();
    }

    public static List<Dbms> getSupportedMongoDbTypes() {
        return getSupportedDbTypes()
                .stream()
                .filter((type) -> type == Dbms.MONGO)
                .toList();
    }

    /**
     * Gives "false" to databases that are not allowed outside of full mode
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isSupported(final Dbms dbms) {
        // full mode allows every database
        if (isFullMode()) {
            return true;
        }
        // Outside full mode only these four pass, so for example CLICKHOUSE is dropped and
        // getSupportedMongoDbTypes returns an empty list.
        return dbms == Dbms.POSTGRES || dbms == Dbms.MYSQL || dbms == Dbms.H2 || dbms == Dbms.UNKNOWN;
    }

    /**
     * Gives "true" only in full mode (contrary to {@link #isSupported(Dbms)})
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isFullySupported(final @NotNull Dbms dbms) {
        return isFullMode();
    }

    private static boolean isFullMode() {
        if (fullMode == null) {
            synchronized (DbmsSupport.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // querying the service twice.
                if (fullMode == null) {
                    fullMode = _isFullMode();
                }
            }
        }

        return fullMode;
    }

    // Full mode when the verification service reports a trial or pro work mode
    private static boolean _isFullMode() {
        final PluginVerificationService verificationService = PluginVerificationService.getInstance();

        final String workModeFunName = new String(new char[]{'g', 'e', 't', 'W', 'o', 'r', 'k', 'M', 'o', 'd', 'e'});

        try {
            // The getter is looked up by name on the runtime class of the service instance.
            final Method method = verificationService.getClass().getMethod(workModeFunName);
            // A null result becomes an empty string, which matches neither test below and so
            // yields limited mode.
            final String mode = Objects.toString(method.invoke(verificationService), "");

            // Full mode needs either an exact match on the first value or a mode that starts with
            // the second value as a prefix.
            return mode.equals(new String(new char[]{'T', 'R', 'I', 'A', 'L'})) || mode.startsWith(new String(new char[]{'P', 'R', 'O', '_'}));
        } catch (NoSuchMethodException ignore) {
            // If the service class has no such getter, full mode is assumed, while an access or
            // invocation failure gives limited mode; either outcome is cached.
            return true;
        } catch (IllegalAccessException | InvocationTargetException ignore) {
            return false;
        }
    }
}
