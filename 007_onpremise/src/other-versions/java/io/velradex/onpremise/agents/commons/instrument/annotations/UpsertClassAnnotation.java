/*
 * Builds UpsertClassAnnotationTransformer objects that add one element to an array field of a
 * class annotation. The Class-based factories first check by reflection that the field exists, is
 * an array and accepts the new element, and then turn the annotation into its descriptor. The
 * descriptor-based factory skips that check. Each factory wraps the new value in an
 * ArrayValueInsertion lambda, which the transformer calls when the target array is closed. A
 * failed check is sent to AgentLifeCycle and thrown as IllegalArgumentException, so no transformer
 * is returned.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class UpsertClassAnnotation {

    static Logger LOG = LogFactory.getLogger(UpsertClassAnnotation.class);

    static public UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(Class<? extends Annotation> annotation, String arrayFieldName, Class<?> newElement){
        // Array elements in ASM carry no name, hence null; the Class is passed as an ASM Type so
        // it is written as a class constant.
        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = visitor -> visitor.visit(null, Type.getType(newElement));
        return verifyAndCreate(annotation, arrayFieldName, newElement, valueInsertion);
    }

    static public UpsertClassAnnotationTransformer createTransformerForAddingStringToArray(Class<? extends Annotation> annotation, String arrayFieldName, String newElement){
        // The string goes into the array as a plain constant.
        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = visitor -> visitor.visit(null, newElement);
        return verifyAndCreate(annotation, arrayFieldName, newElement, valueInsertion);
    }

    /**
     * Both arguments are type descriptors, and no reflection check runs here: the descriptors are
     * only parsed for the log line and for the inserted Type.
     */
    static public UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(String annotationDescriptor, String arrayFieldName,
                                                                                         String newElementTypeDescriptor){
        LOG.debug("Upserting annotation '{}': adding element '{}' to field:'{}'", Type.getType(annotationDescriptor),
                Type.getType(newElementTypeDescriptor), arrayFieldName);
        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = visitor -> visitor.visit(null, Type.getType(newElementTypeDescriptor));
        return new UpsertClassAnnotationTransformer(annotationDescriptor, arrayFieldName, valueInsertion);
    }

    private static UpsertClassAnnotationTransformer verifyAndCreate(Class<? extends Annotation> annotation,
                                                                    String arrayFieldName,
                                                                    Object newElement,
                                                                    UpsertClassAnnotationTransformer.ArrayValueInsertion modification){
        LOG.debug("Upserting annotation '{}': adding element '{}' to field:'{}'", annotation.getName(),
                        newElement.getClass().getName(), arrayFieldName);
        // Runs before the transformer is built, so a failed check throws and nothing is returned.
        verifyFieldAndType(annotation, arrayFieldName, newElement);
        return new UpsertClassAnnotationTransformer(Type.getDescriptor(annotation), arrayFieldName, modification);
    }

    private static void verifyFieldAndType(Class<? extends Annotation> annotation,
                                                          String arrayFieldName, Object newElement) {
        try {
            // Annotation fields are interface methods, so getMethod throws NoSuchMethodException
            // when the field name is unknown; that case is handled below.
            Method method = annotation.getMethod(arrayFieldName);
            Class<?> returnType = method.getReturnType();

            // reportError always throws, so the component-type check below is never reached for a
            // non-array field.
            if (!returnType.isArray()) {
                reportError(String.format("verification failed: '%s.%s' is not an array",
                        annotation.getName(),
                        arrayFieldName), null);
            }

            Class<?> componentType = returnType.getComponentType();
            // Tests the field's component type against the element's runtime class: in the Class
            // overload the element is a Class object, so a Class[] field passes; in the String
            // overload a String[] field passes, while an int[] field fails.
            if (!newElement.getClass().isAssignableFrom(componentType)) {
                reportError(String.format("verification failed: '%s.%s' is %s[], not %s[]",
                        annotation.getName(),
                        arrayFieldName,
                        componentType.getSimpleName(),
                        newElement.getClass().getSimpleName()), null);
            }

        } catch (NoSuchMethodException e) {
            reportError(String.format("annotation interface '%s' doesn't have method '%s'",
                    annotation.getName(), arrayFieldName), e);
        }
    }

    private static void reportError(String error, Exception e) {
        String errorMsg = String.format("Failed to upsert annotation - %s", error);
        // The error goes to the agent lifecycle first and is then raised with its cause, which is
        // null for the two type checks.
        AgentLifeCycle.notifyErrorMsg(errorMsg);
        throw new IllegalArgumentException(errorMsg, e);
    }
}
