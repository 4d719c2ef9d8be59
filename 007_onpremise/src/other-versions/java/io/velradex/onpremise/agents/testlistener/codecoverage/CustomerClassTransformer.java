/*
 * A java.lang.instrument transformer that decides, for each class being loaded or redefined,
 * whether to weave it, and then either hands it to the test-class transformer or adds code
 * coverage. transform applies CustomerClassTransformFilter (coverage enabled, package patterns,
 * excluded JAR), builds one ClassSignature, lets TestClassTransformer take test classes, and
 * otherwise runs applyCodeCoverage through CodeCoverageClassVisitor. Returning null leaves the
 * class bytes unchanged; any Throwable is reported as a warning and also yields null. Excluded
 * method names live in ExcludedClassMethods. When a MethodVisitorException names a failing method,
 * that name is appended, the pattern is rebuilt and instrumentation is retried, so later classes
 * skip that method too.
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
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.MethodVisitorException;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public class CustomerClassTransformer implements ClassFileTransformer 
{
	private static Logger log = LogFactory.getLogger(CustomerClassTransformer.class);
	private TestListenerConfiguration configurationData;
	private CodeCoverageManager 	codeCoverageManager;
	private TIAManager				tiaManager;
	private WildcardPattern 		includes;
	private WildcardPattern 		excludes;
	private WildcardPattern 		excludedMethodsPattern;
	private ExcludedClassMethods 	excludedMethods;
	private CustomerClassTransformFilter classFilter;
	/**
	 * Set by the first class that passes through transformImplClass, so the first-instrumentation
	 * event is normally sent once.
	 */
	private volatile boolean codeCoverageStarted = false;
	/**
	 * A single map handed to every TestClassTransformer, so renaming state carries over from one
	 * transformed class to the next.
	 */
	private final Map<RenamedMethodKey, String> renamedMethods;

    public CustomerClassTransformer(TestListenerConfiguration configurationData, CodeCoverageManager codeCoverageManager,
            TIAManager tiaManager) {
        this.configurationData = configurationData;
        this.codeCoverageManager = codeCoverageManager;
        this.tiaManager = tiaManager;
        // The filter reads this transformer's configuration and patterns directly, so it sees any
        // later changes to them.
        classFilter = new CustomerClassTransformFilter(this);
        // Must be assigned before initExcludesIncludes, which builds the method pattern from
        // excludedMethods.getValue().
        this.excludedMethods = new ExcludedClassMethods(configurationData.getExcludedClassMethods());
        initExcludesIncludes();
        this.renamedMethods = new HashMap<>();
    }
		
	private void initExcludesIncludes()
	{
		this.includes = new WildcardPattern(configurationData.getIncludes());

		// Outside the default test stage, platform, library and agent packages are merged into the
		// excludes, and excludes are checked before includes.
		if(!configurationData.isDefaultTestStage())
		{
			configurationData.mergeExcludes("java.*, javax.*, net.java.*, scala.*, "+
			        "io.netty.*, sun.*, com.sun.*, net.bytebuddy.*, org.objectweb.asm*, org.junit*, "+
			        "org.testng*, org.apache*, org.eclipse.*, *javassist*, *powermock*, io.velradex*");

			log.info("Added more excluded packages for none-default test stage: {}", configurationData.getExcludes());
		}

		// Built after the merge so that the merged packages are part of the pattern.
		this.excludes = new WildcardPattern(configurationData.getExcludes());
		this.excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());
	}
	
	@Override
	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
									byte[] classFileBuffer) throws IllegalClassFormatException 
	{
		//Turn slashes into dots
		String dotClassName = ClassVisitorHelper.slashToDot(className);

		// In a non-default stage shouldWeave skips the includes check, so test classes outside the
		// included packages still reach the test transformer.
		if(!classFilter.shouldWeave(dotClassName, classLoader, protectionDomain))
		{
			return null;	//NO TRANSFORMATION REQUESTED
		}

		if (classBeingRedefined != null) {
			if (MockDetector.isMockCall()) {
				log.info("Class '{}' is beeing redifened due to mock-call", className);
			}
		}

		if((classBeingRedefined != null) && FootprintsDebug.CONFIG.isLogRedefinedClassBytecode()){
			FootprintsDebug.CONFIG.logClassBytecodeAndStacktrace(className, classFileBuffer);
		}

		try 
		{
			// Built once and shared by the test-class path and the implementation-class path.
			ClassSignature classSig = createClassSignature(className, classFileBuffer);
			TestClassTransformer.TestTransformResult transformResult = tryTransformTestClass(className, classFileBuffer, classSig);
			if (transformResult.isTestClass()) {
				return transformResult.getTransformed();
			}

			// The includes check skipped in shouldWeave is applied here, so in a non-default stage
			// a class that is not a test and not in an included package is left unchanged.
			if(!configurationData.isDefaultTestStage() && ! classFilter.matchPackagesFilter(dotClassName, true)) {
				return null;
			}

			return transformImplClass(classLoader, className, classFileBuffer,
					(classBeingRedefined != null), classSig);
		} 
		catch (Throwable e)
		{
			// Catching Throwable keeps failures inside the transformer; the class then loads
			// without instrumentation, because null is returned below.
			AgentLifeCycle.notifyExceptionWarning(CustomerClassTransformer.class,
			        String.format("Failed instrument for code coverage %sclass '%s'", ((classBeingRedefined != null) ? "redefined " : ""), className), e);
		}
		return null;
	}
	
	protected ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
		log.debug("createClassSignature - resourceName:  '{}'", regularClassName);
	    InputStream stream = new ByteArrayInputStream(bytes);
	    ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(stream,
	    																		configurationData.getFeaturesData().getEnableLineCoverage(),
	    																		configurationData.getFeaturesData().getIgnoreAutoGeneratedMethods());	
	    log.trace("Created signature: '{}'", classSig);
	    
	    return classSig;
	}

	protected TestClassTransformer.TestTransformResult tryTransformTestClass(String className, byte[] classFileBuffer,
														ClassSignature classSig) {
		// A new transformer for each class; its result says whether the class was a test class and
		// holds the bytes to return.
		TestClassTransformer testTransformer =  new TestClassTransformer(tiaManager, className,
																				classFileBuffer, classSig,
																				configurationData.isShowBytecodeBeforeInstrumentation(),
																				AgentManager.getTestExecutionController(), renamedMethods,
																				configurationData.getTiaSettings().getEnableJUnit3StyleTests());
		return testTransformer.transform();
	}

	protected byte[] transformImplClass(ClassLoader classLoader, String className, byte[] classFileBuffer,
										boolean isAlreadyLoaded, ClassSignature classSig) {
		if(configurationData.isShowBytecodeBeforeInstrumentation())
		{
			ClassDumper.dumpClass(className, classFileBuffer);
		}

		byte[] transformed = applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);

		if(configurationData.isShowBytecodeAfterInstrumentation())
		{
			ClassDumper.dumpClass(className, transformed);
		}

		// Report the first instrumented class once
		if (!codeCoverageStarted) {
			// Set before the event is sent, so later classes skip this block.
			codeCoverageStarted = true;
			AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
		}

		return transformed;
	}

	protected byte[] applyCodeCoverage(byte[] classFileBuffer, boolean isAlreadyLoaded,
									   ClassSignature classSig, ClassLoader classLoader) {
		try {
			// With line coverage, COMPUTE_MAXS has ASM recompute max stack and max locals for the
			// probed code; otherwise the original values are kept.
			int classWriterFlag = configurationData.getFeaturesData().getEnableLineCoverage() ? ClassWriter.COMPUTE_MAXS : 0;
			ClassReader cr = new ClassReader(classFileBuffer);
			// Passing the reader lets the writer start from the reader's constant pool.
			ClassWriter cw = new ClassWriter(cr, classWriterFlag);
			
			CodeCoverageClassVisitor codeCoverageClassVisitor = new CodeCoverageClassVisitor(cw, classSig, codeCoverageManager,
	    																						configurationData.getFeaturesData().getEnableLineCoverage(),
	    																						excludedMethodsPattern);
			
			//Turn on code coverage scanning
			cr.accept(codeCoverageClassVisitor, ClassReader.EXPAND_FRAMES);
			
			// A class whose methods were all filtered out still returns rewritten bytes; only the
			// log message differs.
			if(codeCoverageClassVisitor.getMethodsSumry().getInstrumented() > 0)
			{
				log.info("Class '{}' was instrumented{} for code coverage ({}), {}",
						classSig.getClassName(),
						(isAlreadyLoaded ? " (redefined)" : ""),
						codeCoverageClassVisitor.getMethodsSumry(),
						ClassLoaderPrinter.toString(classLoader));
			}
			else
			{
				log.info("Class '{}' methods weren't instrumented for code coverage (total methods:{})", 
						classSig.getClassName(), codeCoverageClassVisitor.getMethodsSumry().getTotal());
			}
			
			return cw.toByteArray();
		} 
		catch(MethodVisitorException e) {
			// Exclude the failing method and retry
			excludedMethods.appendExcludedClassMethod(e.getClassMethodName());
			// Replacing the field means later classes also skip the failing method. Example: value
			// "a.B.m" plus failing "c.D.n" becomes "a.B.m,c.D.n".
			this.excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());
			// Each retry rereads the original buffer with one more excluded method, and it repeats
			// until a pass completes without a MethodVisitorException.
			return applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);
		}
	}

	@RequiredArgsConstructor
	public static class CustomerClassTransformFilter {
		private final CustomerClassTransformer transformer;

		/**
		 * Determines if the class should be woven.
		 */
		public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {
			// Checks run in order and stop at the first failure, so the package and JAR checks run
			// only when coverage is enabled.
			return isCodeCoverageEnable() &&
					matchPackagesFilter(className, isDefaultTestStage()) &&
					matchJarFilter(className, protectionDomain);
		}

		/**
		 * Excludes always win: a class matching both patterns is rejected. When
		 * matchIncludedPackages is false, any class that is not excluded passes.
		 */
		public boolean matchPackagesFilter(String className, boolean matchIncludedPackages) {
			if (isExcludedPackage(className)) {
				return false;
			}

			if (! matchIncludedPackages) {
				return true;
			}

			boolean isMatching = isIncludedPackage(className);
			if (!isMatching) {
				log.debug("Class '{}' packages does not match included packages", className);
			}
			return isMatching;
		}

		private boolean matchJarFilter(String className, ProtectionDomain protectionDomain) {
			// A plain substring test on the code-source URL, so any location containing the
			// configured text is skipped.
			if (transformer.configurationData.getJarToExclude() != null) {
				URL location = getClassSource(protectionDomain);
				if (location != null && location.toString().contains(transformer.configurationData.getJarToExclude())) {
					log.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'", className, location);
					return false;
				}
			}
			return true;
		}

		private boolean isCodeCoverageEnable() {
			return transformer.configurationData.getFeaturesData().getEnableCodeCoverage();
		}

		private boolean isDefaultTestStage() {
			return transformer.configurationData.isDefaultTestStage();
		}

		private boolean isExcludedPackage(String className) {
			return transformer.excludes.matches(className);
		}

		private boolean isIncludedPackage(String className) {
			return transformer.includes.matches(className);
		}

		/**
		 * Null is returned when the protection domain or its code source is missing, and the JAR
		 * filter then lets the class through.
		 */
		private URL getClassSource(ProtectionDomain protectionDomain) {
			if (protectionDomain == null) {return null;}

			CodeSource codeSource = protectionDomain.getCodeSource();

			if (codeSource != null) {
				return codeSource.getLocation();
			}

			return null;
		}

	}

	public static class ExcludedClassMethods {
		private static Logger log = LogFactory.getLogger(ExcludedClassMethods.class);

		@Getter
		private String value;

		/**
		 * Holds the comma-separated method exclusions, starting from the configured value, which
		 * may be null or empty.
		 */
		ExcludedClassMethods(String configurationValue) {
			this.value = configurationValue;
		}

		void appendExcludedClassMethod(String excluded) {
			StringBuilder builder = new StringBuilder();
			// With a null or empty value there is no leading comma, so the first append gives just
			// the method name.
			if (StringUtils.isNotEmpty(value)) {
				builder.append(value).append(",");
			}
			builder.append(excluded);
			value = builder.toString();
			log.info("Value {} was appended to excludedClassMethods" +
							" and will not be instrumented for code-coverage", excluded);
		}
	}
}
