/*
 * Builds a ClassSignature for one class from ASM visit events, with MD5 hashes of the class and of
 * its methods. Header, annotation, attribute and field events go both to a full-class printer and
 * to a second printer. That second printer holds only the header, class annotations and fields,
 * and its text is put in front of each constructor's hash text. Class metadata, the Kotlin
 * metadata and both method filters are fixed on the first visitMethod call, so they depend on ASM
 * delivering annotations and attributes before methods. Each kept method gets a MethodHashVisitor,
 * and visitEnd hashes, filters and attaches them to the signature.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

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
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.MethodSignatureExcludeFilter;
import io.velradex.onpremise.agents.instrument.filters.SkipMethodVisitFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.Printer;
import org.objectweb.asm.util.TraceAnnotationVisitor;
import org.objectweb.asm.util.TraceFieldVisitor;
import org.slf4j.Logger;

/**
 * Responsible for the visiting of classes.
 * Uses the MethodHashVisitor to visit the implemented methods.
 * Collects hash data and stores it.
 * Initializes MethodHashVisitor for each method and gets hash data using it. 
 */
public class ClassHashVisitor extends ClassVisitor {
    
    private static Logger LOG = LogFactory.getLogger(ClassHashVisitor.class);
    
    /**
     * Matched with contains, so any attribute type name that has this text anywhere marks the
     * class as AspectJ-woven.
     */
    private static final String ASPECTJ_PACKAGE_PREFIX = "org.aspectj";

	/**
	 * Created in visit; every other visit method dereferences it, so visit must be the first call.
	 */
	@Getter
    private ClassSignature classSignature;

    /**
     * Keyed by each MethodHashVisitor's element id, so a repeated id replaces the earlier entry;
     * set to null at the end of visitEnd, so read it before then.
     */
    @Getter
    private HashMap<String, MethodHashVisitor> methodVisitors = new HashMap<String, MethodHashVisitor>();

    /**
     * Filled by visitAnnotation and copied into the class signature only once, on the first
     * visitMethod call.
     */
    private List<AnnotationInfoNode> annotationNodes = new ArrayList<>();
    /**
     * Receives the whole class text used for the class hash.
     */
    private Printer textifier;
    /**
     * Receives only the header, class annotations and fields; its text prefixes every
     * constructor's hash string.
     */
    private Printer constructorsTextifier;
    private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    /**
     * Shared with every MethodInformationVisitor created here, which add to these lists; lines end
     * up on the class signature in visitEnd.
     */
    private final ArrayList<Probe> probes = new ArrayList<>();
    private final ArrayList<LineSignature> lines = new ArrayList<>();

    /**
     * The same set instance is handed to each MethodHashVisitor, so a method sees the field names
     * visited before it.
     */
    private final Set<String> fields = new HashSet<>();
    /**
     * A set, so an attribute type seen twice is stored once.
     */
    private final Set<String> attributes = new HashSet<>();

    /**
     * Guards initClassMetadata so metadata and filters are built once per class.
     */
    private boolean annotationsCollected = false;
    private KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;

    private SkipMethodVisitFilters.SkipMethodVisitFilter internalMethodExcludeFilter;
    private MethodSignatureExcludeFilter methodExcludeFilter;
    private MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter;
    
    private final HashingUtils hashingUtils;

    private boolean aspectJAttributesPresent;

    public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {
        // Uses no custom method filter and a fresh HashingUtils.
        this(signatureConfiguration, null, new HashingUtils());
    }
    /**
     * Constructor.
     * @param signatureConfiguration - configurations for the signature of the instrumented class, method and lines.
     */
    public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration, MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter, HashingUtils hashingUtils) {
        // ASM9 is the ASM API level this visitor declares to the ASM library.
        super(Opcodes.ASM9);
        this.signatureConfiguration = signatureConfiguration;
        // The two printers are separate instances, so each keeps its own text.
        this.textifier = new VelraDexTextifier(signatureConfiguration.getType());
        this.constructorsTextifier = new VelraDexTextifier(signatureConfiguration.getType());
        this.customExcludeMethodFilter = customExcludeMethodFilter;
        this.hashingUtils = hashingUtils;
    }

    @Override
    public void visit(int version, int access, String name, String signature,
                      String superName, String[] interfaces) {
        this.classSignature = new ClassSignature(access, name, superName, interfaces);

        textifier.visit(version, access, name, signature, superName, interfaces);
        constructorsTextifier.visit(version, access, name, signature, superName, interfaces);
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public void visitSource(String sourceFile, String debug) {
        classSignature.setSourceFile(sourceFile);

        textifier.visitSource(sourceFile, debug);
        super.visitSource(sourceFile, debug);
    }

    @Override
    public void visitOuterClass(String owner, String name, String desc) {
        textifier.visitOuterClass(owner, name, desc);
        super.visitOuterClass(owner, name, desc);
    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        Printer printer = textifier.visitClassAnnotation(desc, visible);
        // The printer returned by the first call is replaced, so the annotation's values are
        // printed through the constructors printer, while the node records them for
        // AnnotationInfo.
        printer = constructorsTextifier.visitClassAnnotation(desc, visible);
        AnnotationInfoNode node = new AnnotationInfoNode(desc);
        
        annotationNodes.add(node);
        // Events go to the node and to the printer.
        AnnotationVisitor av = new TraceAnnotationVisitor(node, printer);
        return av;
    }


    @Override
    public void visitAttribute(Attribute attribute) {
        attributes.add(attribute.type);
        // Must run here because the internal method filter is chosen later from this flag.
        handleAspectJAttributes(attribute);

        textifier.visitClassAttribute(attribute);
        super.visitAttribute(attribute);
    }

    @Override
    public void visitInnerClass(String name, String outerName,
                                String innerName, int access) {
        textifier.visitInnerClass(name, outerName, innerName, access);
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc,
                                   String signature, Object value) {
        Printer printer = textifier.visitField(access, name, desc, signature, value);
        // As with annotations, the field's own contents are printed through the constructors
        // printer.
        printer = constructorsTextifier.visitField(access, name, desc, signature, value);
        // Empty or null names are not put in the shared field set.
        if (StringUtils.isNotEmpty(name)) {
            fields.add(name);
        }

        return new TraceFieldVisitor(printer);
    }

    public ArrayList<Probe> getProbes() {
        return probes;
    }
    
    public ArrayList<LineSignature> getLines() {
        return lines;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    	// Must run before the filter below, which it creates.
    	initClassMetadata();
        
    	// Returning null makes ASM skip the method's code, and since textifier.visitMethod comes
    	// after, a skipped method leaves no trace in the class hash text.
    	if (internalMethodExcludeFilter.match(classSignature.getClassName(), access, name )) {
            return null;
        }

    	// The printer returned here is not used, so the class text gets the method header but none
    	// of its instructions.
    	textifier.visitMethod(access, name, desc, signature, exceptions);
        
        String className = ClassVisitorHelper.slashToDot(classSignature.getClassName());
        // methodVisitors.size() gives a running index over the methods kept so far: the first kept
        // method gets 0, the second 1. A null exceptions array becomes the string "null".
        MethodHashVisitor mhv = new MethodHashVisitor(
        		signatureConfiguration.getType(), access, className, name, methodVisitors.size(), desc,
        		Arrays.toString(exceptions), this.kotlinMetadata, fields, classSignature.getSourceLanguage()
        );
        
        methodVisitors.put(mhv.getElementId(), mhv);
        
        // When line coverage or getter/setter data is configured, the MethodInformationVisitor
        // wraps the hash visitor and adds to the shared probes and lines.
        if (shouldCollectMethodInformation()) {
            MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(
            		access, name, desc, signature, exceptions, mhv, 
            		probes, lines, signatureConfiguration);
            return methodInformationVisitor;
        }
        
        return mhv;
    }
    
    private boolean shouldCollectMethodInformation() {
        return signatureConfiguration.isWithLineCoverage() || signatureConfiguration.isWithGettersSetters();
    }
    
    @Override
    public void visitEnd() {
        textifier.visitClassEnd();

        // Stays null when signatures are not scanned; setMethodHash is then never called, so the
        // null is never used.
        String ctorAsString = null;
        if(signatureConfiguration.isScanSignature()) {
            setClassHash();
            ctorAsString = hashingUtils.buildHashString(constructorsTextifier);
        }

        // HashMap order, so methods are added to the signature in hash order, not declaration
        // order.
        for (MethodHashVisitor mhv : methodVisitors.values()) {
            MethodSignature mSig = mhv.getMethodSignature();
            // Excluded methods get no hash and are not added to the class signature.
            if(methodExcludeFilter.match(mSig)) {
                LOG.debug("skipped '{}.{}'", mSig.getClassName() , mSig.getName());
                continue;
            }

            if(signatureConfiguration.isScanSignature()) {
                setMethodHash(mhv, ctorAsString);
            }
            
            classSignature.addMethod(mSig);
        }

        classSignature.setLines(lines);
        
        LOG.trace("Collected: \nclass: '{}'\nmethods:{}lines:{}", 
        		classSignature.getClassName(), 
        		LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getMethods()), 
        		LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getLines()));
        
        // Releases the per-method visitors; getMethodVisitors returns null from here on.
        methodVisitors = null;
        
        classSignature.updateRelativePath();
            
        TestClassDetector.detect(classSignature);
        
        super.visitEnd();
    }

    private void setClassHash() {
        // The text comes from the full-class printer, so it covers header, annotations,
        // attributes, inner classes, fields and method headers.
        String classAsString = hashingUtils.buildHashString(textifier);
        LOG.trace("########################### Class: " + classSignature.getClassName() + ")");
        classSignature.setHash(hashingUtils.toMD5(classAsString));
        
        LOG.trace("Class as string:" + System.lineSeparator() + "'" + classAsString + "'");
        LOG.trace("Class hashcode: '" + classSignature.getHash() + "'");
    }

    private void setMethodHash(MethodHashVisitor mhv, String ctorAsString) {
        MethodSignature mSig = mhv.getMethodSignature();
        String stringForHashing = hashingUtils.buildHashString(mhv.getTextifier());
        // Constructors are prefixed with the constructors printer's text, so changing a field or
        // class annotation changes every constructor hash. For example, prefix "A" and body "B"
        // hash as MD5 of "AB".
        if(mSig.isConstructor()) {
            stringForHashing = ctorAsString + stringForHashing;
        }

        mSig.setHash(hashingUtils.toMD5(stringForHashing));
        // The exact string that was hashed is passed on together with the signature.
        MethodHashingStringNotifier.notifyCockpitWithHashingString(mSig, stringForHashing);

        LOG.trace("Adding method - name:'{}', hashcode:'{}'", mSig.getName(), mSig.getHash());
        LOG.trace("Method hash string:" + System.lineSeparator() + "'" + stringForHashing + "'");
    }

    private void initClassMetadata() {
        if (!annotationsCollected) {
            // Copies what was gathered before the first method into the class signature.
            collectAnnotations();
            collectAttributes();
            annotationsCollected = true;
            // The annotation info passed here is null when the class has no kotlin.Metadata
            // annotation.
            kotlinMetadata = KotlinMetadataExtractor
                    .extractMetadata(classSignature.getClassName(), getKotlinAnnotationInfo());
            initInternalMethodsFilter();

            // Built here so visitEnd can filter on the source language, configuration and Kotlin
            // metadata.
            methodExcludeFilter = new MethodSignatureExcludeFilter(
                    classSignature.getSourceLanguage(),
                    signatureConfiguration,
                    customExcludeMethodFilter,
                    kotlinMetadata);
        }
    }

    private void collectAnnotations() {
        for (AnnotationInfoNode node : annotationNodes) {
            classSignature.getAnnotations().add(node.getAnnotationInfo());
        }
    }

    private void collectAttributes() {
        for (String attribute : attributes) {
            classSignature.getAttributes().add(attribute);
        }
    }

    private void initInternalMethodsFilter() {
        // Checked in order Kotlin, AspectJ, Scala, then default, so a Kotlin class that also has
        // AspectJ attributes gets the Kotlin filter.
        if (isKotlinClass()) {
            internalMethodExcludeFilter = new SkipMethodVisitFilters.KotlinSkipMethodVisitFilter(kotlinMetadata);
        } else if (aspectJAttributesPresent) {
            internalMethodExcludeFilter = new SkipMethodVisitFilters.AspectJSkipMethodFilter();
        } else if (isScalaClass()) {
            internalMethodExcludeFilter = new SkipMethodVisitFilters.ScalaSkipMethodFilter();
        } else {
            internalMethodExcludeFilter = new SkipMethodVisitFilters.DefaultSkipMethodVisitFilter();
        }
    }

    private void handleAspectJAttributes(Attribute attr) {
        if (attr.type.contains(ASPECTJ_PACKAGE_PREFIX)) {
            aspectJAttributesPresent = true;
        }
    }

    private AnnotationInfo getKotlinAnnotationInfo() {
        // Reads the class signature's annotations, so it gives a result only after
        // collectAnnotations has run.
        final String KOTLIN_METADATA_ANN_NAME = "kotlin.Metadata";

        for (AnnotationInfo annotationInfo : classSignature.getAnnotations()) {
            // Returns the first matching annotation, or null when there is none.
            if (!KOTLIN_METADATA_ANN_NAME.equals(annotationInfo.getClassName())) continue;
            return annotationInfo;
        }

        return null;
    }

    private boolean isKotlinClass() {
        return SourceLanguage.KOTLIN == classSignature.getSourceLanguage();
    }

    private boolean isScalaClass() {
        return SourceLanguage.SCALA == classSignature.getSourceLanguage();
    }
}
