/*
 * Describes a span of bytecode between two ASM labels and, once resolved, the source lines and
 * hash slice it covers. The constructor orders the labels so that for a backward jump startLabel
 * is the target; resolve then maps both labels to values. The labels are transient, so only start,
 * end and hash survive serialization.
 */
package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Probe implements Serializable {
    transient private Label startLabel;
    transient private Label endLabel;
    final public boolean backwards;
    public Integer start;
    public Integer end;
    public List<String> hash;


    public Probe(boolean backwards, Label entry, Label target) {
        this.backwards = backwards;
        if (backwards) {
            this.startLabel = target;
            this.endLabel = entry;
        } else {
            this.startLabel = entry;
            this.endLabel = target;
        }
    }

    public void resolve(Map<Label,Integer> lines, Map<Label,Integer> hashScope, List<String> hashes){
        start = lines.get(startLabel);
        end = lines.get(endLabel);
        // A null label leaves that end open; for example, a null startLabel with an endLabel
        // scoped at 3 copies hashes[0..2] into a new list.
        hash = new ArrayList<>(hashes.subList(startLabel==null? 0: hashScope.get(startLabel), endLabel==null? hashes.size(): hashScope.get(endLabel)));
    }


    @Override
    public String toString() {
        return "Probe:"+start+"-"+end+" "+ hash;
    }
}
