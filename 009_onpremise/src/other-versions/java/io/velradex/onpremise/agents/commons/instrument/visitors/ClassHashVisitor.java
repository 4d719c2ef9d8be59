/*
 * Collects, in one ASM pass over a class file, a ClassSignature with its methods, annotations and
 * lines, and in scan mode MD5 hashes of the class and of each method. Class-level events go to two
 * textifiers: textifier receives the full class text, while constructorsTextifier receives only
 * the header, class annotations and fields. The first visitMethod builds the Kotlin metadata and
 * the method filters from the annotations already seen, which relies on ASM delivering class
 * annotations before methods. visitEnd turns the textifier output into hashes, filters the methods
 * and finishes the signature.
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

public class ClassHashVisitor extends ClassVisitor {
	private static Logger LOG = LogFactory.getLogger(ClassHashVisitor.class);

	private static HashingUtils hashingUtils = new HashingUtils();

	@Getter
	private ClassSignature classSignature;
	/**
	 * Keyed by each MethodHashVisitor's element id. It is set to null in visitEnd, so one instance
	 * handles a single class.
	 */
	private HashMap<String, MethodHashVisitor> methodVisitors = new HashMap<>();
	/**
	 * These nodes are filled as ASM visits the annotation values. They are copied into
	 * classSignature only on the first visitMethod.
	 */
	private List<AnnotationInfoNode> annotationNodes = new ArrayList<>();
	
	private Printer textifier;
	/**
	 * Receives the class header, class annotations and fields but no methods. Its text is prefixed
	 * to every constructor's hash string, so a change to fields or class annotations also changes
	 * the constructor hashes.
	 */
	private Printer constructorsTextifier;

	private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;
	/**
	 * Both lists are shared with every MethodInformationVisitor, which appends to them. lines is
	 * attached to classSignature in visitEnd.
	 */
	private final ArrayList<Probe> probes = new ArrayList<>();
	private final ArrayList<LineSignature> lines = new ArrayList<>();

	/**
	 * Guards initClassMetadata so that metadata and filters are built once per class.
	 */
	private boolean annotationsCollected = false;
	private KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;
	private SkipMethodVisitFilters.SkipMethodVisitFilter internalMethodExcludeFilter;
	private MethodSignatureExcludeFilter methodExcludeFilter;
	private MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter;
	
	public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {
		this(signatureConfiguration, null);
	}
	
	public ClassHashVisitor(ClassSignatureFactory.SignatureConfiguration signatureConfiguration, MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter) {
		super(Opcodes.ASM7);
		this.signatureConfiguration = signatureConfiguration;
		this.textifier = new VelraDexTextifier(signatureConfiguration.getType());
		this.constructorsTextifier = new VelraDexTextifier(signatureConfiguration.getType());
		this.customExcludeMethodFilter = customExcludeMethodFilter;
	}
	
	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		// classSignature must exist before visitSource and visitMethod, because both of them use
		// it.
		classSignature = new ClassSignature(access, name, superName, interfaces);
		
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
		// The printer from textifier is discarded. Annotation values are traced only into
		// constructorsTextifier, while textifier keeps just the annotation header. The node still
		// receives every value through the trace visitor.
		printer = constructorsTextifier.visitClassAnnotation(desc, visible);
		AnnotationInfoNode node = new AnnotationInfoNode(desc);
		annotationNodes.add(node);

		AnnotationVisitor av = new TraceAnnotationVisitor(node, printer);
		return av;
	}

	@Override
	public void visitAttribute(Attribute attr) {
		textifier.visitClassAttribute(attr);
		super.visitAttribute(attr);
	}

	@Override
	public void visitInnerClass(String name, String outerName, String innerName, int access) {
		textifier.visitInnerClass(name, outerName, innerName, access);
		super.visitInnerClass(name, outerName, innerName, access);
	}

	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		Printer printer = textifier.visitField(access, name, desc, signature, value);
		// As with annotations, the field's contents are traced only into constructorsTextifier,
		// and the returned visitor forwards to nothing else.
		printer = constructorsTextifier.visitField(access, name, desc, signature, value);
		return new TraceFieldVisitor(printer);
	}
	
	/**
	 * Returns the live list, which keeps growing while methods are visited.
	 */
	public ArrayList<Probe> getProbes() {
		return this.probes;
	}

	public ArrayList<LineSignature> getLines() {
		return lines;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

		// Runs its body once, at the first method, when all class annotations have already been
		// visited.
		initClassMetadata();
		
		// A method matched by the internal filter gets no signature, no hash and no entry in
		// textifier.
		if (internalMethodExcludeFilter.match(classSignature.getClassName(), access, name)) {
			return null;
		}
		
		// The returned printer is ignored; the method body is textified by mhv's own textifier.
		textifier.visitMethod(access, name, desc, signature, exceptions);
		
		String className = ClassVisitorHelper.slashToDot(classSignature.getClassName());
		// The current map size gives each kept method a sequential index in visit order; for
		// example, the third kept method gets 2.
		MethodHashVisitor mhv = new MethodHashVisitor(signatureConfiguration.getType(), access, className, name, methodVisitors.size(), desc, Arrays.toString(exceptions), kotlinMetadata);
		methodVisitors.put(mhv.getElementId(), mhv);		

		if (shouldCollectMethodInformation()) {
			// this visitor will analyze the code && sub code to collect method information required
			// there are 2 things we still want to calculate regarding method
			// 1) method coverage
			// 2) method class info (isConstructor / isGetterOrSetter)
			// these information requires code visit
			MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(access, name, desc,
					signature, exceptions, mhv, probes, lines, signatureConfiguration);
			// after this visitor finish the first scan at its visitEnd
			// next visitor in line will be mhv
			return methodInformationVisitor;
		}
		
		return mhv;
	}

	private boolean shouldCollectMethodInformation() {
		return signatureConfiguration.isWithLineCoverage() || signatureConfiguration.isWithGettersSetters();
	}

	@Override
	public void visitEnd() {
		// add missing prints to the textifier
		// for mhv's this will happen on visitEnd
		textifier.visitClassEnd();

		// Stays null outside scan mode, where setMethodHash is never called.
		String ctorAsString = null;

		// in case of scan we build the hash from the textifiers instead of the signature objects
		if (signatureConfiguration.isScanSignature()) {
			setClassHash();
			ctorAsString = hashingUtils.buildHashString(constructorsTextifier);
		}

		// Iteration goes over a HashMap, so methods reach classSignature in an order unrelated to
		// their order in the class file.
		for (MethodHashVisitor mhv : methodVisitors.values()) {
			MethodSignature mSig = mhv.getMethodSignature();
			// Methods excluded here were already textified into textifier, so their headers still
			// count toward the class hash computed above.
			if (methodExcludeFilter.match(mSig)){
				LOG.debug("skipped '{}.{}'", mSig.getClassName(), mSig.getName());
				continue;
			}

			if (signatureConfiguration.isScanSignature()) {
				setMethodHash(mhv, ctorAsString);
			}
			classSignature.addMethod(mSig);
		}

		classSignature.setLines(lines);

		LOG.trace("Collected: \nclass: '{}'\nmethods:{}lines:{}", classSignature.getClassName(),
				LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getMethods()), LogLevelToStringFormatter.toString(Level.TRACE, classSignature.getLines()));

		// After this the instance serves only the class just visited; a later visitMethod would
		// hit the null map.
		methodVisitors = null;
		classSignature.updateRelativePath();
		TestClassDetector.detect(classSignature);

		super.visitEnd();
	}

	private void setClassHash() {
		// The hash string comes from the whole-class textifier, which includes the method headers
		// but not the method bodies.
		String classAsString = hashingUtils.buildHashString(textifier);
		
		LOG.trace("########################### Class: " + classSignature.getClassName() + ")");
		classSignature.setHash(hashingUtils.toMD5(classAsString));
		
		LOG.trace("Class as string:" + System.lineSeparator() + "'" + classAsString + "'");
		LOG.trace("Class hashcode: '" + classSignature.getHash() + "'");
	}
	
	private void setMethodHash(MethodHashVisitor mhv, String ctorAsString) {
		MethodSignature mSig = mhv.getMethodSignature();
		String stringForHashing =	hashingUtils.buildHashString(mhv.getTextifier());
		if (mSig.isConstructor()) {
			// For example, a constructor whose own text is T is hashed as ctorAsString + T, so
			// adding a field changes its hash even when T is unchanged.
			stringForHashing = ctorAsString + stringForHashing;
		}

		mSig.setHash(hashingUtils.toMD5(stringForHashing));

		LOG.trace("Adding method - name:'{}', hashcode:'{}'", mSig.getName(),mSig.getHash());
		LOG.trace("Method hash string:" + System.lineSeparator() + "'" + stringForHashing + "'");
	}

	private void initClassMetadata() {
		if(annotationsCollected) {
			return;
		}
		collectAnnotations();
		annotationsCollected = true;
		// getKotlinAnnotationInfo yields null when the class has no such annotation, and that null
		// is passed on as is.
		kotlinMetadata = KotlinMetadataExtractor.extractMetadata(classSignature.getClassName(), getKotlinAnnotationInfo());

		initInternalMethodsFilter();
		// Built here rather than in the constructor because it needs the class's source language
		// and Kotlin metadata, which are known only after visit and the class annotations.
		methodExcludeFilter = new MethodSignatureExcludeFilter(classSignature.getSourceLanguage(), signatureConfiguration, customExcludeMethodFilter, kotlinMetadata);
	}

	private void collectAnnotations() {
		for(AnnotationInfoNode node : annotationNodes){
			classSignature.getAnnotations().add(node.getAnnotationInfo());
		}
	}

	private void initInternalMethodsFilter() {
		if(isKotlinClass()){
			this.internalMethodExcludeFilter = new SkipMethodVisitFilters.KotlinSkipMethodVisitFilter(kotlinMetadata);
		}else{
			this.internalMethodExcludeFilter = new SkipMethodVisitFilters.DefaultSkipMethodVisitFilter();
		}
	}

	private AnnotationInfo getKotlinAnnotationInfo() {
		for(AnnotationInfo annotationInfo : classSignature.getAnnotations()){
			// Matches the relocated Kotlin metadata annotation by exact class name, and the first
			// match wins.
			if( !"io.velradex.dependencies.kotlin.Metadata".equals(annotationInfo.getClassName()) ){
				continue;
			}
			return annotationInfo;
		}
		return null;
	}
	
	private boolean isKotlinClass() {
		return SourceLanguage.KOTLIN == classSignature.getSourceLanguage();
	}
}
