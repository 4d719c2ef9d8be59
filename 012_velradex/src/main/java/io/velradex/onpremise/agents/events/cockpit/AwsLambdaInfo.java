/*
 * Immutable value object holding AWS Lambda environment strings such as handler, function name,
 * version, memory size and region, built through the Lombok builder, with generated getters,
 * equals, hashCode and toString.
 */
package io.velradex.onpremise.agents.events.cockpit;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
@Getter
public final class AwsLambdaInfo {

    private final String handler;
    private final String awsLambdaFunctionName;
    private final String awsLambdaFunctionVersion;
    private final String awsLambdaInitializationType;
    private final String awsLambdaFunctionMemorySize;
    private final String awsLambdaLogStreamName;
    private final String lambdaTaskRoot;
    private final String awsExecutionEnv;
    private final String awsRegion;

}
