/*
 * Walks one method's ASM instruction list and gathers per-line data for coverage instrumentation.
 * collect() chooses passes from the signature configuration. One pass builds LineSignature
 * entries, each with a list of string fingerprints of the instructions under that source line.
 * Another records only the distinct line numbers. A frame pass then follows. The hashing pass also
 * numbers every label in the order it is met and inserts a fresh label before each jump or switch,
 * remembering it in startLabels. All results live in fields that later callers read, and
 * resolveProbes hands the collected maps and hashes to each probe.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.configuration.LineLevelCoverageVersion;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.objectweb.asm.Label;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.Logger;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields, including the
 * mutable collections, so callers receive the live sets and maps.
 */
@Data
public class LinesAndProbesCollector {


    /**
     * Separates the opcode from its operands in each instruction fingerprint built by
     * addInstructionHash.
     */
    private static final String COMMA_SEPARATOR = ",";
    private static final Logger LOG = LogFactory.getLogger(LinesAndProbesCollector.class);

    /**
     * Copied into every LineSignature created here and into the warning logged when the walk stops
     * early.
     */
    protected String methodName;
    /**
     * Index of the method within its class; it goes into each LineSignature and log message
     * alongside the name.
     */
    protected int methodIndex;
    /**
     * Filled only by collectLinesHashesForBuildMapV2; being a set, a line that appears in several
     * LINE nodes is counted once.
     */
    protected Set<Integer> lineNumberSet = new HashSet<>();

    /**
     * The same list object the caller passed in; the hashing passes insert LabelNodes into it, so
     * the caller sees the changed method body.
     */
    protected InsnList methodInstructions;

    /**
     * A map that provides an integer line number for every label.
     */
    protected Map<Label, Integer> lineNumbers = new HashMap<>();

    /**
     * A map that provides an integer hash number for every label.
     */
    protected Map<Label, Integer> hashScope = new HashMap<>();

    /**
     * A set of lines and methods;
     */
    protected Set<LineSignature> lines = new HashSet<>();

    /**
     * A list of probes to be inserted into the class.
     */
    protected List<Probe> probes = new ArrayList<>();

    /**
     * A list of instructions hashes for the added lines.
     */
    protected List<String> hashes = new ArrayList<>();

    /**
     * Set of labels that were already visited.
     */
    protected Set<Label> visited = new HashSet<>();

    /**
     * A map that holds the label nodes to substitute for label references found in frames.
     */
    protected Map<Label, LabelNode> uninitialized = new HashMap<>();

    /**
     * A map that holds explicit line numbers added in the code;
     */
    protected Map<Label, Integer> explicitLineNumbers = new HashMap<>();

    /**
     * A map that holds the start label inserted before each jump or switch instruction.
     */
    protected Map<AbstractInsnNode, Label> startLabels = new HashMap<>();

    /**
     * Decides in collect() which collection passes run.
     */
    protected final ClassSignatureFactory.SignatureConfiguration signatureConfiguration;

    /**
     * Gives each label a running position in the order it is recorded, counting both existing
     * labels and inserted start labels; for example a label, then a jump, then a label yield
     * positions 0, 1 and 2.
     */
    Map<Label, Integer> labelToOriginalPosition = new HashMap<>();

    /**
     * Only stores references; nothing is collected until collect() is called.
     */
    public LinesAndProbesCollector(ClassSignatureFactory.SignatureConfiguration signatureConfiguration, String methodName, int methodIndex, InsnList methodInstructions) {
        this.signatureConfiguration = signatureConfiguration;
        this.methodName = methodName;
        this.methodIndex = methodIndex;
        this.methodInstructions = methodInstructions;
    }

    /**
     * Runs the hashing pass and the line-count pass independently, so both, either or neither may
     * run; repairFrames always runs last.
     */
    public void collect() {
        // Hashes are gathered only when line coverage is on and the V1 format is selected.
        if (signatureConfiguration.isWithLineCoverage() && signatureConfiguration.getLineLevelCoverageVersion() == LineLevelCoverageVersion.V1) {
            collectLinesHashes();
        }
        // When signature type is code-scan we collect the method's line numbers
        if (signatureConfiguration.getType() ==
            ClassSignatureFactory.SignatureConfiguration.SignatureType.codeScan) {
            collectLinesHashesForBuildMapV2();
        }

        // Runs after any label insertion so that it sees the final instruction list.
        repairFrames();
    }


    /**
     * Hands the same line, scope and hash collections to every probe in list order; it adds
     * nothing itself, so it belongs after probes have been added.
     */
    public void resolveProbes() {
        for (Probe probe : probes) {
            probe.resolve(lineNumbers, hashScope, hashes);
        }
    }


    /**
     * This method iterates through the instructions of the method looking for lines, jumps and labels.
     * When line number is discovered a new line signature is created.
     * Instruction hashes are added to the current line signature.
     * When jump or switch instruction is found a start label is inserted before it.
     * The original position of every label is recorded.
     */

    protected void collectLinesHashes() {
        // Instructions met before the first LINE node are fingerprinted into this line -1
        // signature, which is never added to lines, so they do not appear in the result.
        LineSignature currentLine = new LineSignature(-1, methodName, methodIndex);

        // The walk follows getNext links rather than indices because labels are inserted into the
        // list while it is being walked.
        AbstractInsnNode nextInstruction = methodInstructions.getFirst();


        // size() grows by one on each insertion, and the matching extra index++ keeps the number
        // of iterations equal to the original node count.
        for (int index = 0; index < methodInstructions.size(); index++) {
            final AbstractInsnNode instruction = nextInstruction;
            // A broken link ends this pass early with whatever was gathered so far; collect()
            // still goes on to repairFrames.
            if (instruction == null) {
                LOG.warn("collectLinesHashes - class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, index);
                return;
            }

            // The successor is taken before any insertion; because labels go in before the current
            // node, the walk never visits an inserted label.
            nextInstruction = instruction.getNext();


            switch (instruction.getType()) {
                case (AbstractInsnNode.INSN):
                case (AbstractInsnNode.INT_INSN):
                case (AbstractInsnNode.VAR_INSN):
                case (AbstractInsnNode.TYPE_INSN):
                case (AbstractInsnNode.FIELD_INSN):
                case (AbstractInsnNode.METHOD_INSN):
                case (AbstractInsnNode.INVOKE_DYNAMIC_INSN):
                case (AbstractInsnNode.LDC_INSN):
                case (AbstractInsnNode.IINC_INSN):
                case (AbstractInsnNode.MULTIANEWARRAY_INSN):

                    // Appends this instruction's fingerprint to the list returned by getHash of
                    // the line currently being built.
                    addInstructionHash(instruction, currentLine.getHash());
                    break;
                case (AbstractInsnNode.JUMP_INSN):
                case (AbstractInsnNode.TABLESWITCH_INSN):
                case (AbstractInsnNode.LOOKUPSWITCH_INSN): {

                    //The instruction must be added to the hash before the label store start.
                    nextInstruction = instruction.getNext();

                    // The fingerprint goes to the current line before the start label is inserted.
                    addInstructionHash(instruction, currentLine.getHash());

                    // The new label is numbered directly here, because the walk never reaches it
                    // as a LABEL node.
                    Label start = new Label();
                    labelToOriginalPosition.put(start, labelToOriginalPosition.size());
                    // Placing the label just before the jump or switch marks the point where that
                    // branch instruction begins.
                    methodInstructions.insertBefore(instruction, new LabelNode(start));

                    //Handle jump instruction
                    startLabels.put(instruction, start);
                    // Accounts for the node just inserted so the loop bound, which reads the
                    // growing size(), still ends after the original instructions.
                    index++;
                    break;
                }

                case (AbstractInsnNode.LABEL):
                    // Existing labels are numbered in encounter order, sharing one counter with
                    // the inserted start labels.
                    final Label label = ((LabelNode) instruction).getLabel();
                    labelToOriginalPosition.put(label, labelToOriginalPosition.size());
                    break;

                case (AbstractInsnNode.LINE):
                    final LineNumberNode lineNumberNode = (LineNumberNode) instruction;
                    // Maps the label at which the line begins to its source line number.
                    explicitLineNumbers.put(lineNumberNode.start.getLabel(), lineNumberNode.line);
                    //start new line to collect hashes for new line
                    currentLine = new LineSignature(lineNumberNode.line, methodName, methodIndex);
                    // Later instructions are fingerprinted into this new signature until the next
                    // LINE node replaces it.
                    lines.add(currentLine);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects the lines, label positions and jump start labels of the method, without instruction hashes.
     */
    protected void collectLinesHashesV2() {
        // Performs the same walk, label numbering and start-label insertion as collectLinesHashes,
        // but creates line signatures without fingerprinting any instruction.
        AbstractInsnNode nextInstruction = methodInstructions.getFirst();


        // As in the hashing pass, the extra index++ after each insertion keeps the iteration count
        // equal to the original node count.
        for (int index = 0; index < methodInstructions.size(); index++) {
            final AbstractInsnNode instruction = nextInstruction;
            if (instruction == null) {
                LOG.warn("collectLinesHashes - class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, index);
                return;
            }

            nextInstruction = instruction.getNext();


            switch (instruction.getType()) {
                case (AbstractInsnNode.JUMP_INSN):
                case (AbstractInsnNode.TABLESWITCH_INSN):
                case (AbstractInsnNode.LOOKUPSWITCH_INSN): {

                    nextInstruction = instruction.getNext();
                    Label start = new Label();
                    labelToOriginalPosition.put(start, labelToOriginalPosition.size());
                    // Inserted before the current node, so nextInstruction, taken above, is
                    // unaffected.
                    methodInstructions.insertBefore(instruction, new LabelNode(start));

                    //Handle jump instruction
                    startLabels.put(instruction, start);
                    index++;
                    break;
                }

                case (AbstractInsnNode.LABEL):
                    final Label label = ((LabelNode) instruction).getLabel();
                    labelToOriginalPosition.put(label, labelToOriginalPosition.size());
                    break;

                case (AbstractInsnNode.LINE):
                    final LineNumberNode lineNumberNode = (LineNumberNode) instruction;
                    explicitLineNumbers.put(lineNumberNode.start.getLabel(), lineNumberNode.line);
                    // Each LINE node gets its own signature; no instructions are attached to it
                    // here.
                    LineSignature currentLine = new LineSignature(lineNumberNode.line, methodName, methodIndex);
                    lines.add(currentLine);
                    break;
                default:
                    break;
            }
        }


    }


    /**
     * Collects the distinct line numbers of the method into lineNumberSet.
     */
    private void collectLinesHashesForBuildMapV2() {
        // Reads the list without changing it, so it can run before or after the hashing pass.
        AbstractInsnNode nextInstruction = methodInstructions.getFirst();


        for (int index = 0; index < methodInstructions.size(); index++) {
            final AbstractInsnNode instruction = nextInstruction;
            // A broken link stops the count early, so methodLinesCount may be lower than the true
            // number of lines.
            if (null == instruction) {
                LOG.warn("collectLinesHashesForBuildMapV2 - class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, index);
                return;
            }

            nextInstruction = instruction.getNext();

            switch (instruction.getType()) {
                case (AbstractInsnNode.LINE):
                    final LineNumberNode lineNumberNode = (LineNumberNode) instruction;
                    // LINE nodes 10, 11 and 10 leave {10, 11} in the set, so methodLinesCount
                    // returns 2.
                    lineNumberSet.add(lineNumberNode.line);
                // The LINE case falls through to this break, which is harmless because it does
                // nothing else.
                default:
                    break;
            }
        }


    }

    /**
     * Returns 0 unless the code-scan pass has run.
     */
    public int methodLinesCount() {
        return lineNumberSet.size();
    }


    /**
     * Replaces label references in frame locals and stack with the label nodes held in uninitialized.
     */
    protected void repairFrames() {
        // Touches only FRAME nodes and inserts nothing, so plain index bounds hold here.
        AbstractInsnNode nextInstruction = methodInstructions.getFirst();

        for (int index = 0; index < methodInstructions.size(); index++) {
            final AbstractInsnNode instruction = nextInstruction;
            if (instruction == null) {
                LOG.warn("repairFrames class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, index);
                return;
            }

            nextInstruction = instruction.getNext();


            // In ASM frames, an uninitialized value created by NEW appears as the LabelNode of
            // that NEW instruction; these entries are the ones looked up below.
            if (instruction.getType() == AbstractInsnNode.FRAME) {
                FrameNode frameNode = (FrameNode) instruction;
                Object frame;
                // Local and stack lists may be null, for example in frames that carry no locals or
                // no stack.
                if (frameNode.local != null) {
                    for (int offset = 0; offset < frameNode.local.size(); offset++) {
                        frame = frameNode.local.get(offset);
                        if (frame instanceof LabelNode) {
                            // The lookup uses the underlying Label, so a different LabelNode
                            // wrapping the same Label still matches.
                            LabelNode label = uninitialized.get(((LabelNode) frame).getLabel());
                            if (label != null) {
                                // Entries with no replacement in uninitialized stay as they are.
                                frameNode.local.set(offset, label);
                            }
                        }
                    }
                }
                if (frameNode.stack != null) {
                    for (int offset = 0; offset < frameNode.stack.size(); offset++) {
                        frame = frameNode.stack.get(offset);
                        if (frame instanceof LabelNode) {
                            LabelNode label = uninitialized.get(((LabelNode) frame).getLabel());
                            if (label != null) {
                                frameNode.stack.set(offset, label);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add an instruction hash code.
     */
    protected void addInstructionHash(AbstractInsnNode instruction, List<String> currentHash) {
        // Builds a text fingerprint from the opcode and its operands, so two instructions of the
        // same kind with equal operands give equal strings.
        switch (instruction.getType()) {
            case AbstractInsnNode.INSN:
                InsnNode node = (InsnNode) instruction;
                // Zero-operand instructions are fingerprinted by opcode alone, for example "96"
                // for IADD.
                currentHash.add(String.valueOf(node.getOpcode()));
                break;
            case AbstractInsnNode.INT_INSN:
                IntInsnNode intNode = (IntInsnNode) instruction;
                // For example, BIPUSH 5 gives "16,5".
                currentHash.add(intNode.getOpcode()+ COMMA_SEPARATOR +intNode.operand);
                break;
            case AbstractInsnNode.VAR_INSN:
                VarInsnNode varNode = (VarInsnNode) instruction;
                currentHash.add(varNode.getOpcode()+ COMMA_SEPARATOR +varNode.var);
                break;
            case AbstractInsnNode.TYPE_INSN:
                TypeInsnNode typeNode = (TypeInsnNode) instruction;
                currentHash.add(typeNode.getOpcode()+ COMMA_SEPARATOR +typeNode.desc);
                break;
            case AbstractInsnNode.FIELD_INSN:
                FieldInsnNode fieldNode = (FieldInsnNode) instruction;
                // Owner, name and descriptor are joined with no separator between them, both here
                // and for method calls.
                currentHash.add(fieldNode.getOpcode()+ COMMA_SEPARATOR  +fieldNode.owner + fieldNode.name + fieldNode.desc);
                break;
            case AbstractInsnNode.METHOD_INSN:
                MethodInsnNode methodNode = (MethodInsnNode) instruction;
                currentHash.add(methodNode.getOpcode()+ COMMA_SEPARATOR  +methodNode.owner + methodNode.name + methodNode.desc);
                break;
            case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                InvokeDynamicInsnNode invokeDynamicNode = (InvokeDynamicInsnNode) instruction;
                // Includes the bootstrap handle's name, tag, descriptor and owner, so the same
                // call site bound to different bootstrap methods gives different strings.
                currentHash.add(invokeDynamicNode.getOpcode()+ COMMA_SEPARATOR+invokeDynamicNode.name + COMMA_SEPARATOR + invokeDynamicNode.desc + COMMA_SEPARATOR + invokeDynamicNode.bsm.getName() + COMMA_SEPARATOR
                        + invokeDynamicNode.bsm.getTag() + COMMA_SEPARATOR + invokeDynamicNode.bsm.getDesc() + COMMA_SEPARATOR + invokeDynamicNode.bsm.getOwner());
                break;
            case AbstractInsnNode.LDC_INSN:
                LdcInsnNode ldcNode = (LdcInsnNode) instruction;
                // The constant is rendered with its string form, so for example the int 1 and the
                // string "1" give the same fingerprint.
                currentHash.add(ldcNode.getOpcode()+ COMMA_SEPARATOR +ldcNode.cst);
                break;
            case AbstractInsnNode.IINC_INSN:
                IincInsnNode iincNode = (IincInsnNode) instruction;
                currentHash.add(iincNode.getOpcode()+ COMMA_SEPARATOR +iincNode.var +  COMMA_SEPARATOR + iincNode.incr);
                break;
            case AbstractInsnNode.MULTIANEWARRAY_INSN:
                MultiANewArrayInsnNode multiANewArrayNode = (MultiANewArrayInsnNode) instruction;
                // Descriptor and dimension count are joined with no separator, for example
                // "197,[[I2".
                currentHash.add(multiANewArrayNode.getOpcode()+ COMMA_SEPARATOR +multiANewArrayNode.desc + multiANewArrayNode.dims);
                break;
            // Any other node type, including jumps, switches, labels, line numbers and frames,
            // adds no entry.
            default:
                break;
        }
    }


}
