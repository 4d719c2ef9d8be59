/*
 * Holds the data that identifies one method: its name, ids, hash, kind flags, line range and
 * attached method info. Lombok @Data generates the accessors, and @EqualsAndHashCode bases
 * equality on every field, so two signatures are equal only when all of them match.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class MethodSignature {
    private String name;
    private String elementId;
    private String hash;
    private boolean constructor;
    private boolean anonymous;
    private boolean setterOrGetter;

    /**
     * Boxed, so a missing line number stays null and toString prints it as null.
     */
    private Integer endLineNumber;
    private Integer startLineNumber;
    private String uniqueId;

    private MethodInfo methodInfo;

    private String stringForHashing;

    /**
     * Always returns null because no column is stored.
     */
    public Integer getColumnNumber() {
        return null;
    }

    @Override
    public String toString() {
        // Leaves out methodInfo, so its nested details never show up in the printed text.
        return "MethodSignature {" +
                "name='" + name + '\'' +
                ", elementId='" + elementId + '\'' +
                ", hash='" + hash + '\'' +
                ", constructor=" + constructor +
                ", anonymous=" + anonymous +
                ", setterOrGetter=" + setterOrGetter +
                ", startLineNumber=" + startLineNumber +
                ", endLineNumber=" + endLineNumber +
                ", uniqueId=" + uniqueId +
                ", stringForHashing='" + stringForHashing + '\'' +
                '}';
    }
}
