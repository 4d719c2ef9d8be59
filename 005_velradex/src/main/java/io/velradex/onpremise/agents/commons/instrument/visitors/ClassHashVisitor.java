/*
 * Builds a ClassSignature for one class as ASM reads it, with MD5 hashes of the class and of each
 * kept method. Class-level events are mirrored into two textifiers. One holds the whole class
 * text. The other holds only the header, annotations and fields, and its text becomes a prefix on
 * every constructor's hash string. The first visitMethod call sets up the class metadata and
 * filters; each method then gets its own MethodHashVisitor. visitEnd turns the collected text into
 * hashes, filters the methods and attaches them and the lines to the signature. visit must come
 * first, because every later step reads classSignature.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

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
import io.velradex.onpremise.agents.commons.instrument.utils.MethodHashingStringNotifier;
import io.velradex.onpremise.agents.commons.instrument.utils.VelraDexTextifier;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.instrument.filters.MethodSignatureExcludeFilter;
import io.velradex.onpremise.agents.instrument.filters.SkipMethodVisitFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;

public class ClassHashVisitor extends ClassVisitor
{
    /**
     * Shared by all instances; used for the debug and trace output in visitEnd and the hash
     * helpers.
     */
    private static Logger LOG = LogFactory.getLogger(ClassHashVisitor.class);

    private static final String ASPECTJ_PACKAGE_PREFIX = "io.velradex.dependencies.org.aspectj";

    /**
     * Created in visit and filled in by every later callback, so nothing may run before visit.
     */
    @Getter private ClassSignature classSignature;
    /**
     * Keyed by each visitor's element id, so a second method with the same id replaces the first.
     * It is set to null at the end of visitEnd, so after that the getter returns null.
     */
    @Getter private HashMap<String, MethodHashVisitor> methodVisitors = new HashMap<String, MethodHashVisitor>();
    /**
     * Filled by visitAnnotation and copied into the signature on the first visitMethod. ASM
     * reports class annotations before methods, so all of them are in place by then.
     */
    private List<AnnotationInfoNode> annotationNodes = new ArrayList<AnnotationInfoNode>();

    private Printer textifier;
    /**
     * Gets no source, outer-class, attribute, inner-class or method events. Its text therefore
     * covers only the class header, annotations and fields, which is what gets prefixed to
     * constructor hash strings.
     */
    private Printer constructorsTextifier;

    private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    /**
     * These two lists are handed to every MethodInformationVisitor, which adds to them. The lines
     * list ends up on the ClassSignature in visitEnd.
     */
    private final ArrayList<Probe> probes = new ArrayList<Probe>();
    private final ArrayList<LineSignature> lines = new ArrayList<LineSignature>();

    /**
     * Guards initClassMetadata so the annotations are copied and the filters are built only once
     * per class.
     */
    private boolean annotationsCollected = false;
    private KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;
    private SkipMethodVisitFilters.SkipMethodVisitFilter internalMethodExcludeFilter;
    private MethodSignatureExcludeFilter methodExcludeFilter;
    private MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter;

    private final HashingUtils hashingUtils;
    /**
     * Set by visitAttribute, which ASM calls before any method. That ordering lets
     * initInternalMethodsFilter read the final value.
     */
    private boolean aspectJAttributesPresent;

    public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {
        // Builds the visitor with no custom exclude filter and a fresh HashingUtils.
        this(signatureConfiguration, null, new HashingUtils());
    }

    public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration,
                            MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter,
                            HashingUtils hashingUtils)
    {
        super(Opcodes.ASM9);
        this.signatureConfiguration = signatureConfiguration;
        // Both textifiers are built with the signature type, so they produce text in the same mode
        // as the method visitors.
        this.textifier = new VelraDexTextifier(signatureConfiguration.getType());
        this.constructorsTextifier = new VelraDexTextifier(signatureConfiguration.getType());
        this.customExcludeMethodFilter = customExcludeMethodFilter;
        this.hashingUtils = hashingUtils;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
    {
        this.classSignature = new ClassSignature(access, name, superName, interfaces);
        textifier.visit(version, access, name, signature, superName, interfaces);
        constructorsTextifier.visit(version, access, name, signature, superName, interfaces);
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public void visitSource(String sourceFile, String debug)
    {
        // The source file name goes into the whole-class text only, not into the constructor
        // prefix.
        this.classSignature.setSourceFile(sourceFile);
        textifier.visitSource(sourceFile, debug);
        super.visitSource(sourceFile, debug);
    }

    @Override
    public void visitOuterClass(String owner, String name, String desc)
    {
        textifier.visitOuterClass(owner, name, desc);
        super.visitOuterClass(owner, name, desc);
    }

    @Override
    public AnnotationVisitor visitAnnotation(final String desc,
                                             final boolean visible)
    {
        Printer p = textifier.visitClassAnnotation(desc, visible);
        // The printer from the class-level textifier is dropped. The annotation's values are
        // recorded by the node and printed only through the constructor textifier's printer.
        p = constructorsTextifier.visitClassAnnotation(desc, visible);

        AnnotationInfoNode node = new AnnotationInfoNode(desc);
        annotationNodes.add(node);

        AnnotationVisitor av = new TraceAnnotationVisitor(node, p);
        return av;
    }

    @Override
    public void visitAttribute(Attribute attr)
    {
        // Checked before printing, so an AspectJ-related attribute anywhere in the class switches
        // the internal filter for every method.
        handleAspectJAttributes(attr);
        textifier.visitClassAttribute(attr);
        super.visitAttribute(attr);
    }

    @Override
    public void visitInnerClass(String name, String outerName,
                                String innerName, int access)
    {
        textifier.visitInnerClass(name, outerName, innerName, access);
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(final int access, final String name,
                                   final String desc, final String signature, final Object value)
    {
        Printer p = textifier.visitField(access, name, desc, signature, value);
        // As with annotations, field contents go only to the printer returned by the constructor
        // textifier.
        p = constructorsTextifier.visitField(access, name, desc, signature, value);
        return new TraceFieldVisitor(p);
    }

    public ArrayList<Probe> getProbes()
    {
        return probes;
    }

    public ArrayList<LineSignature> getLines()
    {
        return lines;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc,
                                     String signature, String[] exceptions)
    {
        initClassMetadata();

        // Returning null makes ASM skip the method body entirely. A skipped method is not printed,
        // gets no hash visitor and takes no index.
        if (internalMethodExcludeFilter.match(this.classSignature.getClassName(), access, name)) {
            return null;
        }

        // Only the method header reaches the class-level text. Body events go to the visitor
        // returned below, not to this textifier.
        textifier.visitMethod(access, name, desc, signature, exceptions);
        String className = ClassVisitorHelper.slashToDot(this.classSignature.getClassName());
        // The index is the number of methods kept so far, so the first kept method gets 0 and the
        // next gets 1.
        MethodHashVisitor mhv = new MethodHashVisitor(signatureConfiguration.getType(), access, className, name,
                                                      methodVisitors.size(), desc, Arrays.toString(exceptions), kotlinMetadata);

        methodVisitors.put(mhv.getElementId(), mhv);

        // With line coverage or getter/setter detection on, the hash visitor is wrapped so that
        // probes and lines are collected as well.
        if (shouldCollectMethodInformation()) {
            MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(access, name, desc, signature
                                                                                            , exceptions, mhv
                                                                                            , probes, lines, signatureConfiguration);
            return methodInformationVisitor;
        }
        return mhv;
    }

    private boolean shouldCollectMethodInformation() {
        return signatureConfiguration.isWithLineCoverage() || signatureConfiguration.isWithGettersSetters();
    }

    @Override
    public void visitEnd()
    {
        textifier.visitClassEnd();


        String ctorAsString = null;
        // ctorAsString stays null when signatures are not scanned. It is only read by
        // setMethodHash, which runs under the same flag.
        if (signatureConfiguration.isScanSignature()) {
            setClassHash();
            ctorAsString = this.hashingUtils.buildHashString(constructorsTextifier);
        }

        // HashMap iteration order, not visit order, decides the order in which methods are added
        // to the signature.
        for(MethodHashVisitor mhv : this.methodVisitors.values())
        {
            MethodSignature mSig = mhv.getMethodSignature();
            // methodExcludeFilter exists only after a visitMethod call. A class with no visited
            // methods has an empty map, so this line is never reached for it.
            if (methodExcludeFilter.match(mSig)) {
                LOG.debug("skipped '{}.{}'", mSig.getClassName(), mSig.getName());
                continue;
            }

            if (signatureConfiguration.isScanSignature()) {
                setMethodHash(mhv, ctorAsString);
            }

            this.classSignature.addMethod(mSig);
        }

        classSignature.setLines(this.lines);

        LOG.trace("Collected: \nclass: '{}'\nmethods:{}lines:{}",
                  classSignature.getClassName(),
                  LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getMethods()),
                  LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getLines()));


        // Releases the per-method visitors and their textifiers once their hashes are stored.
        this.methodVisitors = null;
        this.classSignature.updateRelativePath();

        // Runs last, after methods, lines and the relative path are all set on the signature.
        TestClassDetector.detect(classSignature);

        super.visitEnd();
    }

    private void setClassHash()
    {
        // The class hash covers the whole class text, including each method header but no method
        // body.
        String classAsString = this.hashingUtils.buildHashString(textifier);
        LOG.trace("########################### Class: " + classSignature.getClassName() + ")");
        this.classSignature.setHash(this.hashingUtils.toMD5(classAsString));
        LOG.trace("Class as string:" + System.lineSeparator() + "'" + classAsString + "'");
        LOG.trace("Class hashcode: '" + classSignature.getHash() + "'");
    }

    private void setMethodHash(MethodHashVisitor mhv, String ctorAsString)
    {
        MethodSignature mSig = mhv.getMethodSignature();
        String stringForHashing = hashingUtils.buildHashString(mhv.getTextifier());
        if (mSig.isConstructor()) {
            // A constructor's hash covers the class header, annotations and fields, followed by
            // its own text. For example, prefix "H" and constructor text "C" are hashed as "HC",
            // so changing a field changes every constructor's hash.
            stringForHashing = ctorAsString + stringForHashing;
        }


        mSig.setHash(hashingUtils.toMD5(stringForHashing));

        // The notifier receives the exact string that was hashed, including the constructor
        // prefix.
        MethodHashingStringNotifier.notifyCockpitWithHashingString(mSig, stringForHashing);

        LOG.trace("Adding method - name:'{}', hashcode:'{}'", mSig.getName(), mSig.getHash());
        LOG.trace("Method hash string:" + System.lineSeparator() + "'" + stringForHashing + "'");
    }

    private void initClassMetadata() {
        if (annotationsCollected) {
            return;
        }

        collectAnnotations();
        this.annotationsCollected = true;
        // The Kotlin annotation may be null for non-Kotlin classes, and it is passed through as
        // is.
        this.kotlinMetadata = KotlinMetadataExtractor.extractMetadata(this.classSignature.getClassName(), getKotlinAnnotationInfo());

        // Must run after the metadata is extracted, because the Kotlin filter is built from
        // kotlinMetadata.
        initInternalMethodsFilter();

        this.methodExcludeFilter = new MethodSignatureExcludeFilter(classSignature.getSourceLanguage(),
                                                                    signatureConfiguration,
                                                                    customExcludeMethodFilter,
                                                                    this.kotlinMetadata);

    }

    private void collectAnnotations() {
        for(AnnotationInfoNode node : annotationNodes)
        {
            this.classSignature.getAnnotations().add(node.getAnnotationInfo());
        }
    }

    private void initInternalMethodsFilter() {
        // Kotlin takes priority over AspectJ. A Kotlin class with AspectJ attributes still gets
        // the Kotlin filter.
        if (isKotlinClass()) {
            this.internalMethodExcludeFilter = new SkipMethodVisitFilters.KotlinSkipMethodVisitFilter(this.kotlinMetadata);
        } else if(aspectJAttributesPresent) {
            this.internalMethodExcludeFilter = new SkipMethodVisitFilters.AspectJSkipMethodFilter();
        } else {
            this.internalMethodExcludeFilter = new SkipMethodVisitFilters.DefaultSkipMethodVisitFilter();
        }
    }

    private void handleAspectJAttributes(Attribute attr) {
        // This is a substring test, so any attribute type containing the relocated AspectJ package
        // name counts.
        if(attr.type.contains(ASPECTJ_PACKAGE_PREFIX)) {
            aspectJAttributesPresent = true;
        }
    }

    private AnnotationInfo getKotlinAnnotationInfo() {
        for(AnnotationInfo annotationInfo : this.classSignature.getAnnotations()) {
            // The customer's class carries the plain kotlin.Metadata annotation.
            if (!"kotlin.Metadata".equals(annotationInfo.getClassName()))
                continue;

            // The first matching annotation wins. If none matches, the method returns null.
            return annotationInfo;
        }
        return null;
    }

    private boolean isKotlinClass() {
        return SourceLanguage.KOTLIN == this.classSignature.getSourceLanguage();
    }
}
