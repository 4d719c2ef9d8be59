/*
 * Collects canonical property names from the public static String constants of given classes and
 * their nested classes, and defines the unified spelling used to match names across sources. Names
 * are gathered into sorted, duplicate-free TreeSets, and only values starting with sl. are kept.
 */
package io.velradex.onpremise.agents.infra.configuration.properties;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class SlPropertiesResolverHelper {

    private static final Pattern SPEC_CHARS_PATTERN = Pattern.compile("[._-]+");

    /**
     * Resolve sl property names from provided  classes
     */
    static Set<String> resolveSlPropertyNames(Class<?>... slPropertiesClasses) {
        Set<String> slProperties = new TreeSet<>();
        for (Class<?> slPropertiesClass : slPropertiesClasses) {
            slProperties.addAll(resolveSlPropertyNames(slPropertiesClass));
        }
        return slProperties;
    }

    static Set<String> resolveSlPropertyNames(Collection<Class<?>> slPropertiesClasses) {
        return resolveSlPropertyNames(slPropertiesClasses.toArray(new Class<?>[0]));
    }

    /**
     * Collects string values of the property keys from slPropertiesClass represented by static public string fields and constants.
     *
     * @param slPropertiesClass   class that contains property keys
     * @return set of property names found in slPropertiesClass
     */
    private static Set<String> resolveSlPropertyNames(Class<?> slPropertiesClass) {
        // Null entries in the class list are tolerated and contribute nothing.
        if (slPropertiesClass == null) {
            return Collections.emptySet();
        }
        Field[] fields = slPropertiesClass.getFields();
        Field[] declaredFields = SlPropertiesResolverHelper.class.getDeclaredFields();
        Set<String> slProperties = new TreeSet<>();
        slProperties.addAll(resolveSlPropertyNames(fields));
        slProperties.addAll(resolveSlPropertyNames(declaredFields));
        // Member classes are walked recursively through the varargs overload, so constants in
        // nested holders are found at any depth.
        slProperties.addAll(resolveSlPropertyNames(slPropertiesClass.getDeclaredClasses()));
        return slProperties;
    }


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

    private static String getFieldStrValue(Field field) {
        int modifiers = field.getModifiers();
        // The type check accepts fields whose declared type is String or a supertype such as
        // Object or CharSequence; the value's toString is what gets checked.
        if (!Modifier.isStatic(modifiers)
                || !Modifier.isPublic(modifiers)
                || !field.getType().isAssignableFrom(String.class)) {
            return "";
        }

        try {
            Object valueObject = field.get(null);
            if (valueObject == null) {
                return "";
            }
            String valueStr = valueObject.toString();
            // The bare prefix sl. is rejected, as is any value not starting with it; e.g.
            // "sl.token" passes but "SL_TOKEN" and "sl." do not.
            if (valueStr.equals("sl.") || !valueStr.startsWith("sl.")) {
                return "";
            }
            return valueObject.toString();
        } catch (IllegalAccessException e) {
            return "";
        }
    }

    /**
     * Unifies given property name; null stays null.
     * It removes '.', '_' and '-' and lower case the result
     */
    static String unifyPropertyName(String propertyName) {
        // Example: "sl.buildSessionId", "SL_BUILD_SESSION_ID" and "sl-build.session_id" all become
        // "slbuildsessionid"; Locale.ROOT keeps the lowercasing the same in every default locale.
        return propertyName == null ? null : SPEC_CHARS_PATTERN.matcher(propertyName).replaceAll("")
                .toLowerCase(Locale.ROOT);
    }



}
