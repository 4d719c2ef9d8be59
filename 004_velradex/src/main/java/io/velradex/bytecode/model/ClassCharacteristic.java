/*
 * Immutable description of a class header, built with Lombok's builder. accept passes the version,
 * access, internal name, signature, superclass and interfaces to an ASM ClassVisitor in one visit
 * call. Only the header is emitted here; ClassGenerator writes the constructor held in this
 * description.
 */
package io.velradex.bytecode.model;

import io.velradex.bytecode.TypeUtils;

import java.util.List;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

@lombok.Value
@lombok.Builder(toBuilder=true)
public class ClassCharacteristic {
    /**
     * Stays 0 when unset, and ClassGenerator replaces 0 with its default version.
     */
    private final int javaVersion;
    @lombok.Builder.Default private final int accessFlag = Opcodes.ACC_PUBLIC;
    private final String name;
    private final String signature = null;
    @lombok.Builder.Default private final String superName = TypeUtils.binaryToInternal(Object.class.getName());
    @lombok.Singular
    private final List<String> ifaces;
    private final SpecificMethod constructor;
    
    public String getInternalName() {
        return TypeUtils.binaryToInternal(name);
    }
    
    public String getSuperInternalName() {
        return TypeUtils.binaryToInternal(superName);
    }
    
    /**
     * Converts each binary name in list order. With no interfaces the result is an empty array.
     */
    public String[] getInterfaceInternalNames() {
        int interfaceCount = ifaces.size();
        String[] interfaceInternalNames = new String[interfaceCount];
        for (int i = 0; i < interfaceCount; i++) {
            interfaceInternalNames[i] = TypeUtils.binaryToInternal(ifaces.get(i));
        }
        return interfaceInternalNames;
    }
    
    public void accept(ClassVisitor visitor) {
        visitor.visit(javaVersion, accessFlag, getInternalName(), signature, getSuperInternalName(), getInterfaceInternalNames());
    }
}
