/*
 * Instruments one method for line and branch coverage. The method is buffered as an ASM tree and
 * rewritten only in visitEnd. A first pass groups instruction fingerprints by source line and puts
 * a fresh label before every jump and switch. A second pass records a Probe for each jump edge and
 * switch edge, inserts labels ahead of some instructions, and injects a
 * ProbeCollector.onLine(fileIndx, line) call where each source line begins. A third pass points
 * frame entries at the inserted labels, then the collected Line and Probe objects go to the
 * caller's collections and the rewritten tree is replayed into the next visitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FieldInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FrameNode;
import io.velradex.dependencies.org.objectweb.asm.tree.IincInsnNode;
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
import io.velradex.onpremise.agents.commons.instrument.types.Line;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends MethodNode so that the whole method body is available as a mutable instruction list
 * before anything is written out.
 */
public class ProbingMethodVisitor extends MethodNode {
    /**
     * Passed as the first argument of every injected onLine call, next to the line number.
     */
    private final int fileIndx;
    private final String methodName;

    /**
     * Shared with the caller and appended to only once, at the end of visitEnd, after all
     * rewriting. Until then the results are kept in locals of the same names.
     */
    private final Collection<Probe> probes;
    private final Collection<Line> lines;
    /**
     * Receives the rewritten method in one go through accept at the end of visitEnd. Nothing is
     * forwarded to it earlier.
     */
    private final MethodVisitor methodVisitor;

    /**
     * The MethodNode is built without a delegate, so every visit call is only recorded into the
     * tree. The method name is kept separately to tag each Line.
     */
    public ProbingMethodVisitor(final int access, final String name, final String desc, final String signature, final String[] exceptions, final int fileIndx, final MethodVisitor methodVisitor, final Collection<Probe> probes, final Collection<Line> lines) {
        super(Opcodes.ASM7, access, name, desc, signature, exceptions);
        this.fileIndx = fileIndx;
        this.methodVisitor = methodVisitor;
        this.probes = probes;
        this.lines = lines;
        this.methodName = name;
    }

    @Override
    public void visitEnd() {
        // The tree is complete here. The three loops below read and modify instructions in place,
        // so their index arithmetic must account for every node they insert.
        super.visitEnd();

        // find lines
        final Map<Label, Integer> noPreludeLines = new HashMap<Label, Integer>();
        // Maps each jump or switch node to the label inserted directly before it, which the second
        // pass uses as the starting point of that node's probes.
        Map<AbstractInsnNode, Label> noPreludeAfterLabels = new HashMap<AbstractInsnNode, Label>();
        final List<Line> lines = new ArrayList<Line>();
        // Instructions ahead of the first LineNumberNode are hashed into a placeholder line -1,
        // which is never added to the list.
        Line currentLine = new Line(-1, methodName);
        for (int i=0; i < instructions.size(); i++) {
            final AbstractInsnNode e = instructions.get(i);

            switch (e.getType()) {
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
                    // the hash of the current line collects its instructions
                    createHashForInstruction(e, currentLine.hash);
                    break;
                case AbstractInsnNode.JUMP_INSN:
                case AbstractInsnNode.TABLESWITCH_INSN:
                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    // mark the start of the branching instruction with a new label
                    createHashForInstruction(e, currentLine.hash);
                    Label noPreludeLabel = new Label();
                    instructions.insertBefore(e, new LabelNode(noPreludeLabel));
                    noPreludeAfterLabels.put(e, noPreludeLabel);
                    // insertBefore moves e up one index. The extra increment skips it, so the loop
                    // does not meet the same jump again and insert another label without end.
                    i++;
                    break;
                case AbstractInsnNode.LINE:
                    // a new line
                    final LineNumberNode line = (LineNumberNode) e;
                    noPreludeLines.put(line.start.getLabel(), line.line);
                    currentLine = new Line(line.line, methodName);
                    // The lookup relies on Line.equals. When an equal Line is already recorded,
                    // that instance is reused, so a line number that reappears later in the method
                    // keeps adding to one hash list instead of getting a second entry.
                    final int knownLine = lines.indexOf(currentLine);
                    if (knownLine < 0) {
                        lines.add(currentLine);
                    } else {
                        currentLine = lines.get(knownLine);
                    }
                    break;
                default:
                    break;
            }
        }


        // Line number carried forward by the second pass; it stays -1 until the first label that
        // opens a line.
        int line = -1;

        // Holds every label passed so far in this pass, so a jump whose target is already in this
        // set points backward.
        Set<Label> jumpTarget = new HashSet<Label>();
        // Together with hashMinIndex, records for each passed label the current line and how many
        // fingerprints came before it.
        Map<Label, Integer> lineNumbers = new HashMap<Label, Integer>();
        Map<Label, Integer> hashMinIndex = new HashMap<Label, Integer>();
        // Fingerprints for this pass are kept apart from the per-line lists built in the first
        // pass.
        List<String> hashes = new ArrayList<String>();

        // labels already visited, mapped to the label inserted before the next value-producing instruction
        Map<Label, LabelNode> labelReplacements = new HashMap<Label, LabelNode>();

        List<Probe> probes = new ArrayList<Probe>();
        for (int i=0; i < instructions.size(); i++) {
            AbstractInsnNode e = instructions.get(i);

            switch (e.getType()) {
                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.LDC_INSN:
                    createHashForInstruction(e, hashes);
                    // Each instruction of these four kinds gets a fresh label in front of it, and
                    // every earlier label not yet replaced maps to that label. Example: after
                    // labels A and B are passed, the first INSN node gets label P and both A and B
                    // map to P; a label C passed afterwards maps to whatever label is inserted
                    // next.
                    final LabelNode prior = new LabelNode(new Label());
                    instructions.insertBefore(e, prior);
                    for (Label previous : jumpTarget) {
                        if (!labelReplacements.containsKey(previous)) {
                            labelReplacements.put(previous, prior);
                        }
                    }
                    // Same index correction as in the first pass, since the new label now sits at
                    // i.
                    i++;
                    break;

                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    // These kinds are fingerprinted but get no label of their own.
                    createHashForInstruction(e, hashes);
                    break;

                case AbstractInsnNode.JUMP_INSN:
                    // probe from the jump's start to its target; a target already seen means a backward jump
                    final JumpInsnNode jump = (JumpInsnNode) e;
                    // The start label comes from the first pass, looked up by this same node
                    // object; the loops only insert nodes and never replace them.
                    probes.add(new Probe(jumpTarget.contains(jump.label.getLabel()), noPreludeAfterLabels.get(e), jump.label.getLabel()));
                    break;

                case AbstractInsnNode.LABEL:
                    final LabelNode label = (LabelNode) e;

                    // Every label is recorded as a target, whether or not it opens a line.
                    Set<Label> newJumpTarget = new HashSet<Label>(Collections.singleton(label.getLabel()));
                    Integer newLine = noPreludeLines.get(label.getLabel());
                    if (newLine != null) {
                        line = newLine;
                        // gather the following meta nodes, so all their labels map to the same line
                        for (;; ) {
                            AbstractInsnNode next = e.getNext();
                            // A null next, at the end of the list, is not a meta node either, so
                            // the loop stops there.
                            boolean jumpTargetFound = !isMetaNode(next);
                            if (jumpTargetFound) {
                                break;
                            }
                            // Steps over the meta node. When several labels are chained, the last
                            // one that opens a line sets the line, and all of them join the same
                            // target group.
                            e = e.getNext();
                            i++;
                            if (e instanceof LabelNode) {
                                final LabelNode l2 = (LabelNode) e;
                                newLine = noPreludeLines.get(l2.getLabel());
                                if (newLine != null) {
                                    line = newLine;
                                }
                                newJumpTarget.add(l2.getLabel());
                            }
                        }

                        // Each insert places its node right after e, so inserting in reverse gives
                        // the order: push fileIndx, push line, call ProbeCollector.onLine with
                        // those two ints. Nothing is injected when the meta nodes run to the end
                        // of the list.
                        if (e.getNext() != null) {
                            instructions.insert(e, new MethodInsnNode(184, Type.getInternalName(ProbeCollector.class), "onLine", Type.getMethodDescriptor(Type.getType(void.class), Type.getType(Integer.TYPE), Type.getType(Integer.TYPE)), false));
                            instructions.insert(e, new LdcInsnNode(line));
                            instructions.insert(e, new LdcInsnNode(fileIndx));
                            // Skips the three injected nodes so this loop does not hash or label
                            // them.
                            i += 3;
                        }
                    }
                    // All labels of the group share the line and the fingerprint count taken here,
                    // before any instruction after them is hashed.
                    for (Label target : newJumpTarget) {
                        lineNumbers.put(target, line);
                        hashMinIndex.put(target, hashes.size());
                        jumpTarget.add(target);
                    }
                    break;

                case AbstractInsnNode.TABLESWITCH_INSN:
                    final TableSwitchInsnNode tableSwitch = (TableSwitchInsnNode) e;
                    // Switch probes chain from the label before the switch through each case in
                    // order, then to the default, and none is counted as backward. Example: cases
                    // L1 and L2 with default D give probes (pre, L1), (L1, L2) and (L2, D).
                    Label previousSwitch = noPreludeAfterLabels.get(e);
                    for (Object j : tableSwitch.labels) {
                        final Label l = ((LabelNode) j).getLabel();
                        probes.add(new Probe(false, previousSwitch, l));
                        previousSwitch = l;
                    }
                    probes.add(new Probe(false, previousSwitch, tableSwitch.dflt.getLabel()));
                    break;

                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    final LookupSwitchInsnNode lookupSwitch = (LookupSwitchInsnNode) e;
                    // Same chaining as for a table switch, in the order of the lookup switch's
                    // labels.
                    Label previousLookupSwitch = noPreludeAfterLabels.get(e);
                    for (Object j : lookupSwitch.labels) {
                        final Label l = ((LabelNode) j).getLabel();
                        probes.add(new Probe(false, previousLookupSwitch, l));
                        previousLookupSwitch = l;
                    }
                    probes.add(new Probe(false, previousLookupSwitch, lookupSwitch.dflt.getLabel()));
                    break;

                default:
                    break;
            }
        }

        // Runs after the second pass, so labelReplacements is complete before any frame is
        // touched.
        for (int i=0; i < instructions.size(); i++) {
            final AbstractInsnNode e = instructions.get(i);

            switch (e.getType()) {
                // frame entries referring to a label are moved to its replacement label
				case AbstractInsnNode.FRAME:
					final FrameNode fn = (FrameNode)e;
					// A LabelNode in a frame's local or stack list stands for an uninitialized
					// object created at that label. An entry whose label was replaced is moved to
					// the replacement, and others are left as they are. Either list may be null.
					if (fn.local != null) {
						for (int j=0; j < fn.local.size(); j++) {
							Object o = fn.local.get(j);
							if (o instanceof LabelNode) {
								final LabelNode replacement = labelReplacements.get(((LabelNode)o).getLabel());
								if (replacement != null) {
									fn.local.set(j, replacement);
								}
							}
						}
					}
					if (fn.stack != null) {
						for (int j=0; j < fn.stack.size(); j++) {
							Object o = fn.stack.get(j);
							if (o instanceof LabelNode) {
								final LabelNode replacement = labelReplacements.get(((LabelNode)o).getLabel());
								if (replacement != null) {
									fn.stack.set(j, replacement);
								}
							}
						}
					}
					break;
				default:
					break;
            }
        }

        // Only the locally collected lines and probes are published, after all rewriting is done.
        this.lines.addAll(lines);
        this.probes.addAll(probes);

        // Replays the rewritten tree, including the inserted labels and onLine calls, into the
        // downstream visitor.
        accept(methodVisitor);
    }


    /**
     * Appends one string built from the opcode and the node's operands, separated by commas for
     * most kinds. Example: a VarInsnNode with var 2 adds its opcode, a comma and 2. Labels, line
     * numbers, frames, jumps and switches fall to default and add nothing.
     */
    private void createHashForInstruction(AbstractInsnNode e, List<String> hashes) {
        switch (e.getType()) {
            case AbstractInsnNode.INSN:
                final InsnNode insn = (InsnNode) e;
                hashes.add(String.valueOf(insn.getOpcode()));
                break;

            case AbstractInsnNode.INT_INSN:
                final IntInsnNode intInsn = (IntInsnNode) e;
                hashes.add(String.valueOf(intInsn.getOpcode()) + "," + intInsn.operand);
                break;

            case AbstractInsnNode.VAR_INSN:
                final VarInsnNode varInsn = (VarInsnNode) e;
                hashes.add(String.valueOf(varInsn.getOpcode()) + "," + varInsn.var);
                break;

            case AbstractInsnNode.TYPE_INSN:
                final TypeInsnNode typeInsn = (TypeInsnNode) e;
                hashes.add(String.valueOf(typeInsn.getOpcode()) + "," + typeInsn.desc);
                break;

            case AbstractInsnNode.FIELD_INSN:
                final FieldInsnNode fieldInsn = (FieldInsnNode) e;
                // Owner, name and descriptor are joined without a separator.
                hashes.add(String.valueOf(fieldInsn.getOpcode()) + "," + fieldInsn.owner + fieldInsn.name + fieldInsn.desc);
                break;

            case AbstractInsnNode.METHOD_INSN:
                final MethodInsnNode methodInsn = (MethodInsnNode) e;
                hashes.add(String.valueOf(methodInsn.getOpcode()) + "," + methodInsn.owner + methodInsn.name + methodInsn.desc);
                break;

            case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                final InvokeDynamicInsnNode invokeDynamicInsn = (InvokeDynamicInsnNode) e;
                hashes.add(String.valueOf(invokeDynamicInsn.getOpcode()) + "," + invokeDynamicInsn.name + "," + invokeDynamicInsn.desc + "," + invokeDynamicInsn.bsm.getName() + "," + invokeDynamicInsn.bsm.getTag() + "," + invokeDynamicInsn.bsm.getDesc() + "," + invokeDynamicInsn.bsm.getOwner());
                break;

            case AbstractInsnNode.LDC_INSN:
                final LdcInsnNode ldcInsn = (LdcInsnNode) e;
                // The constant is rendered with its toString.
                hashes.add(String.valueOf(ldcInsn.getOpcode()) + "," + ldcInsn.cst);
                break;

            case AbstractInsnNode.IINC_INSN:
                final IincInsnNode iincInsn = (IincInsnNode) e;
                hashes.add(String.valueOf(iincInsn.getOpcode()) + "," + iincInsn.var + "," + iincInsn.incr);
                break;

            case AbstractInsnNode.MULTIANEWARRAY_INSN:
                final MultiANewArrayInsnNode multiANewArrayInsn = (MultiANewArrayInsnNode) e;
                // Descriptor and dimension count are joined without a separator.
                hashes.add(String.valueOf(multiANewArrayInsn.getOpcode()) + "," + multiANewArrayInsn.desc + multiANewArrayInsn.dims);
                break;
            default:
                break;
        }

    }

    /**
     * Returns false for null, which ends the lookahead loop in visitEnd at the end of the list.
     */
    private static boolean isMetaNode(AbstractInsnNode next) {
        // nodes that carry no bytecode instruction
        return (next instanceof LineNumberNode || next instanceof LabelNode || next instanceof FrameNode);
    }
}
