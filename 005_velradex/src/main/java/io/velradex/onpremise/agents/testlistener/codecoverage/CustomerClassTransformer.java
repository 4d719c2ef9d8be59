/*
 * Instruments classes as the JVM loads them, either rewriting test classes through a test
 * transformer or adding code-coverage probes to other classes with ASM. For each class, transform
 * turns the slash name into a dotted name, asks the nested filter whether to weave it, parses one
 * class signature and hands it to both paths. The filter reads this transformer's configuration
 * and include/exclude patterns directly, so those patterns must be built before the first call.
 * The excluded-method pattern grows at runtime when a method visitor fails, and every later class
 * is instrumented with the enlarged pattern.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.MethodVisitorException;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.tests.IgnoredTest;
import io.velradex.onpremise.agents.tests.IgnoredTestsDictionary;
import io.velradex.onpremise.agents.tests.IgnoredTestsUtils;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Transforms customer classes using automatic code-coverage (no need for user annotations)
 */
public class CustomerClassTransformer implements ClassFileTransformer {
	private static Logger LOG = LogFactory.getLogger(CustomerClassTransformer.class);

	private TestListenerConfiguration configurationData;
	private ICodeCoverageManager codeCoverageManager;
	private TIAManager tiaManager;

	/**
	 * Built in initExcludesIncludes from the configuration, so excludes already holds the merged
	 * default packages when the filter reads it.
	 */
	private WildcardPattern includes;
	private WildcardPattern excludes;
	/**
	 * Rebuilt from excludedMethods each time a method is added after a visitor failure, so later
	 * classes also skip that method.
	 */
	private WildcardPattern excludedMethodsPattern;
	private ExcludedClassMethods excludedMethods;
	private CustomerClassTransformFilter classFilter;
	/**
	 * Gates the FIRST_COVERAGE_INSTRUMENTATION_PERFORMED event so it is raised on the first
	 * instrumented class rather than on every one.
	 */
	private volatile boolean codeCoverageStarted = false;

	/**
	 * One map handed to every TestClassTransformer this instance creates, so its entries carry
	 * over from class to class.
	 */
	private final Map<RenamedMethodKey, String> renamedMethods;

	/**
	 * Collects the ignored tests found in each test class this transformer rewrites.
	 */
	private final IgnoredTestsDictionary ignoredTestsDictionary;

	/**
	 * 
	 * @param configurationData - passed configuration properties by user
	 * @param codeCoverageManager - records coverage data
	 * @param tiaManager - test impact analysis manager
	 */
	public CustomerClassTransformer(TestListenerConfiguration
			configurationData,
									ICodeCoverageManager codeCoverageManager,
									TIAManager tiaManager,
									IgnoredTestsDictionary ignoredTestsDictionary) {

		this.configurationData = configurationData;
		this.codeCoverageManager = codeCoverageManager;
		this.tiaManager = tiaManager;

		this.classFilter = new CustomerClassTransformFilter(this);
		// Must be created before initExcludesIncludes, which builds excludedMethodsPattern from
		// this object's value.
		this.excludedMethods = new ExcludedClassMethods(configurationData.getExcludedClassMethods());
		initExcludesIncludes();
		this.renamedMethods = new HashMap<>();
		this.ignoredTestsDictionary = ignoredTestsDictionary;

	}

	/**
	 * Uses a new, empty ignored-tests dictionary.
	 */
	public CustomerClassTransformer(TestListenerConfiguration configurationData,
									ICodeCoverageManager codeCoverageManager,
									TIAManager tiaManager) {
		this(configurationData, codeCoverageManager, tiaManager, new IgnoredTestsDictionary());
	}

	private void initExcludesIncludes() {
		this.includes = new WildcardPattern(configurationData.getIncludes());

		// Outside the unit-tests stage, default platform and library packages are merged into the
		// configuration's own exclude list, which changes the shared configuration object.
		if (!configurationData.isUnitTestsStage()) {
			configurationData.mergeExcludes("java.*, javax.*, net.java.*, scala.*, io.netty.*, sun.*, com.sun.*, " +
					"net.bytebuddy.*, org.objectweb.asm*, org.junit*, org.testng*, org.apache*," +
					" org.eclipse.*, *javassist*, *powermock*");

			LOG.info("Added more excluded packages for none-default test stage: {}", configurationData.getExcludes());

			if (!CIProps.useCIProperties()) {
				// Outside CI-properties mode the agent's own packages are excluded as well
				configurationData.mergeExcludes("io.velradex*");
			}
		}

		// Built only after the merges above, so the defaults are part of the pattern.
		this.excludes = new WildcardPattern(configurationData.getExcludes());
		this.excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());

	}

	@Override
	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined,
							ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException {

		String dotClassName = ClassVisitorHelper.slashToDot(className);
		// In the unit-tests stage this also checks includes; otherwise only excludes, enabled
		// coverage and the excluded JAR are checked here.
		if (!classFilter.shouldWeave(dotClassName, classLoader, protectionDomain)) {
			return null;
		}

		if (classBeingRedefined != null && MockDetector.isMockCall()) {
			LOG.info("Class '{}' is being redefined due to mock-call", className);
		}

		if (classBeingRedefined != null && FootprintsDebug.CONFIG.isLogRedefinedClassBytecode()) {
			FootprintsDebug.CONFIG.logClassBytecodeAndStacktrace(className, classFileBuffer);
		}

		try {
			// Parsed once from the original bytes and reused by both the test path and the
			// coverage path.
			ClassSignature classSig = createClassSignature(className, classFileBuffer);

			TestClassTransformer.TestTransformResult transformResult = tryTransformTestClass(className, classFileBuffer, classSig);
			// Test classes return the test transformer's bytes and never receive coverage probes.
			if (transformResult.isTestClass()) {
				Set<IgnoredTest> ignoredTests  = IgnoredTestsUtils.extractFromClassSignature(classSig);
				AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(ignoredTests, 0L));
				ignoredTestsDictionary.add(ignoredTests);

				return transformResult.getTransformed();
			}

			// Includes are checked here, after test detection, when not in the unit-tests stage.
			// For example, a test class outside the includes still reaches tryTransformTestClass,
			// while a non-test class outside them returns null here.
			if (!configurationData.isUnitTestsStage() &&
					(!classFilter.matchPackagesFilter(dotClassName, true) ||
							classFilter.skipInstrumentIfGeneratedCode(classSig))) {
				return null;
			}

			return transformImplClass(classLoader, className,
					classFileBuffer, classBeingRedefined != null, classSig);


		} catch (Throwable e) {
			AgentLifeCycle.notifyExceptionWarning(CustomerClassTransformer.class,
					String.format("Failed instrument for code coverage %sclass '%s'",
									classBeingRedefined != null ? "redefined " : "", className
							), e);
			return null;
		}
	}

	protected ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
		LOG.debug("createClassSignature - resourceName:  '{}'", regularClassName);
		InputStream stream = new ByteArrayInputStream(bytes);
		// The line-coverage and generated-code settings decide what the signature records.
		ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(stream,
				 configurationData.getFeaturesData().getEnableLineCoverage(),
				configurationData.getFeaturesData().getIgnoreAutoGeneratedCode());

		LOG.trace("Created signature: '{}'", classSig);
		return classSig;
	}

	protected TestClassTransformer.TestTransformResult tryTransformTestClass(String className,
									byte[] classFileBuffer,
									ClassSignature classSig) {

		// A new test transformer is built for each class; the TestNG flags below must be set
		// before transform is called.
		TestClassTransformer testTransformer = new TestClassTransformer(tiaManager, className,
										classFileBuffer, classSig,
										configurationData.isShowBytecodeBeforeInstrumentation(),
										AgentManager.getTestExecutionController(),
										renamedMethods, configurationData.getTiaSettings().getEnableJUnit3StyleTests(),
										configurationData.getInstrumentationSettings());


		testTransformer.setTestNgClassWriterFlag(configurationData.getFeaturesData().getTestNgClassWriterFlag());
		testTransformer.setTestNgClassReaderFlag(configurationData.getFeaturesData().getTestNgClassReaderFlag());
		testTransformer.setTestNgShadeForPowermock(configurationData.getFeaturesData().isTestNgShadeForPowermock());


		return testTransformer.transform();
	}

    protected byte[] transformImplClass(ClassLoader classLoader, String className,
                                       byte[] classFileBuffer,
                                       boolean isAlreadyLoaded,
                                       ClassSignature classSig) {
		// Optional dumps of the bytes before and after instrumentation.
		if (configurationData.isShowBytecodeBeforeInstrumentation()) {
			ClassDumper.dumpClass(className, classFileBuffer);
		}

		byte[] transformed = applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);

		if (configurationData.isShowBytecodeAfterInstrumentation()) {
			ClassDumper.dumpClass(className, transformed);
		}

		if(!codeCoverageStarted){
			codeCoverageStarted = true;
			AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
		}

		return  transformed;
	}

	protected byte[] applyCodeCoverage(byte[] classFileBuffer, boolean isAlreadyLoaded,
									   ClassSignature classSig, ClassLoader classLoader) {

		try{
			// With line coverage on, ASM recomputes max stack and locals, since the added probes
			// can need more stack; otherwise the original values are kept.
			int classWriterFlag = configurationData.getFeaturesData().getEnableLineCoverage() ?
					ClassWriter.COMPUTE_MAXS : 0;

			ClassReader cr = new ClassReader(classFileBuffer);
			// Passing the reader lets ASM copy the constant pool and unchanged parts of the class
			// from the original bytes.
			ClassWriter cw = new ClassWriter(cr, classWriterFlag);

			CodeCoverageClassVisitor codeCoverageClassVisitor = new CodeCoverageClassVisitor(cw, classSig, codeCoverageManager,
					configurationData.getFeaturesData().getEnableLineCoverage(), excludedMethodsPattern);
			// EXPAND_FRAMES gives the visitor stack map frames in expanded form.
			cr.accept(codeCoverageClassVisitor, ClassReader.EXPAND_FRAMES);

			// The log line depends on whether any method received probes.
			if (codeCoverageClassVisitor.getMethodsSumry().getInstrumented() > 0) {
				LOG.info("Class '{}' was instrumented{} for code coverage ({}), {}",
						classSig.getClassName(), (isAlreadyLoaded ? " (redefined)" : ""),
						codeCoverageClassVisitor.getMethodsSumry(),
						ClassLoaderPrinter.toString(classLoader));
			} else {
				LOG.info("Class '{}' methods weren't instrumented for code coverage (total methods:{})",
					classSig.getClassName(), codeCoverageClassVisitor.getMethodsSumry().getTotal());
			}

			return cw.toByteArray();
		} catch (MethodVisitorException mnd){
			excludedMethods.appendExcludedClassMethod(mnd.getClassMethodName());

			excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());
			return applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);
		}
	}

	/**
	 * Holds the outer transformer and reads its configuration and patterns through that reference.
	 */
	@AllArgsConstructor
	public static class CustomerClassTransformFilter {

		private CustomerClassTransformer transformer;

		/**
		 * Annotation name passed to ClassSignatureHelper when checking for generated code.
		 */
		private static final String GENERATED = "Generated";

		public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {

			// The checks short-circuit from left to right, so JAR locations are examined only for
			// classes that pass the package filter.
			return isCodeCoverageEnable() && matchPackagesFilter(className, isUnitTestsStage()) &&
					matchJarFilter(className, protectionDomain);
		}


		public boolean matchPackagesFilter(String className, boolean matchIncludedPackages) {
			// Exclusion wins over inclusion: a class matching both patterns is rejected.
			if (isExcludedPackage(className)) {
				return false;
			}
            if (!matchIncludedPackages) {
				// Included packages are not checked
                return true;
            }

			boolean isMatching = isIncludedPackage(className);

			if (!isMatching) {
				LOG.debug("Class '{}' packages does not match included packages", className);
			}

			return isMatching;

		}

		/**
		 * Returns true only when ignoring generated code is enabled and the class carries the
		 * annotation.
		 */
		private boolean skipInstrumentIfGeneratedCode(ClassSignature classSignature){
			boolean ignoreAutoGeneratedCode = transformer.configurationData.getFeaturesData()
					.getIgnoreAutoGeneratedCode();

			return ignoreAutoGeneratedCode && ClassSignatureHelper.hasClassAnnotation(classSignature, GENERATED);
		}

		/**
		 * Substring match on the code-source URL. For example, a jarToExclude of "mylib" rejects a
		 * class loaded from "file:/opt/mylib.jar". With no setting, or no known location, the
		 * class is kept.
		 */
		private boolean matchJarFilter(String className, ProtectionDomain protectionDomain) {
			if (transformer.configurationData.getJarToExclude() != null) {
				URL location = getClassSource(protectionDomain);

				if (location != null) {
					if (location.toString().contains(transformer.configurationData.getJarToExclude())) {

						LOG.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'",
								className, location);
						return false;

					}
				}
			}
			return true;
		}


		private boolean isCodeCoverageEnable() {
			return transformer.configurationData.getFeaturesData().getEnableCodeCoverage();
		}

		private boolean isUnitTestsStage() {
			return transformer.configurationData.isUnitTestsStage();
		}

		private boolean isExcludedPackage(String className) {
			return transformer.excludes.matches(className);
		}

		private boolean isIncludedPackage(String className) {
			return transformer.includes.matches(className);
		}


		/**
		 * Returns null when either the protection domain or its code source is absent.
		 */
		private URL getClassSource(final ProtectionDomain protectionDomain) {
			if (protectionDomain == null) {
				return null;
			}

			final CodeSource codeSource = protectionDomain.getCodeSource();
			if (codeSource != null) {
				return codeSource.getLocation();
			}

			return null;
		}


	}

	/**
	 * Comma-separated list of excluded class methods, starting from the configured value and
	 * extended when instrumentation fails.
	 */
	@Getter
	public static class ExcludedClassMethods{

		private static Logger LOG = LogFactory.getLogger(ExcludedClassMethods.class);

		private String value;

		ExcludedClassMethods(String configurationValue){
			value = configurationValue;
		}

		/**
		 * When value is empty, the result is just the new entry; otherwise a comma joins them, so
		 * "X" plus "A" gives "X,A".
		 */
		void appendExcludedClassMethod(String excluded){
			StringBuilder builder = new StringBuilder();
			if(StringUtils.isNotEmpty(value)){
				builder.append(value).append(",");
			}

			builder.append(excluded);

			value = builder.toString();
			LOG.info("Value {} was appended to excludedClassMethods and will not be instrumented for code-coverage", excluded);
		}
	}
}
