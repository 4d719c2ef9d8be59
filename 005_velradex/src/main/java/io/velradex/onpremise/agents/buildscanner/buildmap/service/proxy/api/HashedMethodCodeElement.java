/*
 * Adds to a hashed element the index of the method it belongs to. It also provides a formatter
 * that subclasses reuse in their own toString.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HashedMethodCodeElement extends HashedCodeElement {

    /**
     * A value of -1 means no method index; the protected no-argument constructor keeps it.
     */
    private int methodIndex = -1;

    public HashedMethodCodeElement(int methodIndex) {
        // Leaves the hash null so that a later setter can supply it.
        this(null, methodIndex);
    }

    public HashedMethodCodeElement(String hash, int methodIndex) {
        super(hash);
        this.methodIndex = methodIndex;
    }

    protected String toStringData() {

        return String.format("hash='%s', methodIndex=%s", getHash(), methodIndex);
    }
}
