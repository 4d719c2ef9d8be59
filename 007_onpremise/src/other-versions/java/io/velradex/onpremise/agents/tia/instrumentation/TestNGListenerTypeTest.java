/*
 * Checks `TestNGListenerType.getValue` against a table of level/listener pairs, each row run as
 * one TestNG case.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agents.tia.config.TiaSettings;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TestNGListenerTypeTest {

    @DataProvider
    public static Object[][] values()
    {
        return new Object[][]{
                {TiaSettings.TestNGTestLevel.method, TestNGListenerType.TestNGDefaultListener},
                {TiaSettings.TestNGTestLevel.testClass, TestNGListenerType.TestNGTestClassListener},
                {TiaSettings.TestNGTestLevel.suiteTest, TestNGListenerType.TestNGSuiteTestListener},

                {null, TestNGListenerType.TestNGDefaultListener},
        };
    }

    @Test(dataProvider = "values")
    public void getValue_anyValueInput_alwaysRetursValidResult(TiaSettings.TestNGTestLevel testLevel, TestNGListenerType expectedListenerType)
    {
        Assert.assertEquals(TestNGListenerType.getValue(testLevel), expectedListenerType);
    }
}
