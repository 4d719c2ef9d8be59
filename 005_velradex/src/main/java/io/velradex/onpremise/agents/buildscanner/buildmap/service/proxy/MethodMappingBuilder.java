/*
 * Sorts a class's method signatures into three groups and appends hashed method data for each
 * group to one result list. Anonymous and closure groups first pass through their own id builders.
 * The index stored for each method is the signature's class-local index, which ClassMappingBuilder
 * later replaces with a global one.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedMethodData;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * builds methods data. This method work with a specific order of building,
 * Simple methods will be built first, anonymous methods second and closure methods last.
 */
public class MethodMappingBuilder {

    private List<MethodSignature> allMethods;
    
    private List<MethodSignature> simpleMethods = new ArrayList<>(); 
    private List<MethodSignature> anonymousMethods = new ArrayList<>(); 
    private List<MethodSignature> closureMethods = new ArrayList<>(); 
    
    
    /**
     * Shared output of the build steps, whose order follows the order in which those steps run.
     */
    List<HashedMethodData> hashedMethodData = new ArrayList<>();
    
    
    
    public MethodMappingBuilder(List<MethodSignature> allMethods){
        this.allMethods  = allMethods;
    }
    
    
    public List<HashedMethodData> build(){
        // A null method list yields an empty result.
        if(allMethods == null){
            return hashedMethodData;
        }

        splitMethods();
        
        buildSimpleMethods();
        buildAnonymousMethods();
        buildClosureMethods();
        
        return hashedMethodData;
    }
    
    
    private void splitMethods() {
        for(MethodSignature methodSignature: allMethods){
            // The closure check comes first, so a method that is both a closure and anonymous goes
            // to the closure group.
            if(methodSignature.getClassification().isGroovyClosure()){
                closureMethods.add(methodSignature);
            }
            else if(methodSignature.isAnonymous()){
                anonymousMethods.add(methodSignature);
            }
            else{
                simpleMethods.add(methodSignature);
            }
        }
    }
    
    
    private void buildSimpleMethods() {
        for(MethodSignature simpleMethod: simpleMethods){
            hashedMethodData.add(buildMethodData(simpleMethod));
        }
        
    }

    private void buildAnonymousMethods(){
        if(anonymousMethods.isEmpty()){
            return;
        }
        
        // Method data is built from the signatures the id builder returns, not from the originals
        // held in anonymousMethods.
        List<MethodSignature> anonymousSignature = new AnonymousMethodsIdsBuilder().build(anonymousMethods);
        for(MethodSignature aSig: anonymousSignature){
            hashedMethodData.add(buildMethodData(aSig));
        }
    }
    
    private void buildClosureMethods(){
        if(closureMethods.isEmpty()){
            return;
        }
        
        List<MethodSignature> anonymousSignature = new ClosureMethodsIdsBuilder().build(closureMethods);
        for(MethodSignature aSig: anonymousSignature){
            hashedMethodData.add(buildMethodData(aSig));
        }
    }

    private HashedMethodData buildMethodData(MethodSignature mSig) {
        String uniqueId = mSig.getUniqueId();
        String displayName = MethodNamingHelper.buildDisplayNameForBuildMapping(mSig);

        String hash = mSig.getHash();

        // Position arrays hold line and column: the start has both, and the end has the line only,
        // with a null column.
        return new HashedMethodData(mSig.getIndex(), hash, uniqueId, mSig.getElementId(), displayName,
                new Integer[] { mSig.getStartLineNumber(), mSig.getColumnNumber() }, new Integer[] { mSig.getEndLineNumber(), null }, 
                new HashedMethodData.TechnologySpecificInfo(mSig), new HashedMethodData.MethodMetaData(mSig.isAnonymous()));
    }
    
    
}
