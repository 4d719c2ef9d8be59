/*
 * Data holder describing one parsed class: its name, package, superclass, interfaces, access
 * flags, annotations and attributes, plus method signatures keyed by element id and a list of line
 * signatures. The constructor takes slash-separated names and converts the superclass and
 * interface names with ClassVisitorHelper. getSourceLanguage infers Groovy, Kotlin, Scala or Java
 * from the source file name, the annotations and the attributes. Lombok @Data generates the
 * remaining accessors, while toString and toStringCompact give a full dump and a short dump.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.SlCollections;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.objectweb.asm.Opcodes;

@Data
@NoArgsConstructor
public class ClassSignature
{
	private static final String KOTLIN_METADATA_ANNOTATION_CLASS = "kotlin.Metadata";
	private static final String GROOVY_FILE_EXTENSION = ".groovy";
	private static final String SCALA_FILE_EXTENSION = ".scala";
	private static final Set<String> SCALA_METADATA_ANNOTATION_CLASSES = SlCollections.unmodifiableSet(
		new String[]{"scala.reflect.ScalaSignature", "scala.reflect.ScalaLongSignature"});
	private static final Set<String> SCALA_CLASS_ATTRIBUTES = SlCollections.unmodifiableSet(
		new String[]{"ScalaSig", "Scala"});
	private static final String OBJECT_CLASS = "java/lang/Object";

	private String className;
	private String hash;
	private String relativePath;
	private String sourceFile;
	private String classPackage;
	/**
	 * Keyed by MethodSignature.getElementId(); a second method with the same id replaces the
	 * first.
	 */
	private HashMap<String, MethodSignature> methods = new HashMap<>();
	private ArrayList<LineSignature> lines;
	private boolean testClass;

	private int access;
	private String superName;
	private List<String> interfaces = new ArrayList<>();

	private List<AnnotationInfo> annotations = new ArrayList<>();
	private final Set<String> attributes = new HashSet<>();

	public ClassSignature(int access, String className, String superName, String[] interfaces) {
		this.access = access;
		this.className = className;
		this.classPackage = ClassVisitorHelper.resolveBinaryPackageName(className);
		// java/lang/Object is stored as a null superName, so only explicit superclasses are kept;
		// other names pass through slashToDot, as interface names do.
		this.superName = resolveSuperName(superName);
		this.setInterfaces(interfaces);
	}

	public void updateRelativePath() {
		// Meant to run once sourceFile is set; e.g. package "p" and source "A.java" give
		// "p/A.java".
		relativePath = classPackage + "/" + sourceFile;
	}

	public void addMethod(MethodSignature sig) {
		methods.put(sig.getElementId(), sig);
	}

	public void addMethods(List<MethodSignature> methodSignatures) {
		for (MethodSignature methodSignature : methodSignatures) {
			addMethod(methodSignature);
		}
	}

	public MethodSignature getMethod(String methodId) {
		return methods.get(methodId);
	}

	public List<MethodSignature> getMethods(){
		// Returns a copy of the values, unlike getMethodsMap, which exposes the live map.
		return new ArrayList<>(methods.values());
	}

	public boolean isAbstractClass() {
		// Tests the ACC_ABSTRACT bit; interfaces also carry this flag in class files, so they
		// count as abstract here.
		return ((access & Opcodes.ACC_ABSTRACT) != 0);
	}

	public SourceLanguage getSourceLanguage(){
		// The checks run in order, so a class matching several languages gets the first: a .groovy
		// source wins over Kotlin metadata, and Java is only the fallback.
		if (isGroovyClass()){
			return SourceLanguage.GROOVY;
		}
		if (isKotlinClass()){
			return SourceLanguage.KOTLIN;
		}
		if (isScalaClass()){
		    return SourceLanguage.SCALA;
        }
		return SourceLanguage.JAVA;
	}

	public boolean isGroovyClass() {
		return sourceFile != null && sourceFile.endsWith(GROOVY_FILE_EXTENSION);
	}

	public boolean isKotlinClass() {
		for (AnnotationInfo annotationInfo : annotations) {
			if (annotationInfo.getClassName().equals(KOTLIN_METADATA_ANNOTATION_CLASS)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAnnotationOfClassName(String annotationClassName) {
		for (AnnotationInfo annotationInfo : annotations) {
			if (annotationClassName.equals(annotationInfo.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private String resolveSuperName(String superName){
		if (superName.equals(OBJECT_CLASS)){
			return null;
		}
		return ClassVisitorHelper.slashToDot(superName);
	}

	private void setInterfaces(String[] interfacesBinaryNames){
		for (String binaryName : interfacesBinaryNames) {
			interfaces.add(ClassVisitorHelper.slashToDot(binaryName));
		}
	}

	private boolean isScalaClass() {
		// && binds tighter than ||, so the suffix test needs a non-null sourceFile, but a Scala
		// annotation or a ScalaSig/Scala attribute alone is enough.
		return sourceFile != null && sourceFile.endsWith(SCALA_FILE_EXTENSION) || hasScalaAnnotation() || hasScalaAttribute();
	}

	private boolean hasScalaAnnotation() {
		for (AnnotationInfo annotationInfo : annotations) {
			if (SCALA_METADATA_ANNOTATION_CLASSES.contains(annotationInfo.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private boolean hasScalaAttribute() {
		for (String attribute : attributes) {
			if (SCALA_CLASS_ATTRIBUTES.contains(attribute)) {
				return true;
			}
		}
		return false;
	}

    @Override
	public String toString() {
		// %n inserts the platform line separator, so methods and lines each start on a new line.
		return String.format("ClassSignature {className=%s, hash=%s, relativePath=%s, " +
						"sourceFile=%s, classPackage=%s, superClass='%s', testClass=%s, " +
						"interfaces:%s, %nmethods:%s, %nlines:%s}",
			className, hash, relativePath,
			sourceFile, classPackage, superName, testClass,
			interfaces, ToStringFormatter.toString(methods),ToStringFormatter.toString(lines));
	}

	public String toStringCompact() {
		return String.format("className=%s, superClass='%s', testClass=%s, " +
						"interfaces:%s, relativePath=%s, methods(%s):%s, lines size=%s",
				className, superName, testClass,
				interfaces,relativePath,methods.size(), methods.keySet(), lines.size());
	}

	public HashMap<String, MethodSignature> getMethodsMap() {
		// Callers receive the backing map, so changes made through it alter this signature.
		return methods;
	}

}
