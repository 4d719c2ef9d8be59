/*
 * Represents one source line inside a method, with its MD5 hash, its line number and an id built
 * from the file name and line number. Two properties are written to JSON under renamed keys.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HashedLineData extends HashedMethodCodeElement {
    private String uniqueId;

    /**
     * Written to JSON under the key name rather than lineNumber.
     */
    @JsonProperty("name")
    private int lineNumber;

    public HashedLineData(LineSignature lineSignature, String fileName) {
        super(lineSignature.getMethodIndex());

        this.lineNumber = lineSignature.getLineNumber();
        setHash(lineSignature);

        // Uses the line number assigned just above, so it must follow that assignment.
        setUniqueId(new LineNamingHelper().createUniqueId(fileName, lineNumber));

    }

    /**
     * Overridden only to expose the inherited index under the JSON key enclosingMethodIdx.
     */
    @Override
    @JsonProperty("enclosingMethodIdx")
    public int getMethodIndex() {
        return super.getMethodIndex();
    }

    public void setHash(LineSignature lineSignature) {
        setHash(lineSignature.getMD5());
    }

    @Override
    public String toString() {
        return String.format("(%s, uniqueId=%s, lineNumber=%s]", super.toStringData(), uniqueId, lineNumber);
    }
}
