package io.velradex.onpremise.agents.integrations.testng;

/**
 * The TestNG methods the agent weaves: the no-argument constructor of its TestNG listener.
 */
public enum TestNGCase {
    /**
     * TestNGMethodVisitor passes this constant to tryModifyMethod on constructor exit.
     */
    ctor
}
