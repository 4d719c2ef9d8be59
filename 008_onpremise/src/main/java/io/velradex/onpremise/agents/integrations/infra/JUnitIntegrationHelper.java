package io.velradex.onpremise.agents.integrations.infra;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;

import java.util.concurrent.ConcurrentHashMap;

public abstract class JUnitIntegrationHelper extends TestFrameworkIntegrationHelper {
    private static Logger LOG = LogFactory.getLogger(JUnitIntegrationHelper.class);
    private ConcurrentHashMap<String, Long> testStartTimeMap = new ConcurrentHashMap<>();
    private final JUnitVersionMonitor.JUnitVersion junitVersion;


    protected JUnitIntegrationHelper(JUnitVersionMonitor.JUnitVersion junitVersion) {
        super();
        this.junitVersion = junitVersion;
    }

    protected boolean isInstrumentedVersion() {
        if (JUnitVersionMonitor.INSTANCE.isRelevantVersion(junitVersion)) {
            return true;
        }
        LOG.debug("current JUnit version is {}, '{}' is not relevant",  JUnitVersionMonitor.INSTANCE.getCurrentVersion(), this.getClass().getSimpleName());
        return false;
    }

    protected void initTestStartTime(String testName) {
        testStartTimeMap.put(testName,System.currentTimeMillis());
    }

    protected long calculateTestDuration(String testName) {
        long currentTestEndTime = System.currentTimeMillis();
        long currentTestStartTime = testStartTimeMap.get(testName);
        if(currentTestEndTime > currentTestStartTime) {
            return currentTestEndTime - currentTestStartTime;
        }
        return 0;
    }

    @Generated
    public JUnitVersionMonitor.JUnitVersion getJunitVersion() {
        return junitVersion;
    }
}
