/*
 * Checks that getValue maps each TestNG test level to its listener, and that a null level falls
 * back to the default listener.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.testng.Assert;
import io.velradex.dependencies.org.testng.annotations.DataProvider;
import io.velradex.dependencies.org.testng.annotations.Test;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public class TestNGListenerTypeTest {

    @DataProvider
    public static Object[][] values() {
        // Each row is a level and its expected listener, passed to the test method as its two
        // arguments; the null row covers the fallback path.
        return new Object[][]{
                {TiaSettings.TestNGTestLevel.method, TestNGListenerType.TestNGDefaultListener}
                , {TiaSettings.TestNGTestLevel.testClass, TestNGListenerType.TestNGTestClassListener}
                , {TiaSettings.TestNGTestLevel.suiteTest, TestNGListenerType.TestNGSuiteTestListener}
                , {null, TestNGListenerType.TestNGDefaultListener} // unknown - fallback to default
        };
    }

    @Test(dataProvider = "values")
    public void getValue_anyValueInput_alwaysRetursValidResult(TiaSettings.TestNGTestLevel testLevel, TestNGListenerType expectedListenerType){
        Assert.assertEquals(TestNGListenerType.getValue(testLevel), expectedListenerType);
    }

}
