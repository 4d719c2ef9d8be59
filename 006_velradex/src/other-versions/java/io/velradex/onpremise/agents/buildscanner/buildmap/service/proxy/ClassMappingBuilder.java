/*
 * Turns a map of class signatures into a list of hashed class records, each holding its methods
 * and lines, and skips null and test-class entries. For each class, methods are mapped first, and
 * lines are kept only if their method index appears among those mapped methods. Every method index
 * is then renumbered from a counter shared by all classes built by this instance, and each line is
 * rewritten to match. A class whose mapping throws is recorded in the errors container and left
 * out of the result. The counter and the result list are instance fields that are never reset, so
 * repeated build calls keep adding to them.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedLineData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedMethodData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.FileErrorsContainer;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;

public class ClassMappingBuilder {

    private static Logger LOG = LogFactory.getLogger(ClassMappingBuilder.class);
    public static final String MAPPING_FAILURES = "Build mapping failures: ";

    private int globalMethodsCtr = 0;
    private List<HashedClassData> classesMapping = new ArrayList<>();
    @Getter
    private FileErrorsContainer errorsContainer = new FileErrorsContainer();


    /**
     * Duplicate indices collapse in the set, so the result only answers whether an index is
     * present.
     */
    public static Set<Integer> collectMethodIndices(List<HashedMethodData> methods) {
        Set<Integer> methodsIndices = new HashSet<>();
        for (HashedMethodData methodData : methods) {
            methodsIndices.add(methodData.getMethodIndex());
        }
        return methodsIndices;
    }

    public List<HashedClassData> build(Map<String, ClassSignature> allFiles) {
        for (ClassSignature cSig : allFiles.values()) {
            if (cSig == null) {
                continue;
            }

            if (cSig.isTestClass()) {
                LOG.debug("Skipped mapping of test class '{}'", cSig.getClassName());
                continue;
            }

            buildClassData(cSig);
        }

        notifyMappingResults();

        return classesMapping;
    }


    private void buildClassData(ClassSignature signature) {
        try {
            HashedClassData classData = new HashedClassData(signature);
            String className = signature.getClassName();
            String classPackageName = signature.getClassPackage();

            List<HashedMethodData> methods = new MethodMappingBuilder(signature.getMethods()).build();
            Set<Integer> methodIndices = collectMethodIndices(methods);
            // Lines are filtered against the class-local method indices, so this must run before
            // setGlobalMethodsIndices rewrites those indices to global ones.
            List<HashedLineData> lines = toLineData(signature.getLines(), className, classPackageName, methodIndices);

            classData.setMethods(methods);
            classData.setLines(lines);

            setGlobalMethodsIndices(classData);
            classesMapping.add(classData);
        } catch (Throwable e) {
            errorsContainer.addFileError(signature.getClassName(), signature.getSourceFile(), e);
            LOG.error("Failed to map signature of class '{}' (file: '{}')", signature.getClassName(), signature.getRelativePath(), e);
        }
    }

    /**
     * With the counter at 5 and methods at local indices 0 and 1, the methods become 5 and 6 and
     * the counter ends at 7, while a line at local index 1 becomes 6. Every line finds its index
     * in the map because toLineData kept only lines whose index belongs to a mapped method.
     */
    private void setGlobalMethodsIndices(HashedClassData classData) {
        Map<Integer, Integer> old2NewIndex = new HashMap<>();
        for (HashedMethodData methodData : classData.getMethods()) {
            old2NewIndex.put(methodData.getMethodIndex(), globalMethodsCtr);
            methodData.setMethodIndex(globalMethodsCtr++);
        }

        for (HashedLineData lineData : classData.getLines()) {
            lineData.setMethodIndex(old2NewIndex.get(lineData.getMethodIndex()));
        }
    }

    /**
     * The fileName argument receives the class name, and an empty index set yields an empty list.
     */
    private List<HashedLineData> toLineData(List<LineSignature> lines, String fileName, String packageName, Set<Integer> methodIndices) {
        List<HashedLineData> results = new ArrayList<>();

        for (LineSignature lineSignature : lines) {
            if (!methodIndices.contains(lineSignature.getMethodIndex())) {
                continue;
            }

            HashedLineData ld = new HashedLineData(lineSignature, fileName);
            results.add(ld);

        }
        return results;

    }

    private void notifyMappingResults() {
        // Errors are reported, prefixed with MAPPING_FAILURES, only once every class has been
        // attempted.
        errorsContainer.notifyErrors(MAPPING_FAILURES);
        LOG.debug("Created classes mapping:{}", LogLevelToStringFormatter.toString(Level.DEBUG,classesMapping));
    }

}
