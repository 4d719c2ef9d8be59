/*
 * Buffers a whole method as a tree node and, once the method has been read completely, classifies
 * it and gathers line and probe data before passing it on to the wrapped visitor. At visitEnd the
 * getter/setter and Scala forwarder flags are written to the signature of the wrapped visitor when
 * it is a MethodHashVisitor. Then, unless the signature configuration excludes the method, lines
 * and probes are appended to the collections passed to the constructor, which the caller shares.
 * Only after that are the buffered instructions replayed to the wrapped visitor.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.MethodNode;

public class MethodInformationVisitor extends MethodNode {

    private final String methodName;
    private final MethodVisitor methodVisitor;
    private final Collection<Probe> probes;
    private final ArrayList<LineSignature> lines;
    private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    public MethodInformationVisitor(int access,
                                    String name,
                                    String desc,
                                    String signature,
                                    String[] exceptions,
                                    MethodVisitor methodVisitor,
                                    Collection<Probe> probes,
                                    ArrayList<LineSignature> lines,
                                    ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {
        super(Opcodes.ASM9, access, name, desc, signature, exceptions);
        this.methodVisitor = methodVisitor;
        this.probes = probes;
        this.lines = lines;
        this.methodName = name;
        this.signatureConfiguration = signatureConfiguration;
    }

    @Override
    public void visitEnd() {
        // super.visitEnd must finish the tree first, and collectMethodInfo runs before accept so
        // the flags are already set on the signature when the wrapped visitor receives the method.
        super.visitEnd();
        collectMethodInfo();
        accept(this.methodVisitor);
    }

    protected void collectMethodInfo() {
        MethodHashVisitor mhv = null;
        if (methodVisitor instanceof MethodHashVisitor) {
            mhv = (MethodHashVisitor) methodVisitor;
        }

        // Classification needs a MethodHashVisitor, because the fields, source language and class
        // name all come from it; without one both flags are left unchanged.
        if (mhv != null) {
            mhv.getMethodSignature().setGetterOrSetter(
                    InsnNodeClassifier.isSetterOrGetter(
                            instructions,
                            methodName,
                            mhv.getFields(),
                            mhv.getSourceLanguage()));

            mhv.getMethodSignature().setScalaForwarder(
                    ScalaInsnNodeClassifier.isScalaForwarder(
                            instructions,
                            methodName,
                            mhv.getMethodSignature().getClassName(),
                            mhv.getSourceLanguage()));
        }


        // This check must come after the getter/setter classification above, because it reads that
        // flag.
        if (shouldSkipLineAndProbesCollection(mhv)) {
            return;
        }
        collectLinesAndProbes();
    }

    protected void collectLinesAndProbes() {
        LinesAndProbesCollector linesAndProbesCollector = new LinesAndProbesCollector(methodName, getMethodIndex(), instructions);
        linesAndProbesCollector.collect();
        linesAndProbesCollector.resloveProbes();

        // Results are added to the shared collections, so entries from earlier methods are kept.
        this.probes.addAll(linesAndProbesCollector.getProbes());
        addAllLines(linesAndProbesCollector.getLines());
    }

    protected int getMethodIndex() {
        MethodHashVisitor mhv = getMethodHashVisitor();
        if (mhv != null) {
            return mhv.getIndex();
        }
        // -1 marks that the wrapped visitor is not a MethodHashVisitor and has no index to give.
        return -1;
    }

    protected MethodHashVisitor getMethodHashVisitor() {
        if (methodVisitor instanceof MethodHashVisitor) {
            return (MethodHashVisitor)methodVisitor;
        }
        return null;
    }



    private void addAllLines(Set<LineSignature> lines) {
        // Each line is appended to the shared list in the set's iteration order.
        for (LineSignature currentLine : lines) {
            verifyLineAppearsOnlyOnce(currentLine);
        }
    }

    private void verifyLineAppearsOnlyOnce(LineSignature currentLine) {
        this.lines.add(currentLine);
    }

    private boolean shouldSkipLineAndProbesCollection(MethodHashVisitor mhv) {
        // The checks run in order: with line coverage off every method is skipped, constructors
        // and static initialisers are skipped unless enabled, and getters/setters are skipped only
        // when enabled is false and the method was classified as one, which requires a
        // MethodHashVisitor.
        if (!signatureConfiguration.isWithLineCoverage()) {
            return true;
        }

        if (!signatureConfiguration.isWithConstructors() && MethodNamingHelper.isCtorOrStaticCtor(methodName)) {
            return true;
        }

        if (!signatureConfiguration.isWithGettersSetters()
                && (mhv != null)
                && mhv.getMethodSignature().isGetterOrSetter()
        ) {
            return true;
        }

        return false;
    }

}
