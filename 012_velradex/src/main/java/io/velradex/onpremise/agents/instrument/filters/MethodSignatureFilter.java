/*
 * One-method contract where match returns true when the filter selects the given method signature.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

public interface MethodSignatureFilter {
    boolean match(MethodSignature signature);
}
