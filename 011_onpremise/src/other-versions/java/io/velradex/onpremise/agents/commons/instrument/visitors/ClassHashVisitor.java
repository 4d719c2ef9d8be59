/*
 * Builds a ClassSignature for one class from ASM visit events and, when signature scanning is on,
 * gives the class and each kept method an MD5 hash. Each event goes to textifier, which prints the
 * whole class, and to constructorsTextifier, which gets only the header, class annotations and
 * fields; that second text is put in front of every constructor's own text before hashing. Each
 * method visited gets a MethodHashVisitor, wrapped in a MethodInformationVisitor when line or
 * getter/setter data is wanted, and all wrappers fill the shared probes and lines lists. visitEnd
 * filters, hashes and records the methods, then drops the method map, so an instance handles a
 * single class.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Attribute;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.Printer;
import io.velradex.dependencies.org.objectweb.asm.util.TraceAnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.util.TraceFieldVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.VelraDexTextifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logback.LogbackToStringFormatter;
import lombok.Getter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ClassHashVisitor extends ClassVisitor {

    private static Logger LOG = LogFactory.getLogger(ClassHashVisitor.class);

    @Getter
    private ClassSignature classSignature;
    /**
     * Keyed by each visitor's element id; being a HashMap, it gives methods to the signature in
     * hash order, not in visit order.
     */
    private HashMap<String, MethodHashVisitor> methodVisitors = new HashMap<>();
    /**
     * Each node fills with values as ASM reports the annotation; they reach classSignature only
     * once the first method is visited.
     */
    private List<AnnotationInfoNode> annotationNodes = new ArrayList<>();
    private Printer textifier;
    private Printer constructorsTextifier;
    private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;
    /**
     * Shared with every MethodInformationVisitor this class creates; only lines is handed to the
     * signature in visitEnd.
     */
    private final ArrayList<Probe> probes = new ArrayList<>();
    private final ArrayList<LineSignature> lines = new ArrayList<>();
    private static HashingUtils hashingUtils = new HashingUtils();

    private boolean annotationsCollected = false;
    public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {
        super(Opcodes.ASM7);
        this.signatureConfiguration = signatureConfiguration;
        // Two separate printers keep the constructor prefix free of methods, inner classes and
        // attributes that reach textifier alone.
        textifier = new VelraDexTextifier(signatureConfiguration.getType());
        constructorsTextifier = new VelraDexTextifier(signatureConfiguration.getType());
    }

    @Override
    public void visit(final int version, final int access, final String name,
            final String signature, final String superName, final String[] interfaces) {
        classSignature = new ClassSignature(access, name, superName, interfaces);
        textifier.visit(version, access, name, signature, superName, interfaces);
        constructorsTextifier.visit(version, access, name, signature, superName, interfaces);
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public void visitSource(final String sourceFile, final String debug) {
        classSignature.setSourceFile(sourceFile);
        textifier.visitSource(sourceFile, debug);
        super.visitSource(sourceFile, debug);
    }

    @Override
    public void visitOuterClass(final String owner, final String name, final String desc) {
        textifier.visitOuterClass(owner, name, desc);
        super.visitOuterClass(owner, name, desc);
    }

    @Override
    public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {
        Printer printer = textifier.visitClassAnnotation(desc, visible);
        printer = constructorsTextifier.visitClassAnnotation(desc, visible);

        // The TraceAnnotationVisitor feeds the annotation's values into this node as well as into
        // the printer.
        AnnotationInfoNode node = new AnnotationInfoNode(desc);
        annotationNodes.add(node);
        AnnotationVisitor av = new TraceAnnotationVisitor(node, printer);

        return av;
    }

    @Override
    public void visitAttribute(final Attribute attr) {
        textifier.visitClassAttribute(attr);
        super.visitAttribute(attr);
    }

    @Override
    public void visitInnerClass(final String name, final String outerName, final String innerName,
            final int access) {
        textifier.visitInnerClass(name, outerName, innerName, access);
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(final int access, final String name, final String desc,
            final String signature, final Object value) {
        Printer printer = textifier.visitField(access, name, desc, signature, value);
        printer = constructorsTextifier.visitField(access, name, desc, signature, value);
        return new TraceFieldVisitor(printer);
    }
    public ArrayList<Probe> getProbes() { return probes;}
    public ArrayList<LineSignature> getLines() { return lines;}

    @Override
    public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
        // ASM reports class annotations before any field or method, so the list is complete here;
        // a class with no methods never gets its annotations copied.
        collectAnnotationsBeforeFirstMethod();

        // Returning null makes ASM skip the method body, so a skipped method gets no hash and no
        // signature entry.
        if(shouldSkipMethod(access, name)) {
            return null;
        }

        // Only the method header goes into the class text; the body is printed by the
        // MethodHashVisitor's own textifier.
        textifier.visitMethod(access, name, desc, signature, exceptions);
        String className = ClassVisitorHelper.slashToDot(classSignature.getClassName());
        // The index is the count of methods kept so far, e.g. 0 for the first and 2 for the third;
        // a null exceptions array becomes the text "null".
        MethodHashVisitor mhv = new MethodHashVisitor(signatureConfiguration.getType(), access, className, name, methodVisitors.size(), desc, Arrays.toString(exceptions));
        methodVisitors.put(mhv.getElementId(), mhv);
        if (shouldCollectMethodInformation()){
            MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(access, name, desc, signature, exceptions, mhv, probes, lines, signatureConfiguration);
            return methodInformationVisitor;
        }
        // method information not required - pass to next visitor in chain.
        return mhv;
    }

    private boolean shouldCollectMethodInformation() {
        return signatureConfiguration.isWithLineCoverage() || signatureConfiguration.isWithGettersSetters();
    }

    @Override
    public void visitEnd() {
        textifier.visitClassEnd();
        String ctorAsString = null;
        // ctorAsString stays null when not scanning, which is harmless because setMethodHash is
        // then never called.
        if (signatureConfiguration.isScanSignature()) {
            setClassHash();
            ctorAsString = hashingUtils.buildHashString(constructorsTextifier);
        }
        SignatureMethodFilters.ConfigurationFilter configFilter = new SignatureMethodFilters.ConfigurationFilter(signatureConfiguration);

        // A method dropped by the Kotlin JvmStatic filter or by the configuration filter is
        // neither hashed nor added to the signature.
        for (MethodHashVisitor mhv : methodVisitors.values()) {
            MethodSignature mSig = mhv.getMethodSignature();
            if (SignatureMethodFilters.KOTLIN_JVM_STATIC_FUNCTION_FILTER.match(mSig)){
                continue;
            }
            if (configFilter.match(mSig)){
                LOG.debug("skipped '{}.{}' according to configuration",mSig.getClassName(), mSig.getName());
                continue;
            }
            if (signatureConfiguration.isScanSignature()) {
                setMethodHash(mhv, ctorAsString);
            }
            classSignature.addMethod(mSig);
        }

        classSignature.setLines(lines);
        LOG.trace("Collected: \nclass: '{}'\nmethods:{}lines:{}",
                classSignature.getClassName(),
                LogbackToStringFormatter.toString(Level.TRACE,classSignature.getMethods()),
                LogbackToStringFormatter.toString(Level.TRACE,classSignature.getLines()));
        // After this, any further visitMethod call would fail on the null map, so the visitor must
        // not be reused.
        methodVisitors = null;
        classSignature.updateRelativePath();

        // Runs last, once methods, lines and the relative path are all set on the signature.
        TestClassDetector.detect(classSignature);

        super.visitEnd();
    }

    private void setClassHash() {
        // The class hash covers the full class text, including every method header, so renaming
        // any method changes it.
        String classAsString = hashingUtils.buildHashString(textifier);
        LOG.trace("########################### Class: "+ classSignature.getClassName() + ")");
        classSignature.setHash(hashingUtils.toMD5(classAsString));

        LOG.trace("Class as string:" + System.lineSeparator() + "'" + classAsString + "'");
        LOG.trace("Class hashcode: '" + classSignature.getHash() + "'");

    }

    private void setMethodHash(MethodHashVisitor mhv, String ctorAsString) {
        MethodSignature mSig = mhv.getMethodSignature();
        String stringForHashing = hashingUtils.buildHashString(mhv.getTextifier());
        // Prefixing the header, class annotations and fields means a change to any field, such as
        // adding one, changes every constructor's hash, while other methods keep theirs.
        if (mSig.isConstructor()) {
            stringForHashing = ctorAsString + stringForHashing;
        }
        mSig.setHash(hashingUtils.toMD5(stringForHashing));
        LOG.trace("Adding method - name:'{}', hashcode:'{}'",mSig.getName(), mSig.getHash());
        LOG.trace("Method hash string:" + System.lineSeparator() + "'" + stringForHashing + "'");
    }

    private void collectAnnotationsBeforeFirstMethod() {
        // The flag keeps annotations from being added twice when more methods follow.
        if (!annotationsCollected) {
            collectAnnotations();
            annotationsCollected = true;
        }
    }

    private void collectAnnotations() {
        for (AnnotationInfoNode node : annotationNodes) {
            // Adds straight into the list the signature returns, so the signature is changed in
            // place.
            classSignature.getAnnotations().add(node.getAnnotationInfo());
        }
    }

    private boolean shouldSkipMethod(int access, String name) {
        MethodVisitFilters.MethodVisitFilter methodVisitFilter = chooseMethodVisiFilter();
        return methodVisitFilter.match(classSignature, access, name);
    }

    private MethodVisitFilters.MethodVisitFilter chooseMethodVisiFilter() {
        if(classSignature.getSourceLanguage() == SourceLanguage.KOTLIN){
            // Gets null when the class carries no Metadata annotation.
            return new MethodVisitFilters.KotlinMethodVisitFilter(getKotlinAnnotationInfo());
        }
        return new MethodVisitFilters.StandardMethodVisitFilter();
    }

    private AnnotationInfo getKotlinAnnotationInfo() {
        for (AnnotationInfo annotationInfo : classSignature.getAnnotations()) {
            // The name compared is the relocated Metadata class under the io.velradex.dependencies
            // prefix.
            if (!"io.velradex.dependencies.kotlin.Metadata".equals(annotationInfo.getClassName())) {
                continue;
            }
            return annotationInfo;
        }
        return null;
    }
}
