// Stands in for SoapUI's TestSuite (SoapUI is not served by any registry here): the members the
// agent's SoapUI weaving helpers read.
package com.eviware.soapui.model.testsuite;

public class TestSuite {

    private final String name;

    public TestSuite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
