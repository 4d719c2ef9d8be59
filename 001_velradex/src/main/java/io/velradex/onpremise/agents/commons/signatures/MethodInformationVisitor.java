/*
 * Buffers one method's bytecode as an ASM tree, decides whether the method is a trivial getter or
 * setter, and, when line coverage applies, builds coverage data before replaying the method into
 * the wrapped visitor. At visitEnd the getter/setter flag is first pushed onto a
 * MethodHashVisitor, then shouldSkipLineAndProbesCollection chooses between a plain replay and a
 * collection pass. The inner LinesAndProbesCollector walks the instruction list twice. It inserts
 * extra labels before jumps, switches and type instructions, and records per-line instruction
 * hashes, a method-wide hash list, label-to-line and label-to-hash-position maps, and branch
 * probes. A third walk then rewrites stack map frames to point at labels inserted before type
 * instructions. The probes are resolved against those maps and appended, with the lines, to
 * caller-supplied collections, and the edited tree is what accept sends downstream.
 */
package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FieldInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FrameNode;
import io.velradex.dependencies.org.objectweb.asm.tree.IincInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.IntInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InvokeDynamicInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LdcInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LineNumberNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TypeInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.VarInsnNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every visit call is recorded into the inherited instructions list, so the whole body is
 * available when visitEnd runs; the collector both reads and edits that list in place before it is
 * replayed.
 */
public class MethodInformationVisitor extends MethodNode {
    private final String typeName;
    private final String methodName;

    private final MethodVisitor methodVisitor;
    /**
     * Caller-owned collection; visitEnd appends this method's resolved probes to it and never
     * clears it, so one collection can gather probes across many methods.
     */
    private final Collection<Probe> probes;
    /**
     * Caller-owned collection that receives the Line objects collected for this method, appended
     * the same way as probes.
     */
    private final Collection<Line> lines;
    /**
     * When false, no lines or probes are gathered and the method is only replayed.
     */
    private boolean isEnableLineCoverage;
    private boolean isReportOnConstructors;
    /**
     * When false, trivial getters and setters are detected, flagged on a MethodHashVisitor
     * downstream, and excluded from line collection.
     */
    private boolean isReportOnGettersAndSetter;

    public MethodInformationVisitor(
            int access,
            String name,
            String desc,
            String signature,
            String[] exceptions,
            String typeName,
            MethodVisitor methodVisitor,
            Collection<Probe> probes,
            Collection<Line> lines,
            boolean isEnableLineCoverage,
            boolean isReportOnConstructors,
            boolean isReportOnGettersAndSetter) {
        // ASM5 is the API level under which the tree node accepts visit calls.
        super(Opcodes.ASM5, access, name, desc, signature, exceptions);
        this.typeName = typeName;
        this.methodVisitor = methodVisitor;
        this.probes = probes;
        this.lines = lines;
        this.methodName = name;
        this.isEnableLineCoverage = isEnableLineCoverage;
        this.isReportOnConstructors = isReportOnConstructors;
        this.isReportOnGettersAndSetter = isReportOnGettersAndSetter;
    }


    @Override
    public void visitEnd() {
        super.visitEnd();
        MethodHashVisitor mhv = null;
        // Only a MethodHashVisitor can carry the getter/setter flag; with any other downstream
        // visitor mhv stays null and the getter/setter checks are bypassed.
        if(methodVisitor instanceof MethodHashVisitor) {
            mhv = (MethodHashVisitor)methodVisitor;
        }

        // The flag has to be set before the skip check, because shouldSkipLineAndProbesCollection
        // reads it back through isGetterOrSetter.
        if (!isReportOnGettersAndSetter && mhv != null) {
            boolean isSetterOrGetter = isSetterOrGetter(instructions);
            mhv.setGetterOrSetter(isSetterOrGetter);
        }
        if (shouldSkipLineAndProbesCollection(mhv)) {
            // Skipped methods are still replayed, unchanged, since only the collector inserts
            // labels and rewrites frames.
            this.accept(methodVisitor);
            return;
        }

        // collect inserts label nodes into instructions and edits frames, so it must run before
        // accept replays the list.
        LinesAndProbesCollector linesAndProbesCollector = new LinesAndProbesCollector().collect();
        List<Probe> probes = linesAndProbesCollector.getProbes();
        Map<Label,Integer> lineNumbers = linesAndProbesCollector.getLineNumbers();
        Map<Label, Integer> hashScope = linesAndProbesCollector.getHashScope();
        List<String> hashes = linesAndProbesCollector.getHashes();
        List<Line> lines = linesAndProbesCollector.getLines();

        // Each probe is handed the label-to-line map, the label-to-hash-position map and the
        // method-wide hash list from the same collect call.
        for(Probe probe:probes){
            probe.resolve(lineNumbers,hashScope,hashes);
        }
        // These locals shadow the fields; only here are this method's results added to the shared
        // collections.
        this.probes.addAll(probes);
        this.lines.addAll(lines);
        // Replays the tree, including any labels and frame edits made by collect, into the wrapped
        // visitor.
        this.accept(methodVisitor);
    }

    /**
     * Returns true when any of three opt-outs applies: line coverage is off; the method is a
     * constructor or static initializer while constructor reporting is off; or the method was
     * already flagged as a getter or setter while getter/setter reporting is off.
     */
    private boolean shouldSkipLineAndProbesCollection(MethodHashVisitor methodHashVisitor) {
        if (!isEnableLineCoverage) {
            return true;
        }

        if (!isReportOnConstructors) {
            if ("<init>".equals(methodName) || "<clinit>".equals(methodName)) {
                return true;
            }
        }

        if (!isReportOnGettersAndSetter && methodHashVisitor != null) {
            if (methodHashVisitor.isGetterOrSetter()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Labels, line numbers and frames are pseudo-instructions with no bytecode of their own, so
     * the pattern matchers step over them when counting real instructions.
     */
    private static boolean isMetaNode(AbstractInsnNode insnNode) {
        return insnNode instanceof LineNumberNode ||
                insnNode instanceof LabelNode ||
                insnNode instanceof FrameNode;
    }

    private boolean isSetterOrGetter(InsnList instructions) {
        // A method with no instructions, such as an abstract one, is never treated as a getter or
        // setter.
        if (instructions.size() <= 0) {
            return false;
        }
        // The first node may be a label or line number; isGetter and the setter matchers skip such
        // nodes themselves.
        AbstractInsnNode firstInstruction = instructions.get(0);
        // Only names starting with get or is reach the getter check, and only names starting with
        // set reach the setter check; any other name returns false without the code being
        // inspected.
        if (methodName.startsWith("get") || methodName.startsWith("is")) {
            if (isGetter(firstInstruction)) {
                return true;
            }
        } else if (methodName.startsWith("set") && isSetter(firstInstruction)) {
            return true;
        }
        return false;
    }

    private static boolean isGetter(AbstractInsnNode firstInstruction) {

        // Skips leading labels and line numbers to reach the first real instruction; a body made
        // only of such nodes returns false.
        while (firstInstruction != null && isMetaNode(firstInstruction)) {
            firstInstruction = firstInstruction.getNext();
        }
        if (firstInstruction == null) {
            return false;
        }

        // The second and third nodes are taken directly with getNext, without skipping meta nodes,
        // so a label or line number between them makes the match fail.
        AbstractInsnNode secondInstruction = firstInstruction.getNext();
        if (secondInstruction == null) {
            return false;
        }

        AbstractInsnNode lastInstruction = secondInstruction.getNext();
        if (lastInstruction == null) {
            return false;
        }

        int secondOpcode = secondInstruction.getOpcode();
        int lastOpcode = lastInstruction.getOpcode();

        // Anything after the return other than labels, line numbers or frames rules out a getter.
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        // Matches a VarInsnNode on slot 0, then GETFIELD, then one of the return opcodes IRETURN
        // through RETURN, for example ALOAD 0, GETFIELD Foo.x I, IRETURN.
        boolean isGetter = firstInstruction instanceof VarInsnNode && ((VarInsnNode) firstInstruction).var == 0 &&
                secondOpcode == Opcodes.GETFIELD &&
                lastOpcode >= Opcodes.IRETURN && lastOpcode <= Opcodes.RETURN &&
                noOtherInstructions;

        return isGetter;
    }

    /**
     * Tries the plain field-store pattern first and falls back to the Kotlin pattern, which
     * null-checks the argument before storing it.
     */
    private boolean isSetter(AbstractInsnNode firstInstruction) {
        if (isSetterInternal(firstInstruction)) {
            return true;
        }

        return isKotlinObjectSetter(firstInstruction);
    }

    /**
     * KOTLIN Setter For object - pattern
     * 	   0      this Lfoo/bar/Mm;
     * 	   1      m1 Lfoo/bar/P;
     * 	   L1
     * 	    LINENUMBER 6 L1
     * 	    ALOAD 1
     *    	LDC "new"
     *    	INVOKESTATIC kotlin/jvm/internal/Intrinsics.checkParameterIsNotNull (Ljava/lang/Object;Ljava/lang/String;)V
     *    	ALOAD 0
     *    	ALOAD 1
     *    	PUTFIELD foo/bar/Mm.m1 : Lfoo/bar/P;
     *    	L2
     *    	    LINENUMBER 5 L2
     *    	    RETURN
     *    	    L3
     */
    private boolean isKotlinObjectSetter(AbstractInsnNode firstInstruction) {
        if (firstInstruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 7;
        List<AbstractInsnNode> instructions = new ArrayList<>();
        // Gathers real instructions until the list holds eight, one more than the pattern, or the
        // code runs out; the eighth is never compared, because hasOtherCodeNodes rechecks
        // everything after the seventh.
        while (firstInstruction != null && instructions.size() <= NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            while (firstInstruction != null && isMetaNode(firstInstruction)) {
                firstInstruction = firstInstruction.getNext();
            }

            if (firstInstruction != null) {
                instructions.add(firstInstruction);
                firstInstruction = firstInstruction.getNext();
            }
        }

        // Fewer than seven real instructions cannot hold the pattern, and this check also keeps
        // the indexed gets below in range.
        if (instructions.size() < NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            return false;
        }

        AbstractInsnNode lastInstruction = instructions.get(NUMBER_OF_INSTRUCTIONS_IN_PATTERN - 1);
        int lastOpcode = lastInstruction.getOpcode();

        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        // Compares position by position: VarInsnNode on slot 1, LDC, INVOKESTATIC, VarInsnNode on
        // slot 0, VarInsnNode on slot 1, PUTFIELD, RETURN, as in the sample above. The LDC
        // constant and the called method are not compared.
        boolean isSetter = instructions.get(0) instanceof VarInsnNode && ((VarInsnNode) instructions.get(0)).var == 1 &&
                instructions.get(1).getOpcode() == Opcodes.LDC &&
                instructions.get(2).getOpcode() == Opcodes.INVOKESTATIC &&
                instructions.get(3) instanceof VarInsnNode && ((VarInsnNode) instructions.get(3)).var == 0
                && instructions.get(4) instanceof VarInsnNode && ((VarInsnNode) instructions.get(4)).var == 1 &&
                instructions.get(5).getOpcode() == Opcodes.PUTFIELD &&
                lastOpcode == Opcodes.RETURN &&
                noOtherInstructions;


        return isSetter;
    }


        /**
         * Matches a plain setter: a VarInsnNode on slot 0, a load opcode from ILOAD through ALOAD,
         * PUTFIELD and RETURN, with only meta nodes after it, for example ALOAD 0, ILOAD 1,
         * PUTFIELD Foo.x I, RETURN.
         */
        private boolean isSetterInternal(AbstractInsnNode firstInstruction) {
        if (firstInstruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 4;
        List<AbstractInsnNode> instructions = new ArrayList<>();
        // Collects up to five real instructions, one past the four-instruction pattern, and stops
        // early if the code ends.
        while (firstInstruction != null && instructions.size() <= NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            while (firstInstruction != null && isMetaNode(firstInstruction)) {
                firstInstruction = firstInstruction.getNext();
            }

            if (firstInstruction != null) {
                instructions.add(firstInstruction);
                firstInstruction = firstInstruction.getNext();
            }
        }

        // Ensures indexes 0 to 3 exist before they are read.
        if (instructions.size() < NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            return false;
        }

        AbstractInsnNode lastInstruction = instructions.get(NUMBER_OF_INSTRUCTIONS_IN_PATTERN - 1);
        int lastOpcode = lastInstruction.getOpcode();

        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        boolean isSetter = instructions.get(0) instanceof VarInsnNode && ((VarInsnNode) instructions.get(0)).var == 0 &&
                instructions.get(1).getOpcode() <= Opcodes.ALOAD && instructions.get(1).getOpcode() >= Opcodes.ILOAD &&
                instructions.get(2).getOpcode() == Opcodes.PUTFIELD &&
                lastOpcode == Opcodes.RETURN &&
                noOtherInstructions;


        return isSetter;
    }

    /**
     * Returns true as soon as any node from the given one onward is not a label, line number or
     * frame; a null start means nothing follows and gives false.
     */
    private static boolean hasOtherCodeNodes(AbstractInsnNode lastInstruction) {
        while (lastInstruction != null) {
            if (!isMetaNode(lastInstruction)) {
                return true;
            }
            lastInstruction = lastInstruction.getNext();
        }
        return false;
    }

    /**
     * Holds the results of one collect call; the getters return null until collect has run, and
     * visitEnd creates a fresh instance for each method.
     */
    private class LinesAndProbesCollector {
        private List<Line> lines;
        private Map<Label,Integer> lineNumbers;
        private Map<Label, Integer> hashScope;
        private List<String> hashes;
        private List<Probe> probes;

        public List<Line> getLines() {
            return lines;
        }

        public Map<Label, Integer> getLineNumbers() {
            return lineNumbers;
        }
        public Map<Label, Integer> getHashScope() {
            return hashScope;
        }
        public List<String> getHashes() {
            return hashes;
        }
        public List<Probe> getProbes() {
            return probes;
        }

        /**
         * Runs three passes over the shared instructions list and returns itself so the getters
         * can be read straight off the call.
         */
        public LinesAndProbesCollector collect() {
            Map<Label, Integer> explicitlyNumberedLabels = new HashMap<>();
            // Maps each jump or switch instruction to the extra label inserted directly before it,
            // which becomes the source label of its probes.
            Map<AbstractInsnNode, Label> phantomLabels = new HashMap<>();
            // Position of every label in first-pass order, inserted ones included; switch probes
            // compare these indexes to tell whether a target lies before its source.
            Map<Label,Integer> originalLabelOrder = new HashMap<>();
            lines = new ArrayList<>();
            // Placeholder line for code before the first line number node; it is never added to
            // lines, so hashes recorded before any LineNumberNode stay on it only.
            Line currentLine = new Line(-1,methodName);
            for(int i=0;i<instructions.size();i++){
                AbstractInsnNode instruction = instructions.get(i);

                // First pass: each hashed instruction appends its string to the current Line's
                // hash list, so a Line collects the instructions that follow its line number node.
                switch (instruction.getType()){
                    case AbstractInsnNode.INSN:
                        createHashForInstruction(instruction, currentLine.hash);
                        break;
                    case AbstractInsnNode.INT_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.VAR_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.TYPE_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.FIELD_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.METHOD_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.JUMP_INSN:{
                        createHashForInstruction(instruction,currentLine.hash);
                        // A new label goes right before the jump or switch and takes the next
                        // order index, so it ranks after every label that precedes it.
                        Label gen = new Label();
                        originalLabelOrder.put(gen,originalLabelOrder.size());
                        instructions.insertBefore(instruction, new LabelNode(gen));
                        phantomLabels.put(instruction,gen);
                        // After the insert the jump sits at i + 1; this increment plus the loop's
                        // own resumes at the node after the jump, so the instruction is not
                        // handled twice.
                        i++;
                        break;
                    }
                    // Existing labels take the next order index in list order, which is what makes
                    // later index comparisons mean earlier or later in the code.
                    case AbstractInsnNode.LABEL:{
                        originalLabelOrder.put(((LabelNode)instruction).getLabel(),originalLabelOrder.size());
                        break;
                    }
                    case AbstractInsnNode.LDC_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.IINC_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    case AbstractInsnNode.TABLESWITCH_INSN: {
                        createHashForInstruction(instruction,currentLine.hash);
                        Label gen = new Label();
                        originalLabelOrder.put(gen,originalLabelOrder.size());
                        instructions.insertBefore(instruction, new LabelNode(gen));
                        phantomLabels.put(instruction,gen);
                        i++;
                        break;
                    }
                    case AbstractInsnNode.LOOKUPSWITCH_INSN: {
                        createHashForInstruction(instruction,currentLine.hash);
                        Label gen = new Label();
                        originalLabelOrder.put(gen,originalLabelOrder.size());
                        instructions.insertBefore(instruction, new LabelNode(gen));
                        phantomLabels.put(instruction,gen);
                        i++;
                        break;
                    }
                    case AbstractInsnNode.MULTIANEWARRAY_INSN:
                        createHashForInstruction(instruction,currentLine.hash);
                        break;
                    // Records the line number for the label that starts it and switches hashing to
                    // a new Line; an equal Line already in lines is not added a second time.
                    case AbstractInsnNode.LINE:
                        LineNumberNode lineNumberNode = (LineNumberNode)instruction;
                        explicitlyNumberedLabels.put(lineNumberNode.start.getLabel(),lineNumberNode.line);
                        currentLine = new Line(lineNumberNode.line,methodName);
                        if(!lines.contains(currentLine)){
                            lines.add(currentLine);
                        }
                        break;
                }
            }
            // lastExplicitValue is the line of the latest numbered label, -1 until one is seen.
            // labelOrder holds every label passed so far, so a jump to a label already in it
            // points backward.
            int lastExplicitValue=-1;
            Set<Label> labelOrder = new HashSet<>();
            lineNumbers = new HashMap<>();

            // calculate which lines and probes the instruction come after
            hashScope = new HashMap<>();
            hashes = new ArrayList<>();
            // Maps each label passed so far to the label inserted before the next type instruction
            // after it; the frame pass uses this map to redirect frame entries.
            Map<Label,LabelNode> uninitializedVariableTracker = new HashMap<>();
            probes = new ArrayList<>();
            // Second pass over the same list, which now also holds the first pass's inserted
            // labels; type instructions add further labels during this walk.
            for(int i=0;i<instructions.size();i++){
                AbstractInsnNode instruction = instructions.get(i);
                switch (instruction.getType()){
                    case AbstractInsnNode.INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.INT_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.VAR_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    // Every type instruction, whether NEW, ANEWARRAY, CHECKCAST or INSTANCEOF,
                    // gets a fresh label before it, and each label seen so far with no entry yet
                    // is mapped to that label.
                    case AbstractInsnNode.TYPE_INSN:
                        createHashForInstruction(instruction, hashes);
                        //new statements and constructor calls produce uninitialized this and frames containing those variables
                        //must be adjusted
                        LabelNode prior = new LabelNode(new Label());
                        instructions.insertBefore(instruction,prior);
                        for(Label label:labelOrder){
                            if(!uninitializedVariableTracker.containsKey(label)){
                                uninitializedVariableTracker.put(label,prior);
                            }
                        }
                        // Steps past the type instruction, which moved to i + 1 when the label was
                        // inserted.
                        i++;
                        break;
                    case AbstractInsnNode.FIELD_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.METHOD_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.JUMP_INSN:
                        JumpInsnNode jump = (JumpInsnNode)instruction;
                        // The probe is marked backward when the target label was already passed in
                        // this walk; its source is the label inserted before this jump in the
                        // first pass.
                        probes.add(new Probe(labelOrder.contains(jump.label.getLabel()),phantomLabels.get(instruction),jump.label.getLabel()));
                        break;
                    case AbstractInsnNode.LABEL:
                        LabelNode labelNodeSrc = (LabelNode)instruction;
                        // at the label, add the label to the set of visited labels.
                        Set<Label> nextLabels = new HashSet<>(Collections.singleton(labelNodeSrc.getLabel()));
                        // Only a label that starts a line number absorbs the meta nodes right
                        // after it; an unnumbered label keeps lastExplicitValue from the previous
                        // numbered label.
                        Integer value = explicitlyNumberedLabels.get(labelNodeSrc.getLabel());
                        if(value!=null){
                            lastExplicitValue = value;
                            // Consumes the following run of labels, line numbers and frames, so
                            // labels at the same position, such as an inserted one, share a line
                            // and hash position; a numbered label among them updates the line.
                            while(isMetaNode(instruction.getNext())){
                                instruction = instruction.getNext();
                                if(instruction instanceof LabelNode){
                                    // this is a "phantom" label. we want to add it to lineNumbers
                                    labelNodeSrc = (LabelNode)instruction;
                                    value = explicitlyNumberedLabels.get(labelNodeSrc.getLabel());
                                    if(value!=null){
                                        lastExplicitValue = value;
                                    }
                                    nextLabels.add(labelNodeSrc.getLabel());
                                }
                                // Keeps the outer index in step with the nodes consumed here.
                                i++;
                            }
                        }
                        for(Label label:nextLabels){
                            lineNumbers.put(label,lastExplicitValue);
                            hashScope.put(label,hashes.size());
                            labelOrder.add(label);
                        }
                        break;
                    case AbstractInsnNode.LDC_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.IINC_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                    case AbstractInsnNode.TABLESWITCH_INSN: {
                        TableSwitchInsnNode jin = (TableSwitchInsnNode)instruction;
                        Label prevLabel = phantomLabels.get(instruction);
                        // Probes are chained from the inserted label to the first case, each case
                        // to the next, and the last case to the default, marked backward when the
                        // source's first-pass index exceeds the target's. With indexes P=3, cases
                        // 5 then 2, and default 7: 3→5 forward, 5→2 backward, 2→7 forward.
                        for(Object labObj: jin.labels) {
                            Label label = ((LabelNode)labObj).getLabel();
                            probes.add(new Probe(originalLabelOrder.get(prevLabel) > originalLabelOrder.get(label), prevLabel,label));
                            prevLabel = label;
                        }
                        Label label = jin.dflt.getLabel();
                        probes.add(new Probe(originalLabelOrder.get(prevLabel) > originalLabelOrder.get(label), prevLabel, label));
                        break;
                    }
                    // Same chaining as the table switch, over the lookup switch's labels in table
                    // order; a repeated label yields a probe from a label to itself, marked
                    // forward because equal indexes are not greater.
                    case AbstractInsnNode.LOOKUPSWITCH_INSN: {
                        LookupSwitchInsnNode jin = (LookupSwitchInsnNode)instruction;
                        Label prevLabel = phantomLabels.get(instruction);
                        for(Object labObj: jin.labels) {
                            Label label = ((LabelNode)labObj).getLabel();
                            probes.add(new Probe(originalLabelOrder.get(prevLabel) > originalLabelOrder.get(label), prevLabel, label));
                            prevLabel = label;
                        }
                        Label label = jin.dflt.getLabel();
                        probes.add(new Probe(originalLabelOrder.get(prevLabel) > originalLabelOrder.get(label), prevLabel, label));
                        break;
                    }
                    case AbstractInsnNode.MULTIANEWARRAY_INSN:
                        createHashForInstruction(instruction,hashes);
                        break;
                }
            }
            // Third pass: ASM represents an uninitialized frame value as the LabelNode of its
            // creating instruction. Each such entry with a mapping in uninitializedVariableTracker
            // is replaced by the mapped label. Unmapped and non-label entries stay as they are.
            for(int i=0;i<instructions.size();i++){
                AbstractInsnNode instruction = instructions.get(i);
                if(instruction.getType() == AbstractInsnNode.FRAME){
                    FrameNode frame = (FrameNode)instruction;
                    if(frame.local!=null){
                        for(int j=0;j<frame.local.size();j++){
                            Object obj = frame.local.get(j);
                            if(obj instanceof LabelNode){
                                LabelNode labelNode = uninitializedVariableTracker.get(((LabelNode) obj).getLabel());
                                if(labelNode!=null){
                                    frame.local.set(j,labelNode);
                                }
                            }
                        }
                    }
                    if(frame.stack!=null){
                        for(int j=0;j<frame.stack.size();j++){
                            Object obj = frame.stack.get(j);
                            if(obj instanceof LabelNode){
                                LabelNode labelNode = uninitializedVariableTracker.get(((LabelNode) obj).getLabel());
                                if(labelNode!=null){
                                    frame.stack.set(j,labelNode);
                                }
                            }
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Builds the opcode followed by operands, comma-joined, for example ILOAD 1 gives 21,1.
         * Jumps, switches, labels, line numbers and frames match no case and add nothing, so the
         * first pass's calls for jumps and switches leave the list unchanged.
         */
        private void createHashForInstruction(AbstractInsnNode instruction, List<String> hashes) {
            switch(instruction.getType()){
                case AbstractInsnNode.INSN:
                    InsnNode insnNode = (InsnNode)instruction;
                    hashes.add(String.valueOf(insnNode.getOpcode()));
                    break;
                case AbstractInsnNode.INT_INSN:
                    IntInsnNode intInsnNode = (IntInsnNode)instruction;
                    hashes.add(intInsnNode.getOpcode()+","+intInsnNode.operand);
                    break;
                case AbstractInsnNode.VAR_INSN:
                    VarInsnNode varInsnNode = (VarInsnNode)instruction;
                    hashes.add(varInsnNode.getOpcode()+","+varInsnNode.var);
                    break;
                case AbstractInsnNode.TYPE_INSN:
                    TypeInsnNode typeInsnNode = (TypeInsnNode)instruction;
                    hashes.add(typeInsnNode.getOpcode()+","+typeInsnNode.desc);
                    break;
                case AbstractInsnNode.FIELD_INSN:
                    FieldInsnNode fieldInsnNode = (FieldInsnNode)instruction;
                    hashes.add(fieldInsnNode.getOpcode()+","+fieldInsnNode.owner+fieldInsnNode.name+fieldInsnNode.desc);
                    break;
                case AbstractInsnNode.METHOD_INSN:
                    MethodInsnNode methodInsnNode = (MethodInsnNode)instruction;
                    hashes.add(methodInsnNode.getOpcode()+","+methodInsnNode.owner+methodInsnNode.name+methodInsnNode.desc);
                    break;
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                    InvokeDynamicInsnNode methodDynamicInsnNode = (InvokeDynamicInsnNode)instruction;
                    // Includes the call-site name and type plus the bootstrap handle's name, tag,
                    // descriptor and owner; bootstrap arguments are not part of the string.
                    hashes.add(methodDynamicInsnNode.getOpcode()+","+methodDynamicInsnNode.name+","+methodDynamicInsnNode.desc+","
                    +methodDynamicInsnNode.bsm.getName()+","+methodDynamicInsnNode.bsm.getTag()+","+methodDynamicInsnNode.bsm.getDesc()+","+methodDynamicInsnNode.bsm.getOwner());
                    break;
                case AbstractInsnNode.LDC_INSN:
                    LdcInsnNode ldcInsnNode = (LdcInsnNode)instruction;
                    // The constant contributes its toString form.
                    hashes.add(ldcInsnNode.getOpcode()+","+ldcInsnNode.cst);
                    break;
                case AbstractInsnNode.IINC_INSN:
                    IincInsnNode incInsnNode = (IincInsnNode)instruction;
                    hashes.add(incInsnNode.getOpcode()+","+incInsnNode.var+","+incInsnNode.incr);
                    break;
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    MultiANewArrayInsnNode arrayInsnNode = (MultiANewArrayInsnNode)instruction;
                    hashes.add(arrayInsnNode.getOpcode()+","+arrayInsnNode.desc+arrayInsnNode.dims);
                    break;
            }
        }
    }
}
