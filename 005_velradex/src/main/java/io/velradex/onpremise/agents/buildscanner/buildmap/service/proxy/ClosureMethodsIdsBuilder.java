/*
 * Builds element ids for closure methods after removing the closure index from the owning class
 * name. The id is composed from the access flags, "class.method" without that index, and the
 * descriptor, while the rest of the id building is inherited from AnonymousMethodsIdsBuilder.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.GroovyNamingHelper;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;

public class ClosureMethodsIdsBuilder extends AnonymousMethodsIdsBuilder {

    @Override
    protected String removeIndexFromElementId(MethodSignature methodSig) {
        String classWithOutIndex = GroovyNamingHelper.removeClosureIndex(methodSig.getClassName());
        String classAndMethodName = classWithOutIndex + "." + methodSig.getName();
        
        String newElementId = MethodNamingUtils.getElementId(methodSig.getAccess(), classAndMethodName, methodSig.getDescriptor());
        
        return newElementId;
    }

}
