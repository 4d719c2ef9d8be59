/*
 * Chooses and initializes the coverage manager used by the test listener, based on the footprints
 * settings and the feature data. With v6 off, it returns a new v5 manager. Otherwise V2 and V3 are
 * set up through static init calls and then fetched through getInstance rather than constructed
 * here.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.testlistener.config.CodeCoverageManagerVersion;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

/**
 * Footprints v6 (the default) collect hits in coverage contexts (CodeCoverageManagerV2, per
 * thread when enabled, or V3 as featuresData.codeCoverageManagerVersion says); otherwise the v5
 * manager collects them for the v5 footprints controllers.
 */
public final class CodeCoverageManagerFactory {

    public static ICodeCoverageManager createCodeCoverageManager(TestListenerConfiguration configuration,
                                                                 TimeClockDispatcher timeClockDispatcher,
                                                                 OtelExclusionsManager otelExclusionsManager,
                                                                 CodeCoverageContextFactory codeCoverageContextFactory) {
        // With v6 off, the clock dispatcher, the exclusions manager and the context factory are
        // not used.
        if (!configuration.getFootprintsSettings().isFootprintsEnableV6()) {
            return new CodeCoverageManager();
        }
        // On the v6 path V2 is always initialized, because V3 is initialized with the V2 instance.
        CodeCoverageManagerV2.init(timeClockDispatcher, otelExclusionsManager,
                configuration.isEnablePerThreadCoverage(), codeCoverageContextFactory);
        // Any version other than V3, including the default V2, returns the V2 instance.
        if (configuration.getFeaturesData().getCodeCoverageManagerVersion() == CodeCoverageManagerVersion.V3) {
            CodeCoverageManagerV3.init(CodeCoverageManagerV2.getInstance());
            return CodeCoverageManagerV3.getInstance();
        }
        return CodeCoverageManagerV2.getInstance();
    }

    private CodeCoverageManagerFactory() {
    }
}
