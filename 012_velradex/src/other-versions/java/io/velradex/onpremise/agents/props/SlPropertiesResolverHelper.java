/*
 * Collects canonical property names from the constants of the given classes, and normalizes names
 * so that differently written forms match. Each class contributes its public fields, the fields
 * declared on this helper, and its nested classes scanned recursively. Only public static fields
 * of a String-compatible type whose value starts with "sl." are kept, and they are gathered into
 * sorted sets. unifyPropertyName turns any spelling into the lookup key.
 */
package io.velradex.onpremise.agents.props;

import io.velradex.dependencies.lombok.experimental.UtilityClass;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

@UtilityClass
public class SlPropertiesResolverHelper {

  private static final Pattern SPEC_CHARS_PATTERN = Pattern.compile("[._-]+");

  static Set<String> resolveSlPropertyNames(Class<?>... slPropertiesClasses) {
    Set<String> slProperties = new TreeSet<>();
    for (Class<?> slPropertiesClass : slPropertiesClasses) {
      slProperties.addAll(resolveSlPropertyNames(slPropertiesClass));
    }
    return slProperties;
  }

  static Set<String> resolveSlPropertyNames(Collection<Class<?>> slPropertiesClasses) {
    return resolveSlPropertyNames(slPropertiesClasses.toArray(new Class[0]));
  }

  private static Set<String> resolveSlPropertyNames(Class<?> slPropertiesClass) {
    if (slPropertiesClass == null) {
      return Collections.emptySet();
    }
    Field[] fields = slPropertiesClass.getFields();
    // Fields declared on this helper itself are scanned as well, under the same
    // public-static-String filter as the given class's fields.
    Field[] declaredFields = SlPropertiesResolverHelper.class.getDeclaredFields();
    Set<String> slProperties = new TreeSet<>();
    slProperties.addAll(resolveSlPropertyNames(fields));
    slProperties.addAll(resolveSlPropertyNames(declaredFields));
    // Recursion goes through the varargs overload, so every nested class is scanned the same way,
    // at any depth.
    slProperties.addAll(resolveSlPropertyNames(slPropertiesClass.getDeclaredClasses()));
    return slProperties;
  }

  /**
   * Allowed {@link Field} to signify as SL properties:
   * <ul>
   * <li>must be {@code static public}</li>
   * <li>its type must be assignable from {@code String}</li>
   * <li>value must start with prefix {@code sl.} and not be the bare prefix</li>
   * </ul>
   */
  private static Set<String> resolveSlPropertyNames(Field[] fields) {
    Set<String> slProperties = new TreeSet<>();
    for (Field field : fields) {
      String fieldStrValue = getFieldStrValue(field);
      if (StringUtils.isNotEmpty(fieldStrValue)) {
        slProperties.add(fieldStrValue);
      }
    }
    return slProperties;
  }

  /**
   * Only as static field with modifier(Modifier.PUBLIC | Modifier.STATIC) field allowed
   */
  @NotNull
  private static String getFieldStrValue(Field field) {
    int modifiers = field.getModifiers();
    if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)
        && field.getType().isAssignableFrom(String.class)) {
      try {
        Object valueObject = field.get(null);
        if (valueObject == null) {
          return "";
        }
        String valueStr = valueObject.toString();
        // The prefix check is case-sensitive: "sl.token" is kept, while "sl." alone and "SL.token"
        // are rejected.
        if (valueStr.equals(("sl.")) || !valueStr.startsWith("sl.")) {
          return "";
        }
        return valueObject.toString();
      } catch (IllegalAccessException e) {
        return "";
      }
    }
    return "";
  }

  static String unifyPropertyName(String propertyName) {
    // Each run of '.', '_' or '-' is removed and the result is lowercased with ROOT. For example,
    // "sl.build_Session-Id" and "SL_BUILD_SESSION_ID" both become "slbuildsessionid". A null input
    // returns null.
    return propertyName == null ?
        null :
        SPEC_CHARS_PATTERN.matcher(propertyName)
            .replaceAll("")
            .toLowerCase(Locale.ROOT);
  }

}
