/*
 * Builds UpsertClassAnnotationTransformer instances that add one element, a class type or a
 * string, to an array field of a class-level annotation. The two overloads that take an annotation
 * Class first check by reflection that the field exists and is an array of a fitting type, then
 * pass on the annotation's descriptor. The overload that takes descriptors skips that check and
 * logs at info instead. Each overload wraps the element in an ArrayValueInsertion whose insert
 * hands the value to the array visitor. A failed check is reported to the agent lifecycle and
 * thrown as IllegalArgumentException.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * This class is responsible for updating annotation that appears on a specific class.
 * It can be used to add a new element into an array field of the annotation,
 * or make the array field if it doesn't exist.
 */
public class UpsertClassAnnotation {
    static Logger LOG = LogFactory.getLogger(UpsertClassAnnotation.class);

    /**
     * Creates a transformer adding the type of the given class to the annotation's array field.
     */
    public static UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(Class<? extends Annotation> annotationInterface,
                                                                                           String arrayFieldName,
                                                                                           final Class<?> newElement) {
        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
            @Override
            public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
                // Array elements carry no name in ASM, hence the null. The class is passed as an
                // ASM Type, so it is written as a class constant rather than as a string.
                visitor.visit(null, Type.getType(newElement));
            }
        };

        return verifyAndCreate(annotationInterface, arrayFieldName, newElement, valueInsertion);
    }

    /**
     * Creates a transformer adding the given string to the annotation's array field.
     */
    public static UpsertClassAnnotationTransformer createTransformerForAddingStringToArray(Class<? extends Annotation> annotationInterface,
                                                                                           String arrayFieldName,
                                                                                           final String newElement) {
        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
            @Override
            public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
                // The String is passed unchanged and becomes a string element of the array.
                visitor.visit(null, newElement);
            }
        };

        return verifyAndCreate(annotationInterface, arrayFieldName, newElement, valueInsertion);
    }

    /**
     * Creates a transformer adding the type given by its descriptor to the annotation's array field, without verification.
     */
    public static UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(String className,
                                                                                           final String annotationDescriptor,
                                                                                           String arrayFieldName,
                                                                                           final String newElementTypeDescriptor) {
        // Both descriptors are wrapped in Type only so the log prints readable names; nothing here
        // checks that the annotation has the field or that the element type fits.
        LOG.info("Upserting annotation '{}' at class '{}': adding '{}' to '{}'",
                Type.getType(annotationDescriptor), className, Type.getType(newElementTypeDescriptor), arrayFieldName);

        UpsertClassAnnotationTransformer.ArrayValueInsertion valueInsertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
            @Override
            public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
                visitor.visit(null, Type.getType(newElementTypeDescriptor));
            }
        };

        // The descriptor is used as given and must equal the annotation's descriptor in the class
        // exactly, for example "La/b/Ann;", or the existing annotation is not recognised and a new
        // one is added.
        return new UpsertClassAnnotationTransformer(annotationDescriptor, arrayFieldName, valueInsertion);
    }

    private static UpsertClassAnnotationTransformer verifyAndCreate(Class<? extends Annotation> annotationInterface,
                                                                    String arrayFieldName,
                                                                    Object newElement,
                                                                    UpsertClassAnnotationTransformer.ArrayValueInsertion modification) {

        // For the Class overload, newElement.getClass() is java.lang.Class, so the log shows that
        // name and not the type being added.
        LOG.debug("Upserting annotation '{}': adding element '{}' to field:'{}'",
                annotationInterface.getName(), newElement.getClass().getName(), arrayFieldName);

        // Verification runs before the transformer is built, so a bad field or type throws and
        // nothing is returned.
        verifyFieldAndType(annotationInterface, arrayFieldName, newElement);
        // Type.getDescriptor turns an annotation class a.b.Ann into "La/b/Ann;", the form that the
        // class visitor compares against.
        return new UpsertClassAnnotationTransformer(Type.getDescriptor(annotationInterface), arrayFieldName, modification);
    }

    private static void verifyFieldAndType(Class<? extends Annotation> annotationInterface, String arrayFieldName, Object newElement) {
        try {
            // getMethod finds only public methods. Annotation elements are public interface
            // methods, so an unknown name ends up in the NoSuchMethodException branch.
            Method method = annotationInterface.getMethod(arrayFieldName);
            Class<?> returnType = method.getReturnType();

            // reportError always throws, so a return type that is not an array stops here, and
            // getComponentType, which would return null, is never reached.
            if (!returnType.isArray()) {
                reportError(String.format("verification failed: '%s.%s' is not an array",
                        annotationInterface.getName(), arrayFieldName), null);
            }

            Class<?> componentType = returnType.getComponentType();
            // The element's runtime class must be assignable from the component type. A String
            // element passes for String[] and a Class element passes for Class<?>[], while a
            // String element fails for Class<?>[].
            if (!newElement.getClass().isAssignableFrom(componentType)) {
                reportError(String.format("verification failed: '%s.%s' is %s[], not %s[]",
                        annotationInterface.getName(), arrayFieldName, componentType.getSimpleName(), newElement.getClass().getSimpleName()), null);
            }

        } catch (NoSuchMethodException e) {
            reportError(String.format("annotation interface '%s' doesn't have method '%s'", annotationInterface.getName(), arrayFieldName), e);
        }
    }

    private static void reportError(String error, Exception e) {
        String errorMsg = String.format("Failed to upsert annotation - %s", error);

        // The lifecycle notice is sent before the throw, so the error is recorded even if the
        // caller catches the exception.
        AgentLifeCycle.notifyErrorMsg(errorMsg);
        throw new IllegalArgumentException(errorMsg, e);
    }
}
