/*
 * Declares which SoapUI methods are instrumented and which static helper methods are injected into
 * them, then hands each matching method to SoapUIMethodVisitor. The mapping is built once in the
 * static SOAPUI_INSTRUMENT_MAPPING. It keys internal class names to lists of method mappings, and
 * each mapping pairs a case constant, the target method key and the helper method key. runTestCase
 * in the suite runner gets both the start and end hooks, while isDisabled in the test case gets
 * the skip hook. The helper names and descriptors here must match the static methods in
 * SoapUIWeavingHelper.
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
 * This bytecode manipulation adds a hook into Soapui in two locations.
 * <p>
 * First, in the test suite runner's runTestCase instance method ("runTestCase", "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Z)Lcom/eviware/soapui/model/testsuite/TestCaseRunner;")
 * we call static functions of the weaving helper class with a reference to the WsdlTestCase
 * instance being processed.
 * <p>
 * Second, in WsdlTestCase:
 * <p>
 * - isDisabled()Z WsdlTestCase
 * <p>
 * We call the helper static function with a reference to the current WsdlTestCase instance.
 */
public class SoapUIMethodVisitorCreator extends InstrumentMappingVisitorCreator<SoapUICase> {
	public static final String SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestSuiteRunner";
	public static final String SOAPUI_WSDL_TEST_CASE_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestCase";
	public static final String RUN_TEST_CASE = "runTestCase";
	/**
	 * Matches only the overload taking a WsdlTestCase and a boolean and returning a
	 * TestCaseRunner; other runTestCase overloads are not matched.
	 */
	private static final String RUN_TEST_CASE_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Z)Lcom/eviware/soapui/model/testsuite/TestCaseRunner;";

	public static final String IS_DISABLED = "isDisabled";
	private static final String IS_DISABLED_DESCRIPTOR = "()Z";

	private static final String SOAPUI_WEAVING_HELPER = Type.getInternalName(SoapUIWeavingHelper.class);
	
	public static final String TEST_START_METHOD = "notifyTestCaseStart";
	public static final String TEST_START_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";
	
	public static final String TEST_END_METHOD = "notifyTestCaseEnd";
	/**
	 * The second parameter has the same type that runTestCase returns.
	 */
	public static final String TEST_END_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Lcom/eviware/soapui/model/testsuite/TestCaseRunner;)V";

	/**
	 * The skip hook applies TIA exclusion to the test case whose isDisabled is being instrumented.
	 */
	public static final String TEST_SKIP_METHOD = "applyTiaRecommendations";
	public static final String TEST_SKIP_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";

	public static final InstrumentMapping<SoapUICase> SOAPUI_INSTRUMENT_MAPPING = new InstrumentMapping<SoapUICase>(SOAPUI_WEAVING_HELPER) {

		@Override
		protected Map<String, List<MethodMapping<SoapUICase>>> initMapping() {
			Map<String, List<MethodMapping<SoapUICase>>> classesInstrumentationMapping = new HashMap<>();
			
			MethodMapping<SoapUICase> testCaseStartMapping =
					new MethodMapping<>(SoapUICase.TEST_CASE_START, new MethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR), new MethodKey(TEST_START_METHOD, TEST_START_DESCRIPTOR));
			MethodMapping<SoapUICase> testCaseEndMapping =
					new MethodMapping<>(SoapUICase.TEST_CASE_END, new MethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR), new MethodKey(TEST_END_METHOD, TEST_END_DESCRIPTOR));
			MethodMapping<SoapUICase> testCaseSkipMapping =
					new MethodMapping<>(SoapUICase.TEST_CASE_SKIP, new MethodKey(IS_DISABLED, IS_DISABLED_DESCRIPTOR), new MethodKey(TEST_SKIP_METHOD, TEST_SKIP_DESCRIPTOR));

			// Both runner mappings share one method key, so a single match on runTestCase carries
			// both the start and end hooks.
			classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME, Arrays.asList(testCaseStartMapping, testCaseEndMapping));
			classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_CASE_CLASS_NAME, Arrays.asList(testCaseSkipMapping));
			
			return classesInstrumentationMapping;
		}
	};

	public SoapUIMethodVisitorCreator() {
		super(SOAPUI_INSTRUMENT_MAPPING, SOAPUI_WEAVING_HELPER);
	}


	/**
	 * Returns a SoapUI method visitor for methods found in the instrumentation mapping, null otherwise.
	 */
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {

		// The lookup uses the binary class name, while the visitor receives the name with dots
		// replaced by slashes.
		if (SOAPUI_INSTRUMENT_MAPPING.match(ClassNameConverter.classToBinaryName(className), methodName, descriptor)) {
			return new SoapUIMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className), SOAPUI_INSTRUMENT_MAPPING);
		}

		return null;
	}

}
