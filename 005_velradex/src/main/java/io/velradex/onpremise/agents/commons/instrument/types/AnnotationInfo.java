package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One annotation of a class or method: its class name (a.b.Test), simple name (Test) and values.
 * The raw values are the ASM list of alternating names and values, set once the annotation has been
 * visited to its end.
 */
public class AnnotationInfo {

    private final String className;
    private final String name;
    private List<Object> rawValues = Collections.emptyList();

    public AnnotationInfo(String descriptor) {
        // A descriptor such as "La/b/Test;" gives "a.b.Test"; the simple name is what follows the
        // last dot, or the whole name when there is none.
        this.className = Type.getType(descriptor).getClassName();
        this.name = className.substring(className.lastIndexOf('.') + 1);
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public void setRawValues(List<Object> rawValues) {
        // A null list becomes empty so the loops below need no null check.
        this.rawValues = rawValues == null ? Collections.emptyList() : rawValues;
    }

    /**
     * The values as ASM collected them: names at even positions, values at odd ones.
     */
    public List<Object> getKotlinMetadataRawValues() {
        // A copy, so changes to it do not reach the stored list.
        return new ArrayList<>(rawValues);
    }

    /**
     * Name to value for the values that are not nested annotations: a class is given by its name,
     * an enum constant by its name, an int array as int[] (ASM hands it on as a list), any other
     * array as a list.
     */
    public Map<String, Object> getSimpleValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        // i + 1 < size skips a trailing name with no value, so an odd-length list drops its last
        // entry.
        for (int i = 0; i + 1 < rawValues.size(); i += 2) {
            Object value = rawValues.get(i + 1);
            if (value instanceof AnnotationNode) {
                continue;
            }
            values.put(String.valueOf(rawValues.get(i)), simpleValue(value));
        }
        return values;
    }

    private static Object simpleValue(Object value) {
        if (value instanceof Type) {
            return ((Type) value).getClassName();
        }
        // ASM gives an enum value as a descriptor and constant name pair; the constant name is
        // kept.
        if (value instanceof String[] && ((String[]) value).length == 2) {
            return ((String[]) value)[1];
        }
        // An empty list stays a list, since allMatch is true on an empty stream.
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).stream().allMatch(Integer.class::isInstance)) {
            return ((List<?>) value).stream().mapToInt(Integer.class::cast).toArray();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                // Elements go through the same conversion, so a list of classes becomes a list of
                // class names; nested annotations in a list stay as they are.
                list.add(simpleValue(element));
            }
            return list;
        }
        return value;
    }
}
