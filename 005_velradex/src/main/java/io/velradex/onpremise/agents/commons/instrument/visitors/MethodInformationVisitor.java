/*
 * Buffers a whole method as an ASM tree, then at its end gathers line and probe data before
 * replaying the method to the wrapped visitor. When that visitor is a MethodHashVisitor, the
 * getter/setter flag is first set on its signature and its index is passed to the collector;
 * otherwise the index is -1. Depending on the signature configuration, the collector then runs on
 * the buffered instructions, adding probes to the shared collection and merging lines into the
 * shared list.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is responsible for collecting method's lines, signature and probes.
 */
public class MethodInformationVisitor extends MethodNode {

    private final String methodName;

    private final MethodVisitor methodVisitor;

    /**
     * Supplied by the caller; this method's resolved probes are appended to it.
     */
    private final Collection<Probe> probes;

    /**
     * Supplied by the caller; a line equal to one already present merges its hashes instead of
     * being added again.
     */
    private final ArrayList<LineSignature> lines;

    private ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    public MethodInformationVisitor(int access, String name, String desc, String signature, String[] exceptions,
            MethodVisitor methodVisitor, Collection<Probe> probes, ArrayList<LineSignature> lines, ClassSignatureFactory.SignatureConfiguration signatureConfiguration) {

        super(Opcodes.ASM9, access, name, desc, signature, exceptions);
        this.methodVisitor = methodVisitor;
        this.probes = probes;
        this.lines = lines;
        this.methodName = name;
        this.signatureConfiguration = signatureConfiguration;
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // Collection runs before accept because the collector inserts labels and rewrites frames
        // in instructions, and replaying afterwards passes those changes on to methodVisitor.
        collectMethodInfo();
        accept(methodVisitor);
    }


    protected void collectMethodInfo() {
        MethodHashVisitor mhv = null;
        if (methodVisitor instanceof MethodHashVisitor) {
            mhv = (MethodHashVisitor) methodVisitor;
        }

        if (mhv != null) {
            // Set before the skip check, which reads this flag.
            mhv.getMethodSignature().setGetterOrSetter(InsnNodeClassifier.isSetterOrGetter(this.instructions, methodName));
        }

        if (shouldSkipLineAndProbesCollection(mhv)) return;

        collectLinesAndProbes();
    }

    protected void collectLinesAndProbes() {
        // count lines, probes and hashes to determine method coverage capabilities
        LinesAndProbesCollector linesAndProbesCollector = new LinesAndProbesCollector(methodName, getMethodIndex(), instructions);
        linesAndProbesCollector.collect();
        // Probes are resolved before being copied out, so the shared collection receives resolved
        // probes.
        linesAndProbesCollector.resloveProbes();

        // collect probes and lines
        probes.addAll(linesAndProbesCollector.getProbes());
        addAllLines(linesAndProbesCollector.getLines());
    }

    protected int getMethodIndex() {
        MethodHashVisitor mhv = getMethodHashVisitor();
        if(mhv != null){
            return mhv.getIndex();
        }
        // -1 stands for having no MethodHashVisitor downstream.
        return -1;
    }

    protected MethodHashVisitor getMethodHashVisitor() {
        if (methodVisitor instanceof MethodHashVisitor) {
            return (MethodHashVisitor) methodVisitor;
        }
        return null;
    }

    private void addAllLines(List<LineSignature> lines) {
        for(LineSignature currentLine : lines){
            verifyLineAppearsOnlyOnce(currentLine);
        }
    }

    private void verifyLineAppearsOnlyOnce(LineSignature currentLine) {
        // indexOf relies on LineSignature equality to find a line already in the shared list.
        int idx = this.lines.indexOf(currentLine);
        if(idx == -1){
            this.lines.add(currentLine);
        }
        else{
            LineSignature line = this.lines.get(idx);
            line.mergeHashes(currentLine);
        }
    }

    private boolean shouldSkipLineAndProbesCollection(MethodHashVisitor mhv) {
        // Line coverage off skips everything; constructors and getters/setters are skipped unless
        // their options are on, and the getter/setter test applies only when a MethodHashVisitor
        // is present.
        if(!this.signatureConfiguration.isWithLineCoverage())
            return true;

        // do not accumulate lines for constructors or getters and setters unless configured to
        if (!this.signatureConfiguration.isWithConstructors() && MethodNamingHelper.isCtorOrStaticCtor(methodName)) {
            return true;
        }

        if (!this.signatureConfiguration.isWithGettersSetters() && mhv != null && mhv.getMethodSignature().isGetterOrSetter()) {
            return true;
        }

        return false;
    }
}
