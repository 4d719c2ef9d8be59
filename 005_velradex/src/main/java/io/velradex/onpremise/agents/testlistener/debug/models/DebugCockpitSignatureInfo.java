/*
 * Turns a DebugSignatureInfo into an immutable view for display: the superclass name is copied as
 * is, and the annotations and methods are sorted and then passed to DebugSignatureToStringUtils to
 * become string lists.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import io.velradex.onpremise.agents.testlistener.debug.utils.DebugSignatureToStringUtils;
import lombok.Value;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@Value
public class DebugCockpitSignatureInfo {
    String superClassName;
    List<String> annotations;
    List<String> methods;

    public DebugCockpitSignatureInfo(DebugSignatureInfo debugSignatureInfo) {
        this.superClassName = debugSignatureInfo.getSuperClassName();
        this.annotations = DebugSignatureToStringUtils.asStringList(
                sortByStrField(debugSignatureInfo.getAnnotations(), DebugAnnotationInfo::getDescriptor)
        );
        // Methods are ordered by name only, so overloads with the same name keep their input
        // order.
        this.methods = DebugSignatureToStringUtils.asStringList(
                sortByStrField(debugSignatureInfo.getMethods(), DebugMethodInfo::getName), " | "
        );
    }

    /**
     * Builds a new list in natural order of the extracted key, so the output does not depend on
     * input order; a null key throws NullPointerException.
     */
    private <T> List<T> sortByStrField(Collection<T> collection, Function<? super T, String> keyExtractor) {
        return collection.stream()
                .sorted(Comparator.comparing(keyExtractor))
                .collect(Collectors.toList());
    }
}
