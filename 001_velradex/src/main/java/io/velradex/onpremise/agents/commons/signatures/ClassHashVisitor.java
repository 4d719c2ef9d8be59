/*
 * Walks one compiled class with ASM and builds a ClassSignature holding an MD5 hash for the class
 * and for each method it keeps. ClassReader drives the callbacks. visit() creates the signature,
 * and the class-level callbacks feed two text printers. visitMethod() creates a MethodHashVisitor
 * per method, wrapped in a MethodInformationVisitor when extra information is needed; that wrapper
 * also receives the shared probes and lines lists. visitEnd() then filters the methods, hashes
 * each one's text, attaches the lines and hashes the class text; it drops the method map, so an
 * instance handles a single class.
 */
package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Attribute;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.Printer;
import io.velradex.dependencies.org.objectweb.asm.util.TraceAnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.util.TraceFieldVisitor;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ClassHashVisitor extends ClassVisitor
{
    /**
     * Keyed by method id, so a second method with the same id replaces the first. visitEnd() sets
     * this map to null.
     */
    private HashMap<String,MethodHashVisitor> methodHashes;
    private ClassSignature classSignature;
    /**
     * textifier collects the class header, source, outer and inner classes, attributes, fields and
     * method declarations for the class hash. constructorsTextifier receives only the header,
     * class annotations and fields, and its text is appended to every constructor's hash input.
     */
    private Printer textifier;
    private Printer constructorsTextifier;
    private ILogger logger;
    private boolean isEnableLineCoverage;
    private boolean isReportOnConstructors;
    private boolean isReportOnGettersAndSetter;
    /**
     * When true, methods whose start line is -1 get no MethodSignature.
     */
    private boolean ignoreMethodsWithoutLineNumbers;

    public ClassHashVisitor(boolean isEnableLineCoverage)
    {
        // The defaults report constructors and getters/setters and keep methods without line
        // numbers.
        this(isEnableLineCoverage, true, true, false);
    }

    public ClassHashVisitor(boolean isEnableLineCoverage, boolean isReportOnConstructors, boolean isReportOnGettersAndSetter, boolean ignoreMethodsWithoutLineNumbers)
    {
        super(Opcodes.ASM5);
        methodHashes = new HashMap<String,MethodHashVisitor>();
        textifier = new VelraDexTextifier();
        constructorsTextifier = new VelraDexTextifier();
        this.isEnableLineCoverage = isEnableLineCoverage;
        this.isReportOnConstructors = isReportOnConstructors;
        this.isReportOnGettersAndSetter = isReportOnGettersAndSetter;
        this.ignoreMethodsWithoutLineNumbers = ignoreMethodsWithoutLineNumbers;
        this.logger = LogFactory.INSTANCE.getLogger("ClassHashVisitor");

    }
    @Override
    public void visit(final int version, final int access, final String name,
                      final String signature, final String superName, final String[] interfaces) {
        // A fresh signature is made per visit(), so the later callbacks and getSignature() depend
        // on visit() having run first.
        classSignature = new ClassSignature();
        classSignature.setClassName(name);
        classSignature.setClassPackage(toClassPackageName(name));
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

    private String toClassPackageName(String className)
    {
        // For an internal name such as com/acme/Foo, the parts before the last one give com/acme/,
        // with a trailing slash. A default-package name like Foo, and a null or empty name, give
        // an empty string.
        if(StringUtils.isNullOrEmpty(className))
        {
            return "";
        }

        String[] classNameAsArray = className.split("/");
        String packageName = "";
        for(int i = 0; i < classNameAsArray.length - 1; i++)
        {
            packageName += classNameAsArray[i] + "/";
        }
        return packageName;
    }


    @Override
    public void visitOuterClass(final String owner, final String name,
                                final String desc) {
        textifier.visitOuterClass(owner, name, desc);
        super.visitOuterClass(owner, name, desc);
    }


    @Override
    public AnnotationVisitor visitAnnotation(final String desc,
                                             final boolean visible) {
        Printer printer = textifier.visitClassAnnotation(desc, visible);
        printer = constructorsTextifier.visitClassAnnotation(desc, visible);
        return new TraceAnnotationVisitor(printer);
    }

    @Override
    public void visitAttribute(final Attribute attr) {
        textifier.visitClassAttribute(attr);
        super.visitAttribute(attr);
    }

    @Override
    public void visitInnerClass(final String name, final String outerName,
                                final String innerName, final int access) {
        textifier.visitInnerClass(name, outerName, innerName, access);
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(final int access, final String name,
                                   final String desc, final String signature, final Object value) {
        Printer printer = textifier.visitField(access, name, desc, signature, value);
        printer = constructorsTextifier.visitField(access, name, desc, signature, value);
        return new TraceFieldVisitor(printer);
    }


    /**
     * Shared by all MethodInformationVisitors of this class. The getters return these same lists,
     * and visitEnd() attaches lines to the signature.
     */
    private final ArrayList<Probe> probes = new ArrayList<>();
    private final ArrayList<Line> lines = new ArrayList<>();

    public ArrayList<Probe> getProbes() {
        return probes;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    @Override
    public MethodVisitor visitMethod(
            final int access,
            final String name,
            final String desc,
            final String signature,
            final String[] exceptions
    ) {

        // Returning null makes ASM skip the method entirely. Abstract methods and synthetic
        // methods such as bridges are dropped, while synthetic lambda bodies named lambda$ are
        // kept.
        if (shouldFilterMethod(access, name)) return null;

        // Only the declaration goes to textifier; the printer it returns is discarded, and the
        // method body is visited by the visitor returned below.
        textifier.visitMethod(access, name, desc, signature, exceptions);
        // ASM internal names use slashes, so com/acme/Foo becomes com.acme.Foo before the ids are
        // built.
        String className = classSignature.getClassName().replace('/', '.');
        String classAndMethodName = className + '.' + name;
        String methodId = MethodNamingHelper.getMethodId(access, classAndMethodName, desc);

        MethodHashVisitor mhv = new MethodHashVisitor(access, className, name, methodId, desc, Arrays.toString(exceptions));
        MethodNamingHelper helper = new MethodNamingHelper();
        // The unique id also folds in the exceptions text, which Arrays.toString renders as null
        // when the method declares none.
        String uniqueId = helper.createMethodUniqueId(access, methodId, desc, Arrays.toString(exceptions));

        mhv.setUniqueId(uniqueId);
        methodHashes.put(methodId, mhv);

        // The wrapper is used when line coverage is on or when getters and setters are excluded.
        // Otherwise the bare MethodHashVisitor receives the body.
        if (shouldCollectMethodInformation()) {
            MethodInformationVisitor methodInformationVisitor = new MethodInformationVisitor(
                    access,
                    name,
                    desc,
                    signature,
                    exceptions,
                    className,
                    mhv,
                    probes,
                    lines,
                    isEnableLineCoverage,
                    isReportOnConstructors,
                    isReportOnGettersAndSetter);
            return methodInformationVisitor;
        }

        return mhv;
    }

    private boolean shouldCollectMethodInformation() {
        return this.isEnableLineCoverage || !this.isReportOnGettersAndSetter;
    }


    @Override
    public void visitEnd() {
        textifier.visitClassEnd();
        // Both printers are turned into text before the method loop, so every constructor can
        // append the same ctorAsString.
        String classAsString = toString(textifier);
        String ctorAsString  = toString(constructorsTextifier);
        logger.trace("########################### Class: " + classSignature.getClassName() + ")");
        logger.trace("classAsString:" + System.lineSeparator() + classAsString);
        logger.trace("ctorAsString:" + System.lineSeparator() + ctorAsString);
        logger.trace("methods:" + System.lineSeparator() + ctorAsString);
        try
        {
            // HashMap order is unspecified, so methods are added to the signature in no fixed
            // order.
            for(MethodHashVisitor mhv : methodHashes.values())
            {
                String stringForHashing = mhv.getStringForHashing();
                logger.trace("--> " + mhv.getUserFriendlyName() + System.lineSeparator() + stringForHashing);
                // A skipped method's text is still traced above, but the method gets no
                // MethodSignature.
                if ((!isReportOnConstructors && mhv.isConstructor())
                        || (!isReportOnGettersAndSetter && mhv.isGetterOrSetter())
                        || (ignoreMethodsWithoutLineNumbers && mhv.getStartLineNumber() == -1))
                    continue;

                // Constructors hash their own text plus the header, annotation and field text. For
                // example, changing a field declaration changes the hash of every constructor.
                if(mhv.isConstructor())
                {
                    stringForHashing += ctorAsString;
                }
                String hashtext = MD5(stringForHashing);
                MethodSignature sig = new MethodSignature();
                sig.setMethodId(mhv.getMethodId());
                sig.setHash(hashtext);
                sig.setName(mhv.getUserFriendlyName());
                sig.setAnonymous(mhv.isAnonymous());
                sig.setConstructor(mhv.isConstructor());
                sig.setStartLineNumber(mhv.getStartLineNumber());
                sig.setEndLineNumber(mhv.getEndLineNumber());
                sig.setStringForHashing(stringForHashing);
                sig.setUniqueId(mhv.getUniqueId());
                sig.setSetterOrGetter(mhv.isGetterOrSetter());
                sig.setMethodInfo(mhv.getMethodInfo());
                classSignature.addMethod(sig);
            }
            classSignature.setLines(this.lines);
        }
        catch(Exception e)
        {
            new RuntimeException("Failed while during visitEnd() of the hash calculation.",e);
        }

        // With the map released this visitor is single-use, since a later visitMethod would put
        // into a null map.
        methodHashes = null;
        try
        {
            // Method bodies are never fed to textifier, so this hash reflects the class structure
            // and method declarations, not their code.
            classSignature.setHash(MD5(classAsString));
        }
        catch(Exception e)
        {
            new RuntimeException("Failed converting Textifier text to MD5.", e);
        }
        super.visitEnd();
    }

    private String toString(Printer printer)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // print writes the accumulated text of the printer into the StringWriter.
        printer.print(pw);
        String printerAsString = sw.toString();
        return printerAsString;
    }

    public ClassSignature getSignature()
    {
        return classSignature;
    }

    /**
     * BigInteger with signum 1 reads the 16-byte digest as a positive number, but its hex form
     * drops leading zeros. For example, a digest whose first byte is 0x0a prints 31 digits and
     * gets one 0 prepended to reach 32.
     */
    private String MD5(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytesOfMessage = data.getBytes("UTF-8");
        byte[] theDigest = md.digest(bytesOfMessage);
        BigInteger bigInt = new BigInteger(1,theDigest);
        String hashtext = bigInt.toString(16);
        // zero pad to the full 32 chars
        while(hashtext.length() < 32 ){
            hashtext = "0"+hashtext;
        }
        return hashtext;
    }


    private boolean shouldFilterMethod(
            int    access,
            String methodName
    ) {
        return (isSynthetic(access) && !isLambda(methodName)) || isAbstract(access);
    }

    private static boolean isLambda(String name){
        // Matches generated lambda body names such as lambda$main$0.
        return name.startsWith("lambda$");
    }

    private static boolean isSynthetic(int access){
        return  (access & Opcodes.ACC_SYNTHETIC) != 0;
    }

    private static boolean isAbstract(int access) {
        return (access & Opcodes.ACC_ABSTRACT ) != 0;
    }

}
