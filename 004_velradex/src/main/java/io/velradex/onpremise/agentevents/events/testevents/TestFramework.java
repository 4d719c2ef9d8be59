/*
 * Fixed set of test framework names, including an Undefined constant.
 */
package io.velradex.onpremise.agentevents.events.testevents;

public enum TestFramework {
    Junit3, JUnit4, JUnit4WithJunit3Style, JUnit5, TestNG, JMeter, SoapUI, Cucumber, Karate, Spock, ScalaTest, JBehave, KotlinTest, Undefined
}
