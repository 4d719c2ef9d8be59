/*
 * Walks an ASM method instruction list in two passes to gather per-source-line instruction hashes,
 * label-to-line mappings and branch probes, inserting labels into the list as it goes. The first
 * pass hashes instructions into the LineSignature of the current source line, gives every label an
 * ordinal, and puts a fresh label before each jump and switch. The second pass builds the
 * method-wide hash list, maps each label to its line and to a hash count, records probes for jumps
 * and switch cases, and puts a label before each type instruction. A final pass rewrites frame
 * entries that named labels displaced by those new labels, after which resloveProbes hands the
 * maps to each probe.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.Label;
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
import io.velradex.dependencies.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TypeInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.VarInsnNode;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * This class is responsible for collecting method's lines and probes.
 */
@Data
public class LinesAndProbesCollector {

    protected String methodName;
    protected int methodIndex;
    protected InsnList methodInstructions;
    /**
     * Label to the source line in effect at it, filled in the second pass; labels reached before
     * any line number get -1.
     */
    protected Map<Label, Integer> lineNumbers = new HashMap<>();
    /**
     * Label to the size of hashes when the second pass reached it, i.e. how many hashed
     * instructions precede it.
     */
    protected Map<Label, Integer> hashScope = new HashMap<>();
    /**
     * Distinct LineSignatures in the order their line numbers first appear; the -1 signature used
     * before the first line number is never added.
     */
    protected List<LineSignature> lines = new ArrayList<>();
    protected List<Probe> probes = new ArrayList<>();
    /**
     * Hash strings of the method's hashed instructions, in instruction order.
     */
    protected List<String> hashes = new ArrayList<>();
    /**
     * Labels the second pass has already passed; a jump whose target is in here targets an earlier
     * label.
     */
    protected Set<Label> visited = new HashSet<>();
    /**
     * Original label to the label node inserted before the first type instruction that follows it;
     * read by repairFrames.
     */
    protected Map<Label, LabelNode> uninitialized = new HashMap<>();
    /**
     * Label that starts a LineNumberNode to that line number, from the first pass.
     */
    protected Map<Label, Integer> explicitLineNumbers = new HashMap<>();
    /**
     * Each jump or switch instruction to the label the first pass inserted right before it.
     */
    protected Map<AbstractInsnNode, Label> startLabels = new HashMap<>();
    /**
     * Each label to its ordinal in the first pass, counting original labels and inserted branch
     * labels, so comparing two ordinals tells which label comes first.
     */
    Map<Label, Integer> labelToOriginalPosition = new HashMap<>();

    /**
     * Keeps a reference to the list itself, so collect() inserts labels and repairs frames in the
     * caller's instructions.
     */
    public LinesAndProbesCollector(String methodName, int methodIndex, InsnList methodInstructions) {
        this.methodName = methodName;
        this.methodIndex = methodIndex;
        this.methodInstructions = methodInstructions;
    }

    /**
     * The passes must run in this order: the second reads startLabels, explicitLineNumbers and
     * labelToOriginalPosition from the first, and repairFrames reads the uninitialized map the
     * second builds.
     */
    public void collect() {
        collectLinesHashes();
        classifyProbesAndCollectInsnHashes();
        repairFrames();
    }

    /**
     * Call only after collect(), since each probe is resolved against the lineNumbers, hashScope
     * and hashes it fills.
     */
    public void resloveProbes() {
        for (Probe probe : probes) {
            probe.resolve(lineNumbers, hashScope, hashes);
        }
    }

    /**
     * Hashes met before the first LineNumberNode go to a signature for line -1 that is never put
     * in lines.
     */
    private void collectLinesHashes() {
        LineSignature currentLine = new LineSignature(-1, methodName, methodIndex);

        for (int i = 0; i < methodInstructions.size(); ++i) {
            AbstractInsnNode instruction = methodInstructions.get(i);
            switch (instruction.getType()) {

                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.LDC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    // add the opcode
                    addInstructionHash(instruction, currentLine.getHash());
                    break;

                case AbstractInsnNode.JUMP_INSN:
                case AbstractInsnNode.TABLESWITCH_INSN:
                case AbstractInsnNode.LOOKUPSWITCH_INSN:

                    // add the opcode
                    addInstructionHash(instruction, currentLine.getHash());

                    // insert a new label right before the branching instruction
                    Label label = new Label();
                    // The inserted label takes the next ordinal, so it sorts after every label
                    // seen so far; e.g. with ordinals 0 to 4 used, it gets 5.
                    labelToOriginalPosition.put(label, labelToOriginalPosition.size());

                    // Inserting before index i shifts the branch to i+1; the ++i below lands on it
                    // so the loop steps past it instead of handling it twice.
                    methodInstructions.insertBefore(instruction, new LabelNode(label));

                    // remember the label as the start of the probes of this instruction
                    startLabels.put(instruction, label);

                    // skip over the inserted label
                    ++i;
                    break;

                case AbstractInsnNode.LABEL:
                    // Only labels get ordinals, so these positions order labels among themselves,
                    // not instruction indices.
                    labelToOriginalPosition.put(((LabelNode)instruction).getLabel(), labelToOriginalPosition.size());
                    break;

                case AbstractInsnNode.LINE:
                    LineNumberNode lineNumberNode = (LineNumberNode) instruction;
                    // Keyed by the label the line starts at, so the second pass can read the line
                    // when it reaches that label.
                    explicitLineNumbers.put(lineNumberNode.start.getLabel(), lineNumberNode.line);
                    currentLine = new LineSignature(lineNumberNode.line, methodName, methodIndex);

                    // Signatures that LineSignature treats as equal are listed only once.
                    if (!lines.contains(currentLine)) {
                        lines.add(currentLine);
                    }
                    break;

                default:
                    // Don't handle other instruction types at this stage.
                    break;
            }
        }
    }

    /**
     * lastLine carries the most recent explicit line number on to labels that have none of their
     * own.
     */
    protected void classifyProbesAndCollectInsnHashes() {
        int lastLine = -1;

        for (int i = 0; i < methodInstructions.size(); ++i) {

            AbstractInsnNode instruction = methodInstructions.get(i);

            switch (instruction.getType()) {

                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.LDC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    addInstructionHash(instruction, hashes);
                    break;

                case AbstractInsnNode.TYPE_INSN:
                    addInstructionHash(instruction, hashes);
                    // A fresh label right before the type instruction; every label passed so far
                    // with no replacement yet maps to it. E.g. labels L1, L2, then NEW map both to
                    // P1; a later L3 then CHECKCAST maps only L3 to P2.
                    LabelNode prior = new LabelNode(new Label());
                    // This label is skipped by the ++i below, so it never enters visited,
                    // lineNumbers or hashScope.
                    methodInstructions.insertBefore(instruction, prior);

                    // apply uninitialized labels to the new label node
                    for (Label previous : visited) {
                        if (!uninitialized.containsKey(previous)) {
                            uninitialized.put(previous, prior);
                        }
                    }
                    // skip over the inserted label
                    ++i;
                    break;

                case AbstractInsnNode.JUMP_INSN:
                    JumpInsnNode jumpNode = (JumpInsnNode) instruction;
                    // The first argument is true when the target label was already passed, i.e.
                    // the jump goes to an earlier point; the start label comes from the first
                    // pass.
                    probes.add(new Probe(visited.contains(jumpNode.label.getLabel()),
                        startLabels.get(instruction), jumpNode.label.getLabel()));
                    break;

                case AbstractInsnNode.LABEL:

                    LabelNode labelNode = (LabelNode) instruction;
                    // A set, because a run of adjacent labels all share one line and one hash
                    // count.
                    Set<Label> labels = new HashSet<>(Collections.singleton(labelNode.getLabel()));

                    Integer value = explicitLineNumbers.get(labelNode.getLabel());
                    // Only a label that begins an explicit line triggers the scan of following
                    // nodes; other labels just take lastLine.
                    if (value != null) {
                        lastLine = value;

                        // capture multiple labels being added to the same line
                        while ((InsnNodeClassifier.isMetaNode(instruction.getNext()))) {
                            instruction = instruction.getNext();

                            if (instruction instanceof LabelNode) {
                                LabelNode nestedLabelNode = (LabelNode) instruction;

                                value = explicitLineNumbers.get(nestedLabelNode.getLabel());
                                if (value != null) {
                                    lastLine = value;
                                }

                                labels.add(nestedLabelNode.getLabel());
                            }
                            // skip over the node consumed here
                            ++i;
                        }
                    }

                    for (Label label : labels) {
                        lineNumbers.put(label, lastLine);
                        hashScope.put(label, hashes.size());
                        visited.add(label);
                    }

                    break;

                case AbstractInsnNode.TABLESWITCH_INSN: {

                    TableSwitchInsnNode tableSwitchNode = (TableSwitchInsnNode) instruction;
                    // Probes form a chain: from the label before the switch to the first case
                    // target, then from each target to the next, and last to the default.
                    Label previous = startLabels.get(instruction);
                    for (Object node : tableSwitchNode.labels) {
                        Label target = ((LabelNode)node).getLabel();
                        // The flag compares first-pass ordinals, e.g. previous at 5 and target at
                        // 3 gives true, meaning the target comes earlier.
                        probes.add(new Probe(labelToOriginalPosition.get(previous) > labelToOriginalPosition.get(target), previous, target));
                        previous = target;
                    }
                    Label target = tableSwitchNode.dflt.getLabel();
                    probes.add(new Probe(labelToOriginalPosition.get(previous) > labelToOriginalPosition.get(target), previous, target));

                    break;
                }
                case AbstractInsnNode.LOOKUPSWITCH_INSN: {

                    LookupSwitchInsnNode lookupSwitchNode = (LookupSwitchInsnNode) instruction;
                    // Same chaining as the table switch, over the lookup switch's case labels in
                    // their stored order.
                    Label previous = startLabels.get(instruction);
                    for (Object node : lookupSwitchNode.labels) {
                        Label target = ((LabelNode)node).getLabel();
                        probes.add(new Probe(labelToOriginalPosition.get(previous) > labelToOriginalPosition.get(target), previous, target));
                        previous = target;
                    }
                    Label target = lookupSwitchNode.dflt.getLabel();
                    probes.add(new Probe(labelToOriginalPosition.get(previous) > labelToOriginalPosition.get(target), previous, target));

                    break;
                }

                default:
                    // Don't handle other instruction types at this stage.
                    break;
            }

        }
    }

    /**
     * ASM frames name an uninitialized object by the label before its creating instruction; since
     * the second pass put a new label between them, frame entries naming an older label are
     * switched to the inserted one.
     */
    protected void repairFrames() {
        // adjust frames to cover for any new labels used to replace the uninitialized labels after new object
        for (int i = 0; i < methodInstructions.size(); ++i) {
            AbstractInsnNode instruction = methodInstructions.get(i);
            if (instruction.getType() == AbstractInsnNode.FRAME) {
                FrameNode frameNode = (FrameNode) instruction;
                // Either list may be null, so each is checked before it is walked.
                if (frameNode.local != null) {
                    for (int j = 0; j < frameNode.local.size(); ++j) {
                        Object frame = frameNode.local.get(j);
                        if (frame instanceof LabelNode) {
                            // Only labels with an entry in uninitialized are replaced; other frame
                            // entries stay as they are.
                            LabelNode label = uninitialized.get(((LabelNode)frame).getLabel());
                            if (label != null) {
                                frameNode.local.set(j, label);
                            }
                        }
                    }
                }
                if (frameNode.stack != null) {
                    for (int j = 0; j < frameNode.stack.size(); ++j) {
                        Object frame = frameNode.stack.get(j);
                        if (frame instanceof LabelNode) {
                            LabelNode label = uninitialized.get(((LabelNode)frame).getLabel());
                            if (label != null) {
                                frameNode.stack.set(j, label);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one string per instruction: the opcode then its operands, mostly comma separated, so
     * identical instructions give identical strings.
     */
    protected void addInstructionHash(AbstractInsnNode instruction, List<String> currentHash) {
        switch (instruction.getType()) {

            case AbstractInsnNode.INSN: {
                InsnNode node = (InsnNode) instruction;
                currentHash.add(String.valueOf(node.getOpcode()));
                break;
            }

            case AbstractInsnNode.INT_INSN: {
                IntInsnNode intNode = (IntInsnNode) instruction;
                // E.g. BIPUSH 5 gives "16,5".
                currentHash.add(intNode.getOpcode() + "," + intNode.operand);
                break;
            }

            case AbstractInsnNode.VAR_INSN: {
                VarInsnNode varNode = (VarInsnNode) instruction;
                // E.g. ILOAD of slot 1 gives "21,1".
                currentHash.add(varNode.getOpcode() + "," + varNode.var);
                break;
            }

            case AbstractInsnNode.TYPE_INSN: {
                TypeInsnNode typeNode = (TypeInsnNode) instruction;
                currentHash.add(typeNode.getOpcode() + "," + typeNode.desc);
                break;
            }

            case AbstractInsnNode.FIELD_INSN: {
                FieldInsnNode fieldNode = (FieldInsnNode) instruction;
                // Owner, name and descriptor are joined without separators.
                currentHash.add(fieldNode.getOpcode() + "," + fieldNode.owner + fieldNode.name + fieldNode.desc);
                break;
            }

            case AbstractInsnNode.METHOD_INSN: {
                MethodInsnNode methodNode = (MethodInsnNode) instruction;
                currentHash.add(methodNode.getOpcode() + "," + methodNode.owner + methodNode.name + methodNode.desc);
                break;
            }

            case AbstractInsnNode.INVOKE_DYNAMIC_INSN: {
                InvokeDynamicInsnNode invokeDynamicNode = (InvokeDynamicInsnNode) instruction;
                // Includes the bootstrap handle's name, tag, descriptor and owner, but not the
                // bootstrap arguments.
                currentHash.add(invokeDynamicNode.getOpcode() + ","
                    + invokeDynamicNode.name + "," + invokeDynamicNode.desc + ","
                    + invokeDynamicNode.bsm.getName() + ","
                    + invokeDynamicNode.bsm.getTag()  + ","
                    + invokeDynamicNode.bsm.getDesc() + ","
                    + invokeDynamicNode.bsm.getOwner());
                break;
            }

            case AbstractInsnNode.LDC_INSN: {
                LdcInsnNode ldcNode = (LdcInsnNode) instruction;
                // The constant is rendered with its toString.
                currentHash.add(ldcNode.getOpcode() + "," + ldcNode.cst);
                break;
            }

            case AbstractInsnNode.IINC_INSN: {
                IincInsnNode iincNode = (IincInsnNode) instruction;
                // E.g. IINC of slot 2 by 1 gives "132,2,1".
                currentHash.add(iincNode.getOpcode() + "," + iincNode.var + "," + iincNode.incr);
                break;
            }

            case AbstractInsnNode.MULTIANEWARRAY_INSN: {
                MultiANewArrayInsnNode multiANewArrayNode = (MultiANewArrayInsnNode) instruction;
                // Descriptor and dimension count are joined without a separator, e.g. "197,[[I2".
                currentHash.add(multiANewArrayNode.getOpcode() + "," + multiANewArrayNode.desc + multiANewArrayNode.dims);
                break;
            }

            // Jump and switch instructions also land here, so the first pass's calls for them add
            // no string.
            default:
                // other instruction types add no hash
                break;
         }
    }

}
