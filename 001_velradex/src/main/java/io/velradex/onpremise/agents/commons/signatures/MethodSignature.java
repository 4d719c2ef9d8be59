/*
 * Holds descriptive data about one method as a mutable bean: its name, identifiers, a hash and the
 * text it is built from, its source line range, constructor, anonymous and accessor flags, and an
 * attached MethodInfo. Every value comes in through a setter, and nothing here computes or checks
 * it. Callers fill it in field by field, so any field may still be null or false when read.
 */
package io.velradex.onpremise.agents.commons.signatures;

public class MethodSignature{

    private String name;

    private String methodId;

    private String hash;

    private boolean isConstructor;

    private boolean isAnonymous;

    /**
     * Boxed Integer, so an unset line stays null rather than 0; the setter takes the same boxed
     * type.
     */
    private Integer endLineNumber;

    private Integer startLineNumber;

    /**
     * Kept apart from hash: nothing in this class derives one from the other, so the caller must
     * set both.
     */
    private String stringForHashing;

    private String uniqueId;

    private boolean isSetterOrGetter;

    private MethodInfo methodInfo;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public void setConstructor(boolean isConstructor) {
        this.isConstructor = isConstructor;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Integer getEndLineNumber() {
        return endLineNumber;
    }
    
    public void setEndLineNumber(Integer lineNumber) {
        this.endLineNumber = lineNumber;           
    }

    
    public Integer getStartLineNumber() {
        return startLineNumber;
    }

    public void setStartLineNumber(Integer lineNumber) {
        this.startLineNumber = lineNumber;
    }

    /**
     * Has no backing field and always returns null.
     */
    public Integer getColumnNumber() {
        return null;
    }

    public String getStringForHashing() {
        return stringForHashing;
    }

    public void setStringForHashing(String stringForHashing) {
        this.stringForHashing = stringForHashing;
    }

    @Override
    public String toString() {
        // Prints endLineNumber under the key lineNumber and leaves out startLineNumber, uniqueId,
        // the accessor flag and methodInfo.
        return "MethodSignature{" +
                "name='" + name + '\'' +
                ", methodId='" + methodId + '\'' +
                ", hash='" + hash + '\'' +
                ", isConstructor=" + isConstructor +
                ", isAnonymous=" + isAnonymous +
                ", lineNumber=" + endLineNumber +
                ", stringForHashing='" + stringForHashing + '\'' +
                '}';
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public void setMethodInfo(MethodInfo methodInfo) {
        this.methodInfo = methodInfo;
    }

    public boolean isSetterOrGetter() {
        return isSetterOrGetter;
    }

    public void setSetterOrGetter(boolean setterOrGetter) {
        isSetterOrGetter = setterOrGetter;
    }
}
