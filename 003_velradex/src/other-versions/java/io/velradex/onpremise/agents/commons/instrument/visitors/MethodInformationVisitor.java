/*
 * Buffers a whole method as an ASM tree node, then classifies it, collects its lines and probes,
 * and finally replays it into the next visitor once the method has been fully read. Classification
 * flags and the line count are written onto the method signature of the next visitor, and only
 * when that visitor is a MethodHashVisitor. Probes and lines go into collections supplied by the
 * caller. Because replay happens after collection, the downstream visitor already sees the updated
 * signature.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.configuration.LineLevelCoverageVersion;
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
    /**
     * Supplied by the caller; this class only appends to it, so it keeps entries from every method
     * visited with the same collection.
     */
    private final Collection<Probe> probes;
    private final ArrayList<LineSignature> lines;
    private final ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    public MethodInformationVisitor(int access, String name, String desc, String signature, String[] exceptions, MethodVisitor methodVisitor,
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
        // The superclass call runs first so that the instruction list is complete before it is
        // analysed and replayed.
        super.visitEnd();
        collectMethodInfo();
        // pass method information to other visitors.
        accept(methodVisitor);
    }

    protected void collectMethodInfo() {

        MethodHashVisitor mhv = null;

        if (methodVisitor instanceof MethodHashVisitor) {
            mhv = (MethodHashVisitor)methodVisitor;
        }

        if (mhv != null) {
            // Both flags must be set before shouldSkipLineAndProbesCollection, which reads
            // isGetterOrSetter from the same signature.
            mhv.getMethodSignature().setGetterOrSetter(InsnNodeClassifier.isSetterOrGetter(instructions, methodName, mhv.getFields(), mhv.getSourceLanguage()));

            mhv.getMethodSignature().setScalaForwarder(ScalaInsnNodeClassifier.isScalaForwarder(instructions, methodName, mhv.getMethodSignature().getClassName(), mhv.getSourceLanguage()));
        }

        if(shouldSkipLineAndProbesCollection(mhv)) {
            return;
        }

        collectLinesAndProbes();
    }

    protected void collectLinesAndProbes() {
        // The collector receives the method index, or -1 when the next visitor is not a
        // MethodHashVisitor. It is run with collect and then resolveProbes before its probes are
        // read.
        LinesAndProbesCollector linesAndProbesCollector = new LinesAndProbesCollector(signatureConfiguration, methodName, getMethodIndex(), instructions);
        linesAndProbesCollector.collect();
        linesAndProbesCollector.resolveProbes();
        probes.addAll(linesAndProbesCollector.getProbes());
        // Probes are always added, but lines are copied into the shared list only when line
        // coverage is on and the version is V1.
        if (signatureConfiguration.isWithLineCoverage() && (signatureConfiguration.getLineLevelCoverageVersion() == LineLevelCoverageVersion.V1))
            addAllLines(linesAndProbesCollector.getLines());

        MethodHashVisitor mhv = getMethodHashVisitor();
        if (mhv != null && mhv.getMethodSignature() != null) {
            mhv.getMethodSignature()
                    .setLinesCount(linesAndProbesCollector.methodLinesCount());
        }
    }

    protected int getMethodIndex() {
        MethodHashVisitor mhv = getMethodHashVisitor();
        if (mhv != null) {
            return mhv.getIndex();
        }
        return -1;
    }

    protected MethodHashVisitor getMethodHashVisitor() {
        if (methodVisitor instanceof MethodHashVisitor) {
            return (MethodHashVisitor)methodVisitor;
        }
        return null;
    }

    /**
     * Each line in the set is appended to the shared list in the set's iteration order.
     */
    private void addAllLines(Set<LineSignature> lines)
    {
        for(LineSignature currentLine: lines)
        {
            verifyLineAppearsOnlyOnce(currentLine);
        }
    }

    private void verifyLineAppearsOnlyOnce(LineSignature currentLine)
    {
        lines.add(currentLine);
    }

    private boolean shouldSkipLineAndProbesCollection(MethodHashVisitor mhv) {

        // Constructors and static initializers are skipped unless the configuration includes them.
        // The getter/setter rule can only apply when a MethodHashVisitor supplied the flag.
        if (!this.signatureConfiguration.isWithConstructors() &&
                MethodNamingHelper.isCtorOrStaticCtor(methodName)) {
            return true;
        }

        if (!this.signatureConfiguration.isWithGettersSetters() &&
                (mhv != null && mhv.getMethodSignature().isGetterOrSetter())) {
            return true;
        }

        return false;
    }
}
