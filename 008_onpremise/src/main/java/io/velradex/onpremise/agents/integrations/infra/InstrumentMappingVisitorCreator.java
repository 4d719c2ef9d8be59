package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;

/**
 * A method visitor creator driven by an InstrumentMapping: it registers itself for every class
 * of the mapping.
 */
public abstract class InstrumentMappingVisitorCreator<T extends Enum<T>> extends MatchMethodVisitorCreator {

    private final InstrumentMapping<T> instrumentMapping;
    private final String weavingHelperInternalClassName;

    protected InstrumentMappingVisitorCreator(InstrumentMapping<T> instrumentMapping, String weavingHelperInternalClassName) {
        this.instrumentMapping = instrumentMapping;
        this.weavingHelperInternalClassName = weavingHelperInternalClassName;
    }

    public void registerMatchingClasses() {
        for (String internalClassName : instrumentMapping.getInstrumentedClassNames()) {
            TestFrameworkIntegrationsInitializer.addEntry(internalClassName, this);
        }
    }

    public InstrumentMapping<T> getInstrumentMapping() {
        return instrumentMapping;
    }

    public String getWeavingHelperInternalClassName() {
        return weavingHelperInternalClassName;
    }
}
