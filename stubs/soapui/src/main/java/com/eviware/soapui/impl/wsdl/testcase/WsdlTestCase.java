// Stands in for SoapUI's WsdlTestCase (SoapUI is not served by any registry here): a named test
// case of a suite whose config can disable it, the members the agent's SoapUI weaving helpers use.
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.testsuite.TestSuite;

public class WsdlTestCase {

    private final TestSuite testSuite;
    private final String name;
    private final Config config = new Config();

    public WsdlTestCase(TestSuite testSuite, String name) {
        this.testSuite = testSuite;
        this.name = name;
    }

    public TestSuite getTestSuite() {
        return testSuite;
    }

    public String getName() {
        return name;
    }

    public Config getConfig() {
        return config;
    }

    public boolean isDisabled() {
        return config.getDisabled();
    }

    public static class Config {
        private boolean disabled;

        public boolean getDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }
}
