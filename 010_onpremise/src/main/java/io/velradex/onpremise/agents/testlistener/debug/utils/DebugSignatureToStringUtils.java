/*
 * Maps each item of a collection to one string. A DebugMethodInfo and a DebugAnnotationInfo are
 * rendered field by field, joined by the separator, and anything else falls back to
 * String.valueOf.
 */
package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationAttrInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugMethodInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Renders the debug signature models as the plain strings the cockpit shows.
 */
public final class DebugSignatureToStringUtils {

    private static final String DEFAULT_SEPARATOR = ", ";

    public static List<String> asStringList(Collection<?> items) {
        return asStringList(items, DEFAULT_SEPARATOR);
    }

    public static List<String> asStringList(Collection<?> items, String separator) {
        return items.stream().map(item -> asString(item, separator)).collect(Collectors.toList());
    }

    private static String asString(Object item, String separator) {
        if (item instanceof DebugMethodInfo) {
            DebugMethodInfo method = (DebugMethodInfo) item;
            // The fields follow the order access, name, descriptor, signature, exceptions,
            // annotations, and annotations always use the default separator. For example, access
            // 1, name run and descriptor ()V, with no signature, exceptions or annotations, give
            // "1, run, ()V, null, null, []".
            return String.join(separator, String.valueOf(method.getAccess()), method.getName(), method.getDescriptor(),
                    String.valueOf(method.getSign()), Arrays.toString(method.getExceptions()),
                    String.valueOf(asStringList(method.getAnnotationInfos(), DEFAULT_SEPARATOR)));
        }
        if (item instanceof DebugAnnotationInfo) {
            DebugAnnotationInfo annotation = (DebugAnnotationInfo) item;
            // Starts with the descriptor, then adds the separator and name=value for each
            // attribute. For example, Lx/Ann; with one attribute a=1 gives "Lx/Ann;, a=1".
            StringBuilder builder = new StringBuilder(annotation.getDescriptor());
            for (DebugAnnotationAttrInfo attr : annotation.getAnnotationAttrInfos()) {
                builder.append(separator).append(attr.getName()).append('=').append(attr.getStrValue());
            }
            return builder.toString();
        }
        return String.valueOf(item);
    }

    private DebugSignatureToStringUtils() {
    }
}
