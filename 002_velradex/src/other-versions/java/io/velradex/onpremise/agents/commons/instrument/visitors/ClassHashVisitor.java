/*
 * Computes MD5 fingerprints of a class and of each of its methods while ASM streams the class
 * through this visitor. Class events are copied into two textifiers: one gets the full class
 * outline and feeds the class hash. The other gets only the header, class annotations and fields,
 * and is appended to each constructor's text. visitMethod creates one MethodHashVisitor per kept
 * method, keyed by element id, and may return a MethodInformationVisitor that fills the shared
 * probe and line lists. visitEnd turns the collected visitors into MethodSignature entries, so
 * getClassSignature is complete only after ASM has delivered visitEnd.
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
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.VelraDexTextifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ClassHashVisitor extends ClassVisitor {

    private static Logger LOG = LogFactory.getLogger(ClassHashVisitor.class);
    /**
     * Keyed by element id, so a later method with the same id replaces the earlier one; it is
     * nulled at the end of visitEnd, so an instance serves a single class.
     */
    private HashMap<String, MethodHashVisitor> methodHashes = new HashMap<String, MethodHashVisitor>();
    private ClassSignature classSignature;
    private Printer textifier;
    /**
     * Never sees methods, source, inner or outer class or attributes, so its dump holds just the
     * class header, class annotations and fields.
     */
    private Printer constructorsTextifier;
    private boolean isEnableLineCoverage;
    private boolean isReportOnConstructors;
    private boolean isReportOnGettersAndSetter;
    private boolean ignoreMethodsWithoutLineNumbers;

    /**
     * Shared with every MethodInformationVisitor created in visitMethod; stays empty when
     * shouldCollectMethodInformation is false.
     */
    private final ArrayList<Probe> probes = new ArrayList<>();
    private final ArrayList<LineSignature> lines = new ArrayList<>();

    /**
     * Defaults: constructors and getters/setters are reported and methods without line numbers are
     * kept.
     */
    public ClassHashVisitor(boolean isEnableLineCoverage) {
        this(isEnableLineCoverage, true, true, false);
    }

    public ClassHashVisitor(boolean isEnableLineCoverage, boolean isReportOnConstructors, boolean isReportOnGettersAndSetter, boolean ignoreMethodsWithoutLineNumbers) {
        // No downstream visitor is passed to the ASM base class, so the super calls in the visit
        // methods forward nothing.
        super(Opcodes.ASM7);
        this.textifier = new VelraDexTextifier();
        this.constructorsTextifier = new VelraDexTextifier();
        this.isEnableLineCoverage = isEnableLineCoverage;
        this.isReportOnConstructors = isReportOnConstructors;
        this.isReportOnGettersAndSetter = isReportOnGettersAndSetter;
        this.ignoreMethodsWithoutLineNumbers = ignoreMethodsWithoutLineNumbers;
    }

    @Override
    public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {

        // Init the collector of the class signature; the Textifier output is later used for the MD5
        classSignature = new ClassSignature();
        classSignature.setClassName(name);
        // For example "java/util/Map$Entry" yields package "java/util".
        classSignature.setClassPackage(toClassPackageName(name));

        textifier.visit(version, access, name, signature, superName, interfaces);
        // Both dumps start with the same class declaration, so the constructor suffix differs
        // between classes.
        constructorsTextifier.visit(version, access, name, signature, superName, interfaces);
        super.visit(version, access, name, signature, superName, interfaces);
    }
    
    @Override
    public void visitSource(final String sourceFile, final String debug) {
    	// Relies on visit having run first, because classSignature is created there.
    	classSignature.setSourceFile(sourceFile);
        textifier.visitSource(sourceFile, debug);
        super.visitSource(sourceFile, debug);
    }

    /**
     * Takes everything before the last slash: "com/acme/Foo" gives "com/acme", while "Foo"
     * (default package), null or "" give "".
     */
    private String toClassPackageName(final String className) {
        if (StringUtils.isNullOrEmpty(className)) return "";

        String packageName = "";
        int simpleClassNameIndex = className.lastIndexOf("/");
        if (simpleClassNameIndex != -1) {
            packageName = className.substring(0, simpleClassNameIndex);
        }
        return packageName;
    }
    
    @Override
	public void visitOuterClass(String owner, String name, String desc) {
    	textifier.visitOuterClass(owner, name, desc);
		super.visitOuterClass(owner, name, desc);
	}

	@Override
    public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {

        Printer printer = textifier.visitClassAnnotation(desc, visible);
        printer = constructorsTextifier.visitClassAnnotation(desc, visible);
        // Both textifiers record the annotation header; the returned visitor sends the
        // annotation's values to the printer that constructorsTextifier returned.
        return new TraceAnnotationVisitor(printer);
    }

    @Override
    public void visitAttribute(final Attribute attr) {
        textifier.visitClassAttribute(attr);
        super.visitAttribute(attr);
    }

    @Override
    public void visitInnerClass(final String name, final String outerName, final String innerName, final int access) {
        textifier.visitInnerClass(name, outerName, innerName, access);
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(final int access, final String name, final String desc, final String signature, final Object value) {
        Printer printer = textifier.visitField(access, name, desc, signature, value);
        printer = constructorsTextifier.visitField(access, name, desc, signature, value);
        // Same pattern as annotations: the field is recorded in both dumps and its own annotations
        // go to the constructor printer.
        return new TraceFieldVisitor(printer);
    }

    public ArrayList<Probe> getProbes() {
        // Returns the live list itself, not a copy.
        return probes;
    }

    public ArrayList<LineSignature> getLines() {
        return lines;
    }

    @Override
    public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {

        // Returning null makes ASM skip the method body, so filtered methods get no hash or
        // probes.
        if (shouldFilterMethod(access, name)) return null;

        // Only the full-class dump records method headers; the constructor dump stays method-free.
        textifier.visitMethod(access, name, desc, signature, exceptions);
        String className = ClassVisitorHelper.slashToDot(classSignature.getClassName());
        // For class "a/b/C" and method "run" this gives "a.b.C.run".
        String classAndMethodName = className + "." + name;

        String elementId = MethodNamingHelper.getElementId(access, classAndMethodName, desc);
        // Arrays.toString yields "null" when the method declares no exceptions, so that text
        // becomes part of the method's identity.
        MethodHashVisitor mhv = new MethodHashVisitor(access, className, name, elementId, desc, Arrays.toString(exceptions));

        // Calculation of unique id.
        String uniqueId = MethodNamingHelper.createMethodUniqueId(access, elementId, desc, Arrays.toString(exceptions));
        mhv.setUniqueId(uniqueId);
        methodHashes.put(elementId, mhv);

        // Method information is collected if line coverage is enabled or getters/setters are not reported
        if (shouldCollectMethodInformation()) {
            // The collector is handed the MethodHashVisitor and the shared lists, and ASM drives
            // it instead of mhv.
            MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(access, name, desc, signature, exceptions, className, mhv, probes, lines, isEnableLineCoverage, isReportOnConstructors, isReportOnGettersAndSetter);
            return methodInformationVisitor;
        } else {
            return mhv;
        }
    }

    private boolean shouldCollectMethodInformation() {
        // True when line coverage is on, or when getters/setters are excluded from reporting; only
        // with coverage off and getters/setters reported is the bare hash visitor used.
        return isEnableLineCoverage || !isReportOnGettersAndSetter;
    }

    /**
     * Will build the class signature, and calculate the method+class signature (MD5).
     */
    @Override
    public void visitEnd() {
        // The full textifier is closed before printing so its dump includes the class end.
        textifier.visitClassEnd();
        String classAsString = toString(textifier);
        String ctorAsString = toString(constructorsTextifier);

        LOG.trace("########################### Class: " + classSignature.getClassName() + ")");
        LOG.trace("classAsString:" + System.lineSeparator() + classAsString);
        LOG.trace("ctorAsString:" + System.lineSeparator() + ctorAsString);
        LOG.trace("methods:" + System.lineSeparator() + ctorAsString);


        // -> 1st stage calculate MD5 for each method
        String stringForHashing = null;
        try {
            // HashMap iteration order is unspecified, so methods are added to the class signature
            // in no fixed order.
            for (MethodHashVisitor mhv : methodHashes.values()) {
                stringForHashing = mhv.getStringForHashing();
                LOG.trace("--> " + mhv.getUserFriendlyName() + System.lineSeparator() + stringForHashing);

                // Skipping constructors, getters/setters and methods without line numbers when configured to
                if ((!isReportOnConstructors && mhv.getIsConstructor()) ||
                        (!isReportOnGettersAndSetter && mhv.isGetterOrSetter()) ||
                        (ignoreMethodsWithoutLineNumbers && mhv.getStartLineNumber() == -1)) {
                    // A start line of -1 is what the check treats as a method without line
                    // information.
                    continue;
                }

                if (mhv.getIsConstructor()) {
                    // Add the class dump to the ctor signature so that we will get different MD5 between classes.
                    stringForHashing += ctorAsString;
                }

                // The hash is taken after the optional constructor suffix, and that same text is
                // stored with the signature.
                String hashtext = MD5(stringForHashing);
                MethodSignature sig = new MethodSignature();
                sig.setElementId(mhv.getElementId());
                sig.setHash(hashtext);
                sig.setName(mhv.getUserFriendlyName());
                sig.setAnonymous(mhv.getIsAnonymous());
                sig.setConstructor(mhv.getIsConstructor());
                sig.setStartLineNumber(mhv.getStartLineNumber());
                sig.setEndLineNumber(mhv.getEndLineNumber());
                sig.setStringForHashing(stringForHashing);
                sig.setUniqueId(mhv.getUniqueId());
                sig.setSetterOrGetter(mhv.isGetterOrSetter());
                sig.setMethodInfo(mhv.getMethodInfo());

                classSignature.addMethod(sig);
            }
            // Set once after all methods, so it holds lines gathered across the whole class.
            classSignature.setLines(lines);
        } catch (Exception e) {
            new RuntimeException("Failed while during visitEnd() of the hash calculation.", e);
        }

        methodHashes = null;

        // -> 2nd stage calculate MD5 for the class itself.
        try {

            // The class hash covers the full dump, including every method header recorded by
            // visitMethod.
            classSignature.setHash(MD5(classAsString));

        } catch (Exception e) {
            new RuntimeException("Failed converting Textifier text to MD5.", e);
        }

        classSignature.updateRelativePath();

        super.visitEnd();
    }

    private String toString(Printer printer) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The printer writes all text it has accumulated so far.
        printer.print(pw);
        String printerAsString = sw.toString();
        return printerAsString;
    }

    private String MD5(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        byte[] bytesOfMessage = data.getBytes("UTF-8");
        byte[] theDigest = md.digest(bytesOfMessage);

        // Signum 1 keeps the value positive; hex conversion drops leading zeros, so a digest whose
        // first byte is 0x0a prints 31 characters and gets one "0" prepended.
        BigInteger bigInt = new BigInteger(1, theDigest);
        String hashtext = bigInt.toString(16);

        // Now we need to zero pad it if you actually want the full 32 chars.
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        return hashtext;
    }

    private boolean shouldFilterMethod(final int access, final String name) {
        // && binds tighter than ||: a synthetic bridge method is dropped, synthetic
        // "lambda$main$0" is kept, and any abstract method is dropped since it has no body.
        return (isSynthetic(access) && !isLambda(name) || isAbstract(access));
    }

    private static boolean isLambda(final String name) {
        return name.startsWith("lambda$");
    }

    private static boolean isSynthetic(final int access) {
        return (access & Opcodes.ACC_SYNTHETIC) != 0;
    }

    private static boolean isAbstract(final int access) {
        return (access & Opcodes.ACC_ABSTRACT) != 0;
    }

    public ClassSignature getClassSignature() {
        return classSignature;
    }
}
