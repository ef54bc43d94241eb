/*
 * Decides which user environment types apply in the running IDE. The constructor works out an
 * environment name once, preferably from the verification service. getEnvironments maps that name,
 * or a system property that overrides it, to a set of types. It is registered as an application
 * service, so the lookup runs once per application.
 */
package com.obriro.database.util;

import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.pro.api.PluginVerificationService;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.obriro.database.toolWindow.UserEnvironmentType.EXT;
import static com.obriro.database.toolWindow.UserEnvironmentType.INT;
import static com.obriro.database.toolWindow.UserEnvironmentType.USER;

@Service(Service.Level.APP)
public final class UserEnvironmentService {

  /**
   * These are compared against the build number without its product code prefix.
   */
  private static final Set<String> OLD_INTERNAL_BUILDS =
      Set.of("242.21829.142", "242.21829.142.5", "242.21829.142.11", "251.26927.53");


  private static final Logger log = Logger.getInstance(UserEnvironmentService.class);
  private final String env;

  /**
   * Returns the application-level {@link UserEnvironmentService} instance.
   */
  public static @NotNull UserEnvironmentService getInstance() {
    return ApplicationManager.getApplication().getService(UserEnvironmentService.class);
  }

  public UserEnvironmentService() {
    PluginVerificationService pluginVerificationService = PluginVerificationService.getInstance();
    String env;
    try {
      // The method is looked up by reflection so the service still loads when the verification
      // service has no getEnvironment. A missing method falls back quietly, while failures of the
      // call itself are logged.
      Method targetMethod = PluginVerificationService.class.getMethod("getEnvironment");
      env = (String) targetMethod.invoke(pluginVerificationService);
    } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
      if (!(e instanceof NoSuchMethodException)) {
        log.warn("Cannot get environment profile", e);
      }

      ApplicationInfo applicationInfo = ApplicationInfo.getInstance();
      String fullAppName = applicationInfo.getFullApplicationName();
      String build = applicationInfo.getBuild().asStringWithoutProductCode();
      // In the fallback, only an application name with this prefix and a listed build counts as
      // internal; anything else leaves env null.
      boolean isInternal = fullAppName.startsWith("GIGA IDE ") && OLD_INTERNAL_BUILDS.contains(build);
      env = isInternal ? "int" : null;
      log.info("Assume %s environment for %s build %s".formatted(env != null ? env : "<unknown>", fullAppName, build));
    }

    this.env = env;
  }

  public EnumSet<UserEnvironmentType> getEnvironments() {
    String envProperty = System.getProperty("com.obriro.database.environment");
    // The property is read on every call, so changing it takes effect without recreating the
    // service.
    final String currentEnv = envProperty == null ? env : envProperty;

    // Matching ignores case; for example, a property of "DEV" gives EXT, INT and USER, while null
    // or an unrecognized name falls back to EXT and USER.
    if ("ext".equalsIgnoreCase(currentEnv)) {
      return EnumSet.of(EXT, USER);
    } else if ("int".equalsIgnoreCase(currentEnv)) {
      return EnumSet.of(INT, USER);
    } else if ("dev".equalsIgnoreCase(currentEnv)) {
      return EnumSet.of(EXT, INT, USER);
    }

    return EnumSet.of(EXT, USER);
  }
}
