/*
 * Holds one hashed class entry for a build scan. The hash, class name and relative path come from
 * a class signature. The per-method and per-line entries are attached later through setters.
 * Access flags, superclass, interfaces and annotations are grouped in a nested object that prints
 * itself as JSON.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HashedClassData extends HashedCodeElement {
    private String logicalPath;
    private String physicalPath;
    private List<HashedMethodData> methods;
    private List<HashedLineData> lines;
    private ClassAdditionalInfo techSpecificInfo;

    /**
     * Takes the hash, class name and relative path from the signature; methods and lines stay null
     * until their setters are called.
     */
    public HashedClassData(ClassSignature classSignature) {
        super(classSignature.getHash());
        this.logicalPath = classSignature.getClassName();
        this.physicalPath = classSignature.getRelativePath();
        if (classSignature != null) {
            this.techSpecificInfo = new ClassAdditionalInfo(classSignature);
        }
    }


    @Override
    public String toString() {
        return String.format("HashedClassData (hash='%s', logicalPath='%s', physicalPath='%s', techSpecificInfo=%s, methods:%s, lines:%s]",
                getHash(), logicalPath, physicalPath, techSpecificInfo, methods, lines);
    }

    @NoArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class ClassAdditionalInfo {

        /**
         * The default of -1 remains when the nested object is built with no signature or through
         * the no-argument constructor.
         */
        private int access = -1;

        private String superName;

        private List<String> interfaces = new ArrayList<>();

        private List<AnnotationInfo> annotations = new ArrayList<>();

        public ClassAdditionalInfo(ClassSignature classSignature) {
            if (classSignature != null) {
                this.access = classSignature.getAccess();
                this.superName = classSignature.getSuperName();
                this.interfaces = classSignature.getInterfaces();
                this.annotations = classSignature.getAnnotations();
            }
        }


        @Override
        public String toString() {
            // Renders the access flags, superclass name, interfaces and annotations as JSON text
            // through the shared mapper.
            return JsonObjectMapper.toJson(this);
        }

    }

}
