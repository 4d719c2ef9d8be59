/*
 * Base record of a method: an id plus a hit count that incHitCounter adds to. Each subclass
 * defines clone to produce a copy that carries a given hit count.
 */
package io.velradex.onpremise.agents.commons.footprints;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public abstract class MethFootprint {

    private String methodId;
    private int hitCounter;

    public void incHitCounter(int incValue) {
        this.hitCounter += incValue;
    }

    public abstract <T extends MethFootprint> T clone(int hitCount);

    @Override
    public String toString() {
        return String.format("methodId='%s', hitCounter=%s", methodId, hitCounter);
    }
}
