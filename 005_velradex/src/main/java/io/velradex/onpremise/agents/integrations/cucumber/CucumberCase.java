/*
 * Names each kind of Cucumber method hook the instrumentation table can select.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

public enum CucumberCase
{
	ctor,
	startTest_V1,
	endTest_V1,
   skipTest_V23,
   skipTest_V4,
   skipTest_V5,
   shouldBeSkipped
}
