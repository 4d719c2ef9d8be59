/*
 * Declares which SoapUI methods get calls to SoapUIWeavingHelper injected, and hands out a
 * SoapUIMethodVisitor for each matching method. SOAPUI_INSTRUMENT_MAPPING maps a target class to
 * pairs of a target method key (name plus descriptor) and a helper method key. createMethodVisitor
 * consults that mapping for every method it is offered. The helper names and descriptors here must
 * agree with the static methods in SoapUIWeavingHelper and with the arguments SoapUIMethodVisitor
 * loads, or the injected call cannot be resolved at run time.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * creates method visitors per class
 *
 */
public class SoapUIMethodVisitorCreator extends InstrumentMappingVisitorCreator<SoapUICase> {

    /**
     * Class names are in the slash-separated internal form that bytecode tools use.
     */
    public static final String SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestSuiteRunner";
    public static final String SOAPUI_WSDL_TEST_CASE_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestCase";
                    
    /**
     * runTestCase takes a WsdlTestCase and a boolean and returns a TestCaseRunner. The injected
     * code reads the test case from local slot 1 at both entry and exit, and also reads slot 4 at
     * exit.
     */
    public static final String RUN_TEST_CASE = "runTestCase";
    /**
     * A match needs the name and the descriptor to agree with the loaded bytecode.
     */
    private static final String RUN_TEST_CASE_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Z)Lcom/eviware/soapui/model/testsuite/TestCaseRunner;";
    
    /**
     * isDisabled on WsdlTestCase takes no arguments and returns boolean, and its entry is where
     * the skip hook is placed.
     */
    public static final String IS_DISABLED = "isDisabled";
    private static final String IS_DISABLED_DESCRIPTOR = "()Z";
            
    /**
     * The internal name of the helper class, given both to the mapping and to the superclass.
     */
    private static final String SOAPUI_WEAVING_HELPER = Type.getInternalName(SoapUIWeavingHelper.class);

    public static final String TEST_START_METHOD = "notifyTestCaseStart";
    /**
     * Takes only the test case, matching the single ALOAD 1 the visitor emits before the call.
     */
    public static final String TEST_START_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";
    
    public static final String TEST_END_METHOD = "notifyTestCaseEnd";
    /**
     * Two parameters, matching the visitor loading slot 1 and then slot 4, so the stack order must
     * follow this descriptor.
     */
    public static final String TEST_END_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Lcom/eviware/soapui/model/testsuite/TestCaseRunner;)V";
            
    public static final String TEST_SKIP_METHOD = "applyTiaRecommendations";
    /**
     * Takes the test case, which at isDisabled entry is 'this' in slot 0.
     */
    public static final String TEST_SKIP_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";
    
    public static final InstrumentMapping<SoapUICase> SOAPUI_INSTRUMENT_MAPPING = new InstrumentMapping<SoapUICase>(SOAPUI_WEAVING_HELPER) {
        @Override
        protected Map<String, List<InstrumentMapping.MethodMapping<SoapUICase>>> initMapping() {

            Map<String, List<InstrumentMapping.MethodMapping<SoapUICase>>> classesInstrumentationMapping = new HashMap<>();

            // The start and end mappings share the same target key, so runTestCase gets both an
            // entry call and an exit call.
            InstrumentMapping.MethodMapping<SoapUICase> testCaseStartMapping = new InstrumentMapping.MethodMapping<>(SoapUICase.TEST_CASE_START, 
                        new MethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR), 
                        new MethodKey(TEST_START_METHOD, TEST_START_DESCRIPTOR));

            InstrumentMapping.MethodMapping<SoapUICase> testCaseEndMapping = new InstrumentMapping.MethodMapping<>(SoapUICase.TEST_CASE_END, 
                        new MethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR), 
                        new MethodKey(TEST_END_METHOD, TEST_END_DESCRIPTOR));

            // The skip hook runs at entry of isDisabled, so a test that TIA excludes is disabled
            // before the original method body produces its answer.
            InstrumentMapping.MethodMapping<SoapUICase> testCaseSkipMapping = new InstrumentMapping.MethodMapping<>(SoapUICase.TEST_CASE_SKIP, 
                        new MethodKey(IS_DISABLED, IS_DISABLED_DESCRIPTOR), 
                        new MethodKey(TEST_SKIP_METHOD, TEST_SKIP_DESCRIPTOR));

            // Only two classes have entries, and any other class matches nothing.
            classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME, Arrays.asList(testCaseStartMapping, testCaseEndMapping));
            classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_CASE_CLASS_NAME,         Arrays.asList(testCaseSkipMapping));

            return classesInstrumentationMapping;
        }
    };

    public SoapUIMethodVisitorCreator() {
        super(SOAPUI_INSTRUMENT_MAPPING, SOAPUI_WEAVING_HELPER);
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
                                             String[] exceptions, MethodVisitor mv, String className) {

        // The class name is converted before matching, and a slash form is passed to the visitor.
        // Null is returned for every method the mapping does not match.
        if (SOAPUI_INSTRUMENT_MAPPING.match(ClassNameConverter.classToBinaryName(className), methodName, descriptor))
            return new SoapUIMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className), SOAPUI_INSTRUMENT_MAPPING);
        else
            return null;
    }
}
