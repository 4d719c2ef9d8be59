/*
 * Collects the supported property names by reflection: each readable public static String-typed
 * field whose value starts with "sl.", in the given classes, their nested classes and the helper
 * itself. It also supplies the unified form used to match keys from different sources regardless
 * of case and separators.
 */
package io.velradex.onpremise.agents.props;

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

import lombok.experimental.UtilityClass;

/**
 * Class which is responsible for extracting supported sl properties by its public static field with constant values.
 */
@UtilityClass
public class SlPropertiesResolverHelper {

    /**
     * A run of one or more dots, underscores or hyphens is removed as a whole.
     */
    private static final Pattern SPEC_CHARS_PATTERN = Pattern.compile("[._-]+");

    static Set<String> resolveSlPropertyNames(Class<?>... slPropertiesClasses) {
        // The TreeSet removes duplicates across classes and keeps names sorted, which fixes the
        // order in which the resolver processes them.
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
        // A class that failed to load arrives as null and yields no names.
        if (slPropertiesClass == null) return Collections.emptySet();
        Field[] fields = slPropertiesClass.getFields();
        // These are the helper's own fields, not the scanned class's; they pass the same filter,
        // so only public static "sl." constants among them would count.
        Field[] declaredFields = SlPropertiesResolverHelper.class.getDeclaredFields();

        Set<String> slProperties = new TreeSet<>();

        slProperties.addAll(resolveSlPropertyNames(fields));
        slProperties.addAll(resolveSlPropertyNames(declaredFields));

        // resolve properties also for nested classes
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
        Object valueObject;
        int modifiers = field.getModifiers();
        // Only public static fields whose type can hold a String (String itself or a supertype
        // such as Object) are read, which lets field.get(null) work without an instance.
        if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || !field.getType().isAssignableFrom(String.class)) {
            return "";
        }

        try {
            valueObject = field.get(null);

            if (valueObject == null) {
                return "";
            }

            String valueStr = valueObject.toString();

            // Example: "sl.token" is kept, while "sl." alone and "token" are both rejected.
            if (valueStr.equals("sl.") || !valueStr.startsWith("sl.")) {
                return "";
            }

            return valueObject.toString();
        } catch (IllegalAccessException e) {
            return "";
        }
    }


    static String unifyPropertyName(String propertyName) {
        // Null stays null; otherwise, for example, "SL_BUILD-SESSION.id" becomes
        // "slbuildsessionid".
        return propertyName == null ? null :
                unifyPropertyNameByPattern(propertyName);
    }

    private static String unifyPropertyNameByPattern(String propertyName) {
        return SPEC_CHARS_PATTERN.matcher(propertyName).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
