/*
 * Handles each method visit in one pass. Every event reaches a trace visitor that writes the
 * method's text into the textifier, while the signature built in the constructor collects the line
 * range and the annotations. At visitEnd the signature gets its classification from the Kotlin
 * metadata. The caller reads both the text and the signature once the visit is over.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.Printer;
import io.velradex.dependencies.org.objectweb.asm.util.TraceAnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.util.TraceMethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.VelraDexTextifier;

/**
 * Visits one method of a class: writes its text for the hash, and fills its signature with the
 * ids, the first and last line, the annotations and, at the end, the classification.
 */
public class MethodHashVisitor extends MethodVisitor {

    private final Printer textifier;

    private final MethodSignature methodSignature;

    private final KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;

    public MethodHashVisitor(ClassSignatureFactory.SignatureConfiguration.SignatureType type, int access, String className, String name,
                             int index, String desc, String exceptions, KotlinMetadataExtractor.KotlinMetadata kotlinMetadata) {
        // A fresh textifier for each visitor keeps the texts of different methods apart.
        this(new VelraDexTextifier(type), access, className, name, index, desc, exceptions, kotlinMetadata);
    }

    private MethodHashVisitor(Printer textifier, int access, String className, String name,
                              int index, String desc, String exceptions, KotlinMetadataExtractor.KotlinMetadata kotlinMetadata) {
        super(Opcodes.ASM9, new TraceMethodVisitor(textifier));
        this.textifier = textifier;
        // The element id comes from the access flags, the dotted class-and-method name and the
        // descriptor. The unique id is built on the element id with the exceptions, so the element
        // id must come first.
        String elementId = MethodNamingHelper.getElementId(access, className + "." + name, desc);
        String uniqueId = MethodNamingHelper.createMethodUniqueId(access, elementId, desc, exceptions);
        this.methodSignature = new MethodSignature(className, name, desc, access, elementId, uniqueId, index);
        this.kotlinMetadata = kotlinMetadata;
    }

    public MethodSignature getMethodSignature() {
        return methodSignature;
    }

    public String getElementId() {
        return methodSignature.getElementId();
    }

    public int getIndex() {
        return methodSignature.getIndex();
    }

    public Printer getTextifier() {
        return textifier;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        // The annotation joins the signature before its values arrive. The returned visitor feeds
        // both the node and the method's printer, so the annotation also appears in the hashed
        // text.
        AnnotationInfoNode node = new AnnotationInfoNode(descriptor);
        methodSignature.getAnnotations().add(node.getAnnotationInfo());
        return new TraceAnnotationVisitor(node, textifier.visitMethodAnnotation(descriptor, visible));
    }

    @Override
    public void visitLineNumber(int line, Label start) {
        // The signature records the line, but VelraDexTextifier drops line numbers, so moving code
        // changes the line range and not the hashed text.
        methodSignature.applyVisitLineNumber(line);
        super.visitLineNumber(line, start);
    }

    @Override
    public void visitEnd() {
        // Classification runs only here, after every annotation and line has been seen, and before
        // the end is passed on.
        methodSignature.calculateClassification(kotlinMetadata);
        super.visitEnd();
    }
}
