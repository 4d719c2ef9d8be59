/*
 * Exposes one shared property resolver through static calls. Class initialization loads the two
 * property-declaring classes by name, builds the resolver over environment and system sources, and
 * resolves once, so getProperty works on first use. resolve can be called again, and
 * updateSystemProperties copies resolved values into system properties.
 */
package io.velradex.onpremise.agents.props;

import io.velradex.dependencies.lombok.experimental.UtilityClass;
import io.velradex.onpremise.agents.commons.SlCollections;
import io.velradex.onpremise.agents.props.sources.EnvPropertiesSource;
import io.velradex.onpremise.agents.props.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.props.sources.SystemPropertiesSource;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@UtilityClass
public class SlPropertiesHelper {

  private static final List<Class<?>> SL_PROPERTIES_CLASSES = SlCollections.unmodifiableList(
      loadByName(
          "io.velradex.onpremise.agents.infra.constants.SLProperties",
          "io.velradex.onpremise.agents.otel.SlOpentelemetryProperties"));
  /**
   * Order matters: the resolver merges sources in this order, so a system property overrides an
   * environment variable that maps to the same canonical name.
   */
  private static final List<SlPropertiesSource> SL_PROPERTIES_SOURCES = SlCollections.unmodifiableList(
      new EnvPropertiesSource(),
      new SystemPropertiesSource());
  private static final SlPropertiesResolver SL_PROPERTIES_RESOLVER =
      new SlPropertiesResolver(SL_PROPERTIES_CLASSES, SL_PROPERTIES_SOURCES);

  static {resolve();}

  public static void resolve() {
    SL_PROPERTIES_RESOLVER.resolve();
  }

  public static String getProperty(String propertyName) {
    return SL_PROPERTIES_RESOLVER.getProperty(propertyName);
  }

  public static void updateSystemProperties() {
    SL_PROPERTIES_RESOLVER.updateSystemProperties();
  }

  private static List<Class<?>> loadByName(String... classNames) {
    return Arrays.stream(classNames)
        .filter(Objects::nonNull)
        .map(SlPropertiesHelper::loadByName)
        .collect(Collectors.toList());
  }

  /**
   * A class missing from the classpath yields null. The null stays in the list and is skipped when
   * names are collected.
   */
  private static Class<?> loadByName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

}
