/*
 * Records a code span between two ASM labels and later resolves it to line numbers and a copied
 * slice of hashes. Labels are transient, so only values set by resolve survive serialization.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.velradex.dependencies.org.objectweb.asm.Label;

public class Probe implements Serializable{
    private transient Label startLabel;
    private transient Label endLabel;
    public final boolean backwards;
    public Integer start;
    public Integer end;
    public List<String> hash;

    /**
     * For a backward jump the target comes first, so the stored start always precedes the end.
     */
    public Probe(boolean backwards, Label entry, Label target) {
        this.backwards = backwards;
        if (backwards) {
            startLabel = target;
            endLabel = entry;
        } else {
            startLabel = entry;
            endLabel = target;
        }
    }

    public void resolve(Map<Label, Integer> lines, Map<Label, Integer> hashScope, List<String> hashes) {
        start = lines.get(startLabel);
        end = lines.get(endLabel);
        // A null start slices from 0, a null end to the list's end; scope indices 2 and 5 copy
        // hashes 2 to 4.
        hash = new ArrayList<String>(hashes.subList(
                startLabel == null ? 0 : hashScope.get(startLabel),
                endLabel == null ? hashes.size() : hashScope.get(endLabel)));
    }

    @Override
    public String toString() {
        return "Probe:" + start + "-" + end + " " + hash;
    }

}
