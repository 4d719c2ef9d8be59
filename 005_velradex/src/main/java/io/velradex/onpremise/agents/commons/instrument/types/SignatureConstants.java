/*
 * Utility holder for one shared index sentinel, -1, which lies outside every zero-based range.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SignatureConstants {

    public static int UNDEFINED_INDEX = -1;

}
