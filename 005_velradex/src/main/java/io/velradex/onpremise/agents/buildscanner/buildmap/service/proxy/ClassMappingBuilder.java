/*
 * Turns class signatures into hashed class records for the build map, and gives every method a
 * build-wide index. build walks the signatures and skips null and test ones. For each remaining
 * class it builds method data through MethodMappingBuilder and keeps only the lines whose method
 * index belongs to a built method. It then renumbers methods and lines from one counter that every
 * class handled by this builder shares. A class whose mapping throws is recorded and left out of
 * the result, and the recorded errors are reported once, after all classes are done.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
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

/**
 * Maps method local index to global method index for building lines of code. This is needed since we build lines of code
 * per class by holding a parallel list of all method data, we know the order of which method contains what lines, but we
 * have only a local index for each method (which is 0.. number of methods in the class).
 */
public class ClassMappingBuilder {
    
    private static Logger LOG = LogFactory.getLogger(ClassMappingBuilder.class);
    
    public static final String MAPPING_FAILURES = "Build mapping failures: ";
    
    /**
     * Next free global method index; it keeps growing across classes, so each method handled by
     * this builder gets its own value.
     */
    private int globalMethodsCtr = 0;
    
    private List<HashedClassData> classesMapping = new ArrayList<>();
    
    /**
     * Collects per-class mapping failures and is exposed by a getter so callers can inspect them
     * after build.
     */
    @Getter
    private FileErrorsContainer errorsContainer = new FileErrorsContainer();
    
    /**
     * Collects all indices of methods as they appeared in the original signature.
     */
    public static Set<Integer> collectMethodIndices(List<HashedMethodData> methods){
        // Duplicate indices collapse into one entry, and an empty list yields an empty set.
        Set<Integer> methodsIndices = new HashSet<>();
        for(HashedMethodData methodData: methods){
            methodsIndices.add(methodData.getMethodIndex());
        }
        
        return methodsIndices;
    }
    
    public List<HashedClassData> build(Map<String, ClassSignature> allFiles) {
        // Only the map values are read; the keys play no part in the mapping.
        for(ClassSignature cSig: allFiles.values()){
            if(cSig == null){
                continue;
            }
            if(cSig.isTestClass()){
                LOG.debug("Skipped mapping of test class '{}'", cSig.getClassName());
                continue;
            }
            
            buildClassData(cSig);
        }
        // Errors are reported once, after every class has been tried, so one failing class does
        // not stop the rest.
        notifyMappingResults();
        
        return classesMapping;
    }
    
    private void buildClassData(ClassSignature signature){
        try{
            HashedClassData classData = new HashedClassData(signature);
            String className = signature.getClassName();
            String classPackageName = signature.getClassPackage();
            
            List<HashedMethodData> methods = new MethodMappingBuilder(signature.getMethods()).build();
            Set<Integer> methodIndices = collectMethodIndices(methods);
            
            List<HashedLineData> lines = toLineData(signature.getLines(),  className, classPackageName, methodIndices); 
            
            classData.setMethods(methods);
            classData.setLines(lines);
            
            setGlobalMethodsIndices(classData);
            classesMapping.add(classData);
        }
        catch( Throwable e){
            // Throwable is caught, so any failure drops only this class and it never reaches
            // classesMapping; the error is kept under the class name and source file.
            errorsContainer.addFileError(signature.getClassName(), signature.getSourceFile(), e);
            LOG.error("Failed to map signature of class '{}' (file: '{}')", signature.getClassName(), signature.getRelativePath(), e);
        }
    }

    
    /**
     * Renumbers methods from local to global indices and rewrites each line's method index through
     * the old-to-new map. Example: with the counter at 5, methods with local indices 0, 1 and 2
     * become 5, 6 and 7, a line pointing at 1 now points at 6, and the counter ends at 8.
     */
    private void setGlobalMethodsIndices(HashedClassData classData) {
        
        Map<Integer, Integer> old2NewIndex = new HashMap<>();
        for(HashedMethodData methodData: classData.getMethods() ){
            old2NewIndex.put(methodData.getMethodIndex(), globalMethodsCtr);
            methodData.setMethodIndex(globalMethodsCtr++);
        }
        
        for(HashedLineData lineData: classData.getLines() ){
            lineData.setMethodIndex(old2NewIndex.get(lineData.getMethodIndex()));
        }
        
    }

    
    private List<HashedLineData> toLineData(List<LineSignature> lines, String fileName, String packageName, Set<Integer> methodIndices) {
        List<HashedLineData> results = new ArrayList<>();
        for(LineSignature lineSignature: lines){
            // Lines of methods that produced no method data are dropped, so
            // setGlobalMethodsIndices finds a mapping for every line that is kept.
            if(!methodIndices.contains(lineSignature.getMethodIndex())){
                continue;
            }
            
            // The line data receives the class name, which arrives here as fileName.
            HashedLineData ld = new HashedLineData(lineSignature, fileName);
            results.add(ld);
        }
        
        return results;
        
    }

    private void notifyMappingResults(){
        errorsContainer.notifyErrors(MAPPING_FAILURES);
        
        LOG.debug("Created classes mapping:{}",  LogLevelToStringFormatter.toString(Level.DEBUG, classesMapping));
    }
}
