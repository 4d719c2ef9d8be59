/*
 * Wraps the build footprints of every app for one test execution, with the test name, execution id
 * and a local timestamp taken at construction. Its size, used through ISizable, is the sum of the
 * apps' estimates.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.commons.datachunks.ISizable;

import java.util.ArrayList;

public class ExecutionFootprints implements ISizable{

    private String testName;
    private String executionId;
    private long localTime;
    private ArrayList<BuildFootprints> apps = new ArrayList<>();

    public ExecutionFootprints() {
        // Stamps creation time in milliseconds; setLocalTime can replace it.
        localTime = System.currentTimeMillis();
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public ArrayList<BuildFootprints> getApps() {
        return apps;
    }

    public void setApps(ArrayList<BuildFootprints> apps) {
        this.apps = apps;
    }

    /**
     * Sums each app's running estimate, for example 200 and 150 give 350; an empty list gives 0,
     * and apps must not be null here.
     */
    @Override
    public int getSize() {
        int size = 0;
        for(BuildFootprints app : apps) {
            size += app.getEstimatedSize();
        }
        return size;
    }

    @Override
    public String toString() {
        return String.format("FootprintsItem (testName=%s, executionId=%s, localTime=%s, apps=%s)", testName, executionId, localTime, apps);
    }
}
