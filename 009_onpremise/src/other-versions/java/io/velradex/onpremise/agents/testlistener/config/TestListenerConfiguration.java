/*
 * Holds the test listener's settings on top of the shared ConfigurationData: class loader and jar
 * exclusions, the meta JSON path, nested feature, debug and TIA settings, and test participants.
 * Lombok @Data supplies the accessors, and with callSuper the generated equals and hashCode
 * include the parent's fields. clone copies the three nested settings objects so that a copy can
 * be changed apart from its source. setTestStage keeps environmentName equal to the test stage,
 * and createPropConverters lists each of this class's fields for the string form built by
 * toString.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.tia.config.TiaSettings;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class TestListenerConfiguration extends ConfigurationData
{

    private String classLoadersExcluded = "org.powermock.core.classloader.MockClassLoader";

    @Deprecated   // kept in sync with the test stage by setTestStage
    private String environmentName = "Unit Tests";

    private String pathToMetaJson;

    private String jarToExclude;

    private FeaturesData featuresData = new FeaturesData();

    private DebugSettings debugSettings = new DebugSettings();

    private TiaSettings tiaSettings = new TiaSettings();

    /**
     * Has no default, so it stays null until set, unlike the nested settings objects above.
     */
    private List<ParticipantInfo> testParticipants;

    public TestListenerConfiguration() {
    }

    public TestListenerConfiguration(boolean footprintsV6) {
        super(footprintsV6);
    }

    @Override
    public TestListenerConfiguration clone() {
        try {
            // The parent clone gives the copy; the nested settings are then replaced with their
            // own clones so the copy does not share them with the original.
            TestListenerConfiguration cloned = (TestListenerConfiguration) super.clone();
            cloned.setFeaturesData(featuresData.clone());
            cloned.setDebugSettings(debugSettings.clone());
            cloned.setTiaSettings(tiaSettings.clone());
            return cloned;
        } catch (CloneNotSupportedException e) {
            // On failure the caller gets the original object, so changes made to the supposed copy
            // reach this configuration too.
            AgentLifeCycle.notifyExceptionWarning(this.getClass(), "failed to clone data, using the original object", e);
            return this;
        }
    }

    /**
     * These four getters read through to the current debugSettings, so they follow any replacement
     * made with setDebugSettings.
     */
    public Boolean isShowBytecodeAfterInstrumentation() {
        return debugSettings.getShowBytecodeAfterInstrumentation();
    }

    public Boolean isShowBytecodeBeforeInstrumentation() {
        return debugSettings.getShowBytecodeBeforeInstrumentation();
    }

    public String getIncludedClassesLoadingStackTrace() {
        return debugSettings.getIncludedClassesLoadingStackTrace();
    }

    public String getExcludedClassMethods() {
        return debugSettings.getExcludedClassMethods();
    }

    @Override
    public void setTestStage(String testStage) {
        // The parent is updated first, then the deprecated environmentName is mirrored so that
        // readers of either field see the same stage.
        super.setTestStage(testStage);
        environmentName = testStage;
    }

    @Override
    public String toString() {
        return toStringProperties("TestListenerConfiguration", false, WITHOUT_CONVERTER);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Extends the parent's list with this class's fields; the nested settings are added
        // through their own converters rather than as simple values.
        StringableConfiguration.PropConvertList propConverts = super.createPropConverters();
        propConverts.putSimpleProperty("classLoadersExcluded", classLoadersExcluded);
        propConverts.putSimpleProperty("pathToMetaJson", pathToMetaJson);
        propConverts.putSimpleProperty("environmentName", environmentName);
        propConverts.putSimpleProperty("jarToExclude", jarToExclude);

        propConverts.add(new FeaturesData.FeaturesDataPropValueConverter("featuresData", featuresData));
        propConverts.putSimplePropList("testParticipants", testParticipants);
        propConverts.add(new DebugSettings.DebugSettingsPropValueConverter("debugSettings", debugSettings));
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        return propConverts;
    }
}
