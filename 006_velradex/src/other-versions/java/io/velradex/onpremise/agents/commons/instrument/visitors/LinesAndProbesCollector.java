/*
 * Walks one method's ASM instruction list in three passes, in the order collect() runs them. The
 * first pass records source lines, each with a hash list of its instructions. It also places a
 * fresh label before every jump and switch and numbers all labels by position. The second pass
 * builds the method-wide hash list, maps labels to lines and hash indexes, turns jumps and switch
 * targets into Probe objects and pairs labels with labels inserted before type instructions. The
 * third pass rewrites frame entries that reference labels, after which resloveProbes hands the
 * maps to each probe.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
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
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Collects line signatures, instruction hashes and probes of a method's instructions.
 */
@Data
public class LinesAndProbesCollector {
   
	/**
	 * Separates an opcode from its operands, and operands from each other, in the hash strings
	 * built by addInstructionHash.
	 */
	private static final String COMMA_SEPARATOR = ","; 


	private static final org.slf4j.Logger LOG = LogFactory.getLogger(LinesAndProbesCollector.class);
	
    protected String methodName;
    protected int methodIndex;
    protected InsnList methodInstructions;

    /**
     * Label to the source line in effect at that label, filled in the second pass; labels reached
     * before any line-numbered label get -1.
     */
    protected Map<Label, Integer> lineNumbers = new HashMap<>();
    /**
     * Label to the size of hashes when the label was reached, which is the index of the first
     * instruction hash after it.
     */
    protected Map<Label, Integer> hashScope = new HashMap<>();
    /**
     * Distinct lines from LINE nodes; each signature's hash list is filled during the first pass.
     */
    protected Set<LineSignature> lines = new HashSet<>();
    protected List<Probe> probes = new ArrayList<>();
    /**
     * Method-wide instruction hashes in order; unlike the per-line lists, jumps and switches
     * contribute nothing here.
     */
    protected List<String> hashes = new ArrayList<>();
    /**
     * Labels already passed in the second pass; a jump whose target is in this set was reached
     * earlier, so its probe is flagged as going backward.
     */
    protected Set<Label> visited = new HashSet<>();
    /**
     * Each label to the label inserted before the first TYPE instruction that follows it; read
     * only by repairFrames.
     */
    protected Map<Label, LabelNode> uninitialized = new HashMap<>();
    /**
     * Label starting a LINE node to that node's line number, so the second pass can find lines
     * from labels alone.
     */
    protected Map<Label, Integer> explicitLineNumbers = new HashMap<>();
    /**
     * Jump or switch instruction to the label inserted directly before it in the first pass.
     */
    protected Map<AbstractInsnNode, Label> startLabels = new HashMap<>();
    /**
     * Label to its ordinal in instruction order, counting inserted jump labels; for label A, a
     * jump, then label B this gives A=0, the jump label 1 and B=2.
     */
    Map<Label, Integer> labelToOriginalPosition = new HashMap<>();


    /**
     * Only stores the arguments; the instruction list is changed in place once collect runs.
     */
    public LinesAndProbesCollector(String methodName, int methodIndex, InsnList methodInstructions) {
    	this.methodName = methodName;
    	this.methodIndex = methodIndex;
    	this.methodInstructions = methodInstructions;
    }

    /** 
     * Main method that collects the data.
     */
    public void collect() {
        // The second pass reads startLabels and labelToOriginalPosition from the first, and the
        // third reads uninitialized from the second, so this order cannot change.
        collectLinesHashes();
        classifyProbesAndCollectInsnHashes();
        repairFrames();
    	
    }
    
    /**
     * Resolve the start/end of a probe
     */
    public void resloveProbes() {
        // Has to run after collect, since the maps and hash list passed here are empty before it.
        for (Probe probe : probes) {
            probe.resolve(lineNumbers, hashScope, hashes);
        }
    	
    }
    
    

    private void collectLinesHashes() {
        // Placeholder for instructions before the first LINE node: they are hashed into it, but it
        // is never added to lines.
        LineSignature currentLine = new LineSignature(-1,methodName, methodIndex); //java line starts with 1
        AbstractInsnNode node = methodInstructions.getFirst();
        // size() is read on every iteration because inserted labels grow the list while it is
        // walked.
        for (int i = 0; i < methodInstructions.size(); i++) {
            AbstractInsnNode n = node;
            // A null node means the walk ran past the end before i reached size; the pass logs and
            // stops, leaving later instructions uncollected.
            if (n==null) {
            	LOG.warn("collectLinesHashes - class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, i);

            	return;
            }
            // Taking the next node first is safe: insertions only go before n, so they never
            // change n's successor.
            node = n.getNext();

            switch (n.getType()) {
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
                    // Hashed into the current line's own list, so each line signature carries the
                    // instructions that belong to it.
                    addInstructionHash(n, currentLine.getHash());
                    break;

                case AbstractInsnNode.JUMP_INSN:
                case AbstractInsnNode.TABLESWITCH_INSN:
                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    node = n.getNext();
                    addInstructionHash(n, currentLine.getHash());
                    // The new label marks where the jump or switch starts; it takes the next
                    // ordinal, so it sorts after every earlier label.
                    Label jumpLabel = new Label();
                    labelToOriginalPosition.put(jumpLabel, labelToOriginalPosition.size());
                    methodInstructions.insertBefore(n, new LabelNode(jumpLabel));
                    startLabels.put(n, jumpLabel);
                    // The inserted node raised size() by one; without this increment the loop runs
                    // one extra time, reaches null and logs a warning.
                    i++;
                    break;

                case AbstractInsnNode.LABEL:
                    labelToOriginalPosition.put(((LabelNode)n).getLabel(), labelToOriginalPosition.size());
                    break;

                case AbstractInsnNode.LINE:
                    LineNumberNode lineNumberNode = (LineNumberNode)n;
                    // Recorded by the label that starts the line, because the second pass maps
                    // lines through labels.
                    explicitLineNumbers.put(lineNumberNode.start.getLabel(), lineNumberNode.line);
                    
                    // Instructions are hashed into this signature until the next LINE node
                    // replaces it.
                    currentLine = new LineSignature(lineNumberNode.line, methodName, methodIndex);
					if (!lines.contains(currentLine)) {
						lines.add(currentLine);
					}
                    
                    break;

                default:
            }
        }
    }
    
    
   /**
     * Read all the instructions one more time in order to classify probes
     */
    protected void classifyProbesAndCollectInsnHashes() {
        // Carries the latest line across labels, so a label without its own LINE node inherits the
        // line before it.
        int lastExplicitLineNumber = -1;
        AbstractInsnNode node = methodInstructions.getFirst();
        for (int i = 0; i < methodInstructions.size(); i++) {
            AbstractInsnNode n = node;
             if (n==null) {
            	LOG.warn("classifyProbesAndCollectInsnHashes - class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, i);
            	return;
            }
            node = n.getNext();
            switch (n.getType()) {
                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.LDC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    addInstructionHash(n, hashes);
                    break;
                case AbstractInsnNode.TYPE_INSN:
                    addInstructionHash(n, hashes);
                    LabelNode uninit = new LabelNode(new Label());
                    methodInstructions.insertBefore(n, uninit);
                    // Only labels with no mapping yet are taken, so each label pairs with the
                    // first TYPE instruction after it; with L0, L1, NEW, L2, CHECKCAST, L0 and L1
                    // map to the first inserted label and L2 to the second.
                    for (Label l : visited) {
                        if (!uninitialized.containsKey(l)) {
                            uninitialized.put(l, uninit);
                        }
                    }
                    // Skips the label just inserted before n, so the loop count matches the grown
                    // list.
                    i++;
                    break;
                case AbstractInsnNode.JUMP_INSN:
                    JumpInsnNode jumpInsnNode = (JumpInsnNode)n;
                    // The target already being in visited marks a backward jump; the probe runs
                    // from the label the first pass placed before this jump to the jump's target.
                    probes.add(new Probe(visited.contains(jumpInsnNode.label.getLabel()), startLabels.get(n),
                            jumpInsnNode.label.getLabel()));
                    break;

                case AbstractInsnNode.LABEL:
                    LabelNode ln = (LabelNode)n;
                    // Collects this label plus any labels that directly follow it, so the whole
                    // run gets one line and one hash index.
                    Set<Label> labels = new HashSet<>(Collections.singleton(ln.getLabel()));
                    
                    Integer explicitLineNumber = explicitLineNumbers.get(ln.getLabel());
                    if (explicitLineNumber != null) {
                        lastExplicitLineNumber = explicitLineNumber;
                        // Only a label with its own line number takes in the following nodes
                        // accepted by isMetaNode, updating the line from any that start a line.
                        while (InsnNodeClassifier.isMetaNode(n.getNext())) {
                            n = n.getNext();
                            if (n instanceof LabelNode) {
                                LabelNode lln = (LabelNode)n;
                                explicitLineNumber = explicitLineNumbers.get(lln.getLabel());
                                if (explicitLineNumber != null) {
                                    lastExplicitLineNumber = explicitLineNumber;
                                }
                                labels.add(lln.getLabel());
                            }
                            i++;
                            // Moves the outer walk past the nodes taken in here, and i keeps
                            // count, so none is handled twice.
                            node = n.getNext();
                        }
                    }

                    // hashes.size() is the index of the next hash, so each label points at the
                    // instruction that follows it.
                    for (Label l : labels) {
                        lineNumbers.put(l, lastExplicitLineNumber);
                        hashScope.put(l, hashes.size());
                        visited.add(l);
                    }
                    break;

                case AbstractInsnNode.TABLESWITCH_INSN:
                    TableSwitchInsnNode tsLabel = (TableSwitchInsnNode) n;
                    Label tsJump = startLabels.get(n);
                    // Probes form a chain: from the switch's start label to the first case, then
                    // from each case to the next; with start 5 and cases at 7 and 9, this gives 5
                    // to 7 and 7 to 9.
                    for (Object lab : tsLabel.labels) {
                        Label mcPos = ((LabelNode) lab).getLabel();
                        // Backward when the source label's ordinal is greater than the target's,
                        // meaning the target appears earlier in the code.
                        probes.add(new Probe(labelToOriginalPosition.get(tsJump) > labelToOriginalPosition.get(mcPos), tsJump, mcPos));
                        tsJump = mcPos;
                    }
                    // The default target closes the chain, starting from the last case label (or
                    // from the start label if there are no cases).
                    Label mcPos = tsLabel.dflt.getLabel();
                    probes.add(new Probe(labelToOriginalPosition.get(tsJump) > labelToOriginalPosition.get(mcPos), tsJump, mcPos));
                    break;

                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    LookupSwitchInsnNode lsLabel = (LookupSwitchInsnNode) n;
                    // Builds the same chain of probes as the table switch case above.
                    Label lsJump = startLabels.get(n);
                    for (Object label : lsLabel.labels) {
                        mcPos = ((LabelNode) label).getLabel();
                        probes.add(new Probe(labelToOriginalPosition.get(lsJump) > labelToOriginalPosition.get(mcPos), lsJump, mcPos));
                        lsJump = mcPos;
                    }
                    mcPos = lsLabel.dflt.getLabel();
                    probes.add(new Probe(labelToOriginalPosition.get(lsJump) > labelToOriginalPosition.get(mcPos), lsJump, mcPos));
                    break;

                default:
            }
        }
    }
    

    protected void repairFrames() {
        AbstractInsnNode node = methodInstructions.getFirst();
        for (int i = 0; i < methodInstructions.size(); i++) {
            AbstractInsnNode n = node;
             if (n==null) {
            	LOG.warn("repairFrames class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, i);
            	return;
            }

            node = n.getNext();
            // Only frame nodes are changed; every other node is just passed over.
            if (n.getType() == AbstractInsnNode.FRAME) {
                FrameNode f = (FrameNode)n;
                if (f.local != null) {
                    for (int j = 0; j < f.local.size(); j++) {
                        Object local = f.local.get(j);
                        // A LabelNode entry in a frame is swapped for the label paired with it in
                        // the second pass, if there is one; other entries stay the same.
                        if (local instanceof LabelNode) {
                            LabelNode newLabel = uninitialized.get(((LabelNode) local).getLabel());
                            if (newLabel != null) {
                                f.local.set(j, newLabel);
                            }
                        }
                    }
                }
                if (f.stack != null) {
                    for (int j = 0; j < f.stack.size(); j++) {
                        Object stack = f.stack.get(j);
                        if (stack instanceof LabelNode) {
                            LabelNode newLabel = uninitialized.get(((LabelNode) stack).getLabel());
                            if (newLabel != null) {
                                f.stack.set(j, newLabel);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one string per instruction, from its opcode and then its operands separated by
     * commas; ALOAD 1 gives "25,1".
     */
    protected void addInstructionHash(AbstractInsnNode n, List<String> dest) {
        switch (n.getType()) {
            case AbstractInsnNode.INSN:
                InsnNode insnNode = (InsnNode) n;
                dest.add(String.valueOf(insnNode.getOpcode()));
                break;

            case AbstractInsnNode.INT_INSN:
                IntInsnNode intInsnNode = (IntInsnNode) n;
                dest.add(intInsnNode.getOpcode() + COMMA_SEPARATOR + intInsnNode.operand);
                break;

            case AbstractInsnNode.VAR_INSN:
                VarInsnNode varInsnNode = (VarInsnNode) n;
                dest.add(varInsnNode.getOpcode() + COMMA_SEPARATOR + varInsnNode.var);
                break;

            case AbstractInsnNode.TYPE_INSN:
                TypeInsnNode typeInsnNode = (TypeInsnNode) n;
                dest.add(typeInsnNode.getOpcode() + COMMA_SEPARATOR + typeInsnNode.desc);
                break;

            case AbstractInsnNode.FIELD_INSN:
                FieldInsnNode fieldInsnNode = (FieldInsnNode) n;
                // Owner, name and descriptor are joined with no separator, so the opcode is
                // followed by a single string.
                dest.add(fieldInsnNode.getOpcode() + COMMA_SEPARATOR + fieldInsnNode.owner + fieldInsnNode.name + fieldInsnNode.desc);
                break;

            case AbstractInsnNode.METHOD_INSN:
                MethodInsnNode methodInsnNode = (MethodInsnNode) n;
                dest.add(methodInsnNode.getOpcode() + COMMA_SEPARATOR + methodInsnNode.owner + methodInsnNode.name + methodInsnNode.desc);
                break;

            case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                InvokeDynamicInsnNode dynamicInsnNode = (InvokeDynamicInsnNode) n;
                // Joins the call name, the descriptor and the bootstrap handle's name, tag,
                // descriptor and owner, with commas between them.
                dest.add(dynamicInsnNode.getOpcode() +
                        COMMA_SEPARATOR + dynamicInsnNode.name +
                        COMMA_SEPARATOR + dynamicInsnNode.desc +
                        COMMA_SEPARATOR + dynamicInsnNode.bsm.getName() +
                        COMMA_SEPARATOR + dynamicInsnNode.bsm.getTag() +
                        COMMA_SEPARATOR + dynamicInsnNode.bsm.getDesc() +
                        COMMA_SEPARATOR + dynamicInsnNode.bsm.getOwner());
                break;

            case AbstractInsnNode.LDC_INSN:
                LdcInsnNode ldcInsnNode = (LdcInsnNode) n;
                dest.add(ldcInsnNode.getOpcode() + COMMA_SEPARATOR + ldcInsnNode.cst);
                break;

            case AbstractInsnNode.IINC_INSN:
                IincInsnNode iincInsnNode = (IincInsnNode) n;
                dest.add(iincInsnNode.getOpcode() + COMMA_SEPARATOR + iincInsnNode.var + COMMA_SEPARATOR + iincInsnNode.incr);
                break;

            case AbstractInsnNode.MULTIANEWARRAY_INSN:
                MultiANewArrayInsnNode multiANewArrayInsnNode = (MultiANewArrayInsnNode) n;
                // The descriptor and dimension count are joined with no separator, so a
                // two-dimensional "[[I" gives "197,[[I2".
                dest.add(multiANewArrayInsnNode.getOpcode() + COMMA_SEPARATOR + multiANewArrayInsnNode.desc + multiANewArrayInsnNode.dims);
                break;

            // Labels, lines, frames, jumps and switches add nothing to dest.
            default:
        }
    }

}
