/*
 * Collects, by reflection, the string values of public static fields whose value starts with the
 * sl. prefix, building a set of property names from constant-holding classes. The public entry
 * points loop over each class given. The per-class step gathers fields and recurses into nested
 * classes, and getFieldStrValue filters each field. unifyPropertyName normalises a name so names
 * can be compared.
 */
package io.velradex.onpremise.agents.props;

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

import org.jetbrains.annotations.NotNull;

@UtilityClass
public class SlPropertiesResolverHelper {

    private static final Pattern SPEC_CHARS_PATTERN = Pattern.compile("[._-]+");

    /**
     * A TreeSet keeps the names sorted and drops duplicates across classes.
     */
    static Set<String> resolveSlPropertyNames(Class<?> ... slPropertiesClasses) {
        Set<String> slProperties = new TreeSet<>();
        for (Class<?> slPropertiesClass : slPropertiesClasses) {
            slProperties.addAll(resolveSlPropertyNames(slPropertiesClass));
        }
        return slProperties;
    }

    static Set<String> resolveSlPropertyNames(Collection<Class<?>> slPropertiesClasses) {
        return resolveSlPropertyNames(slPropertiesClasses.toArray(new Class[0]));
    }

    /**
     * Recursing through getDeclaredClasses walks nested classes to any depth, each one through
     * this same method.
     */
    private static Set<String> resolveSlPropertyNames(Class<?> slPropertiesClass) {
        if (slPropertiesClass == null) {
            return Collections.emptySet();
        }

        Field[] fields = slPropertiesClass.getFields(); // Root class publicly defined fields
        Field[] declaredFields = SlPropertiesResolverHelper.class.getDeclaredFields();

        Set<String> slProperties = new TreeSet<>();
        slProperties.addAll(resolveSlPropertyNames(fields));
        slProperties.addAll(resolveSlPropertyNames(declaredFields));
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

    @NotNull
    private static String getFieldStrValue(Field field) {
        int modifiers = field.getModifiers();
        // Only public static fields whose type can hold a String qualify. field.get(null) works
        // only for static fields.
        if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || !field.getType().isAssignableFrom(String.class)) {
            return "";
        }
        try {
            Object valueObject = field.get(null);
            if (valueObject == null) {
                return "";
            }
            String valueStr = valueObject.toString();
            // A value that is exactly the prefix sl., or that lacks it, is skipped. For example,
            // sl.tags is kept, but sl. and foo are not.
            if (valueStr.equals("sl.") || !valueStr.startsWith("sl.")) {
                return "";
            }
            return valueObject.toString();
        } catch (IllegalAccessException e) {
            return "";
        }
    }

    /**
     * Removes every run of dots, underscores and hyphens and lowercases in the root locale, so
     * sl.Build-Name and slbuild_name both become slbuildname. A null input returns null.
     */
    static String unifyPropertyName(String propertyName) {
        return propertyName == null
                ? null
                : SPEC_CHARS_PATTERN.matcher(propertyName).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
