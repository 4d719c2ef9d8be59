// Stands in for SoapUI's TestCaseRunner (SoapUI is not served by any registry here): the members
// the agent's SoapUI weaving helpers read.
package com.eviware.soapui.model.testsuite;

public interface TestCaseRunner {

    enum Status {
        INITIALIZED, RUNNING, CANCELED, FINISHED, FAILED
    }

    Status getStatus();

    long getTimeTaken();
}
