package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;

/**
 * A method visitor creator driven by an InstrumentMapping: it registers itself for every class
 * of the mapping. The woven calls go to the mapping's weaving class, which callers also name here.
 */
public abstract class InstrumentMappingVisitorCreator<T extends Enum<T>> extends MatchMethodVisitorCreator {

    private final InstrumentMapping<T> instrumentMapping;

    protected InstrumentMappingVisitorCreator(InstrumentMapping<T> instrumentMapping, String weavingHelperInternalClassName) {
        this.instrumentMapping = instrumentMapping;
    }

    /**
     * The first call here triggers the mapping's lazy initMapping.
     */
    public void registerMatchingClasses() {
        for (String internalClassName : instrumentMapping.getInstrumentedClassNames()) {
            // Each name is in internal form, with slashes, as the mapping stores it.
            TestFrameworkIntegrationsInitializer.addEntry(internalClassName, this);
        }
    }
}
