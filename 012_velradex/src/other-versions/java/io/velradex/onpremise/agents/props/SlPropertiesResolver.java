package io.velradex.onpremise.agents.props;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.props.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.props.sources.SystemPropertiesSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Resolve SL(Velradex) properties in the given sources, e.g. environment variables and system properties
 * <p>
 * This class resolver properties agent based on interface {@link SlPropertiesSource} and its implementation.
 * Each resolved property represented via {@link SlProperty}.
 * The main purpose of this class - resolve properties on top of predefined list of them, declared in the properties classes passed to the constructor
 * <p>
 * The key point is that similar properties can be defined in different forms and notations like: {@code some_sl_property}, {@code SOME_SL_PROPERTY}, {@code some-sl-property}.
 * <p>
 * {@code Canonical property name} - represents case of property, declared in the properties classes passed to the constructor
 * <p>
 * {@code Unified property name} - represents processed canonical property name with next properties:
 * <ul>
 * <li>all chars in lowercase</li>
 * <li>special characters ".", "-", "_" are removed</li>
 * </ul>
 * Formula: {@link SlPropertiesResolverHelper#unifyPropertyName(String)}
 * <p>
 * Also, all resolved properties are set as system properties via call {@link SlPropertiesResolver#updateSystemProperties()}.
 */
public class SlPropertiesResolver {

  private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();

  /**
   * Keys are unified names, e.g. "SL_BUILD-SESSION.ID" and "sl.buildSessionId" both become
   * "slbuildsessionid"; only names declared in the property classes appear here.
   */
  private final Map<String, String> unifiedPropNameToCanonicalPropMap;
  /**
   * Keyed by canonical name; filled by resolve() and mutable, so repeated resolves overwrite
   * entries but never clear stale ones except through conflict fixing.
   */
  private final Map<String, SlProperty> resolvedPropertiesMap = new HashMap<>();
  private final Collection<SlPropertiesSource> slPropertiesSources;
  private final SystemPropertiesSource systemPropertiesSource;

  SlPropertiesResolver(Collection<Class<?>> slPropertiesClasses,
                       Collection<SlPropertiesSource> slPropertiesSources) {
    this.slPropertiesSources = slPropertiesSources;
    // May be null when no system properties source is given; updateSystemProperties then does
    // nothing.
    this.systemPropertiesSource = findSystemPropertySource(slPropertiesSources);

    // This map is filled but never read after construction.
    Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap = new HashMap<>();
    Map<String, String> tmpUnifiedPropNameToCanonicalPropMap = new HashMap<>();
    Set<String> canonicalPropertyNames = SlPropertiesResolverHelper.resolveSlPropertyNames(slPropertiesClasses);
    // If two canonical names unify to the same key, the later one in sorted order replaces the
    // earlier in the lookup map.
    canonicalPropertyNames.forEach(cpn -> fillMapsByCanonicalPropertyName(cpn, tmpCanonicalPropNameToUnitfiedPropNameMap, tmpUnifiedPropNameToCanonicalPropMap));
    this.unifiedPropNameToCanonicalPropMap = Collections.unmodifiableMap(tmpUnifiedPropNameToCanonicalPropMap);

  }

  private SystemPropertiesSource findSystemPropertySource(Collection<SlPropertiesSource> slPropertiesSources) {
    return slPropertiesSources.stream()
        .filter(SystemPropertiesSource.class::isInstance)
        .map(SystemPropertiesSource.class::cast)
        .findFirst()
        .orElse(null);
  }

  private static void fillMapsByCanonicalPropertyName(String canonicalName,
                                                      Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap,
                                                      Map<String, String> tmpUnifiedPropNameToCanonicalPropMap) {
    String unifyPropertyName = SlPropertiesResolverHelper.unifyPropertyName(canonicalName);
    tmpCanonicalPropNameToUnitfiedPropNameMap.put(canonicalName, unifyPropertyName);
    tmpUnifiedPropNameToCanonicalPropMap.put(unifyPropertyName, canonicalName);
  }

  /* Call in static context in {@link SlPropertiesHelper} */
  void resolve() {
    // putAll per source in list order, so a property found in several sources keeps the value of
    // the last source.
    slPropertiesSources.stream()
        .map(this::resolve)
        .forEach(resolvedPropertiesMap::putAll);
    // Must run after all sources are merged, since it compares where each property of a pair
    // finally came from.
    fixConflictingProperties();
    resolvedPropertiesMap.values()
        .forEach(slp -> CONSOLE_LOGGER.debug("resolved property: {}", slp));
  }

  /**
   * Try extract properties via slPropertiesSource.
   * {@link SlProperty#source} represents {@link SlPropertiesSource#getName()}
   */
  private Map<String, SlProperty> resolve(SlPropertiesSource slPropertiesSource) {
    Map<String, String> propertiesMap = slPropertiesSource.getPropertiesMap();
    return propertiesMap.entrySet().stream()
        .map(e -> resolve(slPropertiesSource, e))
        .filter(Objects::nonNull)
        .collect(Collectors.toMap(SlProperty::getCanonicalName, Function.identity(), (value1, value2) -> value2));
  }

  /**
   * Returns null for keys that are not declared SL properties; the caller filters these out.
   */
  private SlProperty resolve(SlPropertiesSource slPropertiesSource, Map.Entry<String, String> entry) {
    String unifiedPropertyName = SlPropertiesResolverHelper.unifyPropertyName(entry.getKey());
    String canonicalName = unifiedPropNameToCanonicalPropMap.get(unifiedPropertyName);
    if (canonicalName != null) {
      return new SlProperty(canonicalName, entry.getKey(), entry.getValue(), slPropertiesSource.getName());
    }
    return null;
  }

  public SlProperty getSlProperty(String canonicalPropertyName) {
    return resolvedPropertiesMap.get(canonicalPropertyName);
  }

  public String getProperty(String canonicalPropertyName) {
    SlProperty slProperty = resolvedPropertiesMap.get(canonicalPropertyName);
    return slProperty != null ? slProperty.getValue() : null;
  }

  public void updateSystemProperties() {
    resolvedPropertiesMap.forEach(this::setSystemProperty);
  }

  /**
   * The key is the canonical name, so values found under any spelling are written back in
   * canonical form.
   */
  private void setSystemProperty(String key, SlProperty slProperty) {
    if (systemPropertiesSource != null) {
      systemPropertiesSource.setProperty(key, slProperty.getValue());
    }
  }

  private static boolean isSource(String sourceName, SlProperty slProperty) {
    return slProperty != null && sourceName.equals(slProperty.getSource());
  }

  private static boolean isEnvVarSource(SlProperty slProperty) {
    // Must match the names returned by the sources' getName(); otherwise conflict fixing never
    // fires.
    return isSource("envVars", slProperty);
  }

  private static boolean isSysPropSource(SlProperty slProperty) {
    return isSource("sysProps", slProperty);
  }

  /**
   * Removes property only when it came from environment variables and its pair from system
   * properties; any other mix keeps both.
   */
  private void fixConflictingProperties(String property, String otherProperty) {
    SlProperty resolvedProperty = resolvedPropertiesMap.get(property);
    SlProperty resolvedOtherProperty = resolvedPropertiesMap.get(otherProperty);

    if (isEnvVarSource(resolvedProperty) && isSysPropSource(resolvedOtherProperty)) {
      resolvedPropertiesMap.remove(property);
    }
  }

  /**
   * The procedure corrects some conflict properties.
   * <p>
   * For example, we have two properties with same meaning: {@code sl.buildSessionId} and {@code sl.buildSessionIdFile}.<br />
   * If {@code sl.buildSessionId} is resolved from environment variables and {@code sl.buildSessionIdFile} from system properties,
   * then {@code sl.buildSessionId} will be removed.<br />
   * <p>
   * Correction is applied only by specific case: resolved property comes from environment variables, and its pair comes from system properties.<br />
   * A conflict property resolved from system properties is never removed, because:
   * <ul>
   *   <li>system properties list is {@code high} prioritized source in properties resolve mechanic</li>
   *   <li>it's possible to override conflict property <strong>via tuning of system properties</strong>, see sample <i>below</i>
   *    <pre>
   *      -Dsl.buildSessionId=""
   *      or
   *      System.setProperty("sl.buildSessionId", "")
   *    </pre>
   *   </li>
   * </ul>
   */
  private void fixConflictingProperties() {
    fixConflictingProperties("sl.token", "sl.tokenFile");
    fixConflictingProperties("sl.buildSessionId", "sl.buildSessionIdFile");
  }

}
