/*
 * Instruments a method's ASM instruction list for line coverage while gathering the per-label data
 * the base collector works with. One index-based pass walks the list and inserts a static
 * ProbeCollector.onLine(file index, line) call after each label group that carries a line number.
 * Jumps and switches become Probe entries, and several instruction kinds feed the hash list. Plain
 * instructions get a fresh label in front of them so that earlier labels can be mapped to it.
 * Because the list is edited during the walk, the index is advanced past every inserted node.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LdcInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.types.SignatureConstants;
import io.velradex.onpremise.agents.commons.instrument.visitors.InsnNodeClassifier;
import io.velradex.onpremise.agents.commons.instrument.visitors.LinesAndProbesCollector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CodeCoverageLinesAndProbesCollector extends LinesAndProbesCollector {

    /**
     * Passed as the first argument of every inserted onLine call.
     */
    private final int fileIndx;

    public CodeCoverageLinesAndProbesCollector(int fileIndx, String methodName, InsnList methodInstructions) {
        // The base class receives UNDEFINED_INDEX; the file index used for instrumentation is kept
        // in fileIndx.
        super(methodName, SignatureConstants.UNDEFINED_INDEX, methodInstructions);
        this.fileIndx = fileIndx;
    }

    @Override
    protected void classifyProbesAndCollectInsnHashes() {
        // Stays -1 until a label with an explicit line number is reached, so labels before that
        // are recorded with line -1.
        int lastLine = -1;
        int index = 0;
        while (index < methodInstructions.size()) {
            AbstractInsnNode instruction = methodInstructions.get(index);
            switch(instruction.getType()) {
                case AbstractInsnNode.LABEL:
                    // Collects this label and the labels among the meta nodes right after it, so
                    // they share one line and one hash scope.
                    Set<Label> labels = new HashSet<Label>(Collections.singleton(((LabelNode)instruction).getLabel()));
                    Integer value = explicitLineNumbers.get(((LabelNode) instruction).getLabel());
                    if (value != null) {
                        lastLine = value;
                        // Consumes the run of meta nodes that follows, keeping the last line
                        // number found among its labels. The index is bumped for each node so the
                        // outer loop resumes after the run.
                        while (InsnNodeClassifier.isMetaNode(instruction.getNext())) {
                            instruction = instruction.getNext();
                            if(instruction instanceof LabelNode) {
                                value = explicitLineNumbers.get(((LabelNode) instruction).getLabel());
                                if (value != null) {
                                    lastLine = value;
                                }
                                labels.add(((LabelNode) instruction).getLabel());
                            }
                            index++;
                        }
                        if (instruction.getNext() != null) {//do not collect if we're on last instruction
                            // Each insert lands directly after the same node, so inserting in
                            // reverse yields LDC fileIndx, LDC lastLine, INVOKESTATIC onLine in
                            // execution order.
                            methodInstructions.insert(instruction, new MethodInsnNode(Opcodes.INVOKESTATIC, Type.getInternalName(ProbeCollector.class), "onLine", Type
                                    .getMethodDescriptor(Type.getType(Void.TYPE), Type.getType(Integer.TYPE), Type.getType(Integer.TYPE)), false));
                            methodInstructions.insert(instruction, new LdcInsnNode(lastLine));
                            methodInstructions.insert(instruction, new LdcInsnNode(fileIndx));
                            // Skips the three inserted nodes so they are not classified as method
                            // code.
                            index += 3;
                        }
                    }
                    // When the first label has no line number, the set holds only that label and
                    // it inherits the previous lastLine.
                    for (Label label: labels) {
                        lineNumbers.put(label, lastLine);
                        // Stores how many hashes existed when the label was reached, marking where
                        // its hash scope begins.
                        hashScope.put(label, hashes.size());
                        visited.add(label);
                    }
                    break;

                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.VAR_INSN:
                    addInstructionHash(instruction, hashes);
                    break;

                case AbstractInsnNode.JUMP_INSN:
                    JumpInsnNode jumpNode = (JumpInsnNode) instruction;
                    // The flag is true only when the target label was already visited earlier in
                    // this pass, meaning the target lies before the jump.
                    probes.add(new Probe(visited.contains(jumpNode.label.getLabel()), startLabels.get(instruction), jumpNode.label.getLabel()));
                    break;

                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    LookupSwitchInsnNode lookupSwitchNode = (LookupSwitchInsnNode) instruction;
                    // Probes are chained from the start label to the first case, from each case to
                    // the next, and from the last case to the default. For cases A and B this
                    // gives start→A, A→B and B→default.
                    Label prev = startLabels.get(instruction);
                    for (Object node: lookupSwitchNode.labels) {
                        Label target = ((LabelNode) node).getLabel();
                        probes.add(new Probe(false, prev, target));
                        prev = target;
                    }
                    probes.add(new Probe(false, prev, lookupSwitchNode.dflt.getLabel()));
                    break;

                case AbstractInsnNode.TABLESWITCH_INSN:
                    TableSwitchInsnNode tableSwitchNode = (TableSwitchInsnNode) instruction;
                    // Uses the same chaining as the lookup switch.
                    Label previous = startLabels.get(instruction);
                    for (Object node: tableSwitchNode.labels) {
                        Label target = ((LabelNode) node).getLabel();
                        probes.add(new Probe(false, previous, target));
                        previous = target;
                    }
                    probes.add(new Probe(false, previous, tableSwitchNode.dflt.getLabel()));
                    break;

                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.LDC_INSN:
                    addInstructionHash(instruction, hashes);
                    //add a label before the instruction
                    LabelNode prior = new LabelNode(new Label());
                    methodInstructions.insertBefore(instruction, prior);
                    // Each visited label without an entry is mapped to this new label, so every
                    // label points to the first such instruction at or after it.
                    for (Label previousL: visited) {
                        if (!uninitialized.containsKey(previousL)) {
                            uninitialized.put(previousL, prior);
                        }
                    }
                    // The inserted label shifted the instruction one slot forward, so this
                    // increment plus the final one moves past it.
                    index++;
                    break;
            }
            index++;
        }
    }
}
