/*
 * Names of JUnit5WeavingHelper methods, matched by JUnit5ExecutionVisitor through name().
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5;

public enum JUnit5FunctionName
{
    executionStarted,
    executionSkipped,
    executionFinished
}
