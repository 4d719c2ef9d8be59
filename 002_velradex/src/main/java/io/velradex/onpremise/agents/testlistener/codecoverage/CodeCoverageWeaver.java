/*
 * Rewrites class bytes at load or retransform time so that methods, and lines when enabled, report
 * coverage hits. transform first runs the weave filter (enabled features, include and exclude
 * patterns, test-class naming, excluded JAR) and skips retransforms made during a mock call;
 * returning null leaves the class unchanged. Otherwise it builds a ClassSignature from the bytes,
 * runs them through CodeCoverageClassVisitor, placing the API analytics visitor in front when that
 * feature is on, and returns the rewritten bytes. A lifecycle event is raised after each
 * successful rewrite; failures are logged, recorded in ErrorsManager and rethrown.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.apianalytics.core.APAManager;
import io.velradex.onpremise.agents.apianalytics.instrument.APAClassVistor;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.testlistener.utils.ClassDumper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class CodeCoverageWeaver implements ClassFileTransformer{

	private static Logger LOG = LogFactory.getLogger(CodeCoverageWeaver.class);
	private ConfigurationData configurationData;
	private ICodeCoverageManager codeCoverageManager;
	private APAManager apaManager;
	/**
	 * Both patterns are built once from configuration here; later configuration changes do not
	 * affect them.
	 */
	private WildcardPattern includes;
	private WildcardPattern excludes;
	private ErrorsManager errorsManager;


	public CodeCoverageWeaver(ConfigurationData configurationData, ICodeCoverageManager codeCoverageManager, APAManager apaManager, ErrorsManager errorsManager) {
		this.configurationData = configurationData;
		this.codeCoverageManager =  codeCoverageManager;
		this.apaManager = apaManager;
		this.errorsManager = errorsManager;
		this.includes = new WildcardPattern(configurationData.getIncludes());
		this.excludes = new WildcardPattern(configurationData.getExcludes());
	}

	@Override
	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classFileBuffer)
	throws IllegalClassFormatException {

		// The JVM passes internal names with slashes, so "com/example/Foo" is checked as
		// "com.example.Foo"; a rejected class returns null, which leaves its bytes as loaded.
		if(!shouldWeave(ClassVisitorHelper.slashToDot(className), classLoader, protectionDomain)) {
			return null;
		}

		// Skip retransforms that happen during a mock call
		if (classBeingRedefined != null && MockDetector.isMockCall()) {
			LOG.info("Ignored class retransform for mock call '{}', {}", className, ClassLoaderPrinter.toString(classLoader));
			return null;
		}

		try {
            ClassSignature classSig = createClassSignature(className, classFileBuffer);

			if(configurationData.isShowBytecodeBeforeInstrumentation()) {
				ClassDumper.dumpClass(className, classFileBuffer);
			}

			// Passing the reader to the ClassWriter lets ASM reuse the original constant pool.
			// With line coverage on, COMPUTE_MAXS makes ASM recompute max stack and locals; with 0
			// it keeps the values the visitors pass through.
			ClassReader reader = new ClassReader(classFileBuffer);
			ClassWriter cw = null;
			if(configurationData.getFeaturesData().getEnableLineCoverage()) {
				cw = new ClassWriter(reader,ClassWriter.COMPUTE_MAXS);
			}
			else {
				cw = new ClassWriter(reader,0);
			}

            boolean enableLineCoverage = configurationData.getFeaturesData().getEnableLineCoverage();
            // The manager must be a CodeCoverageManager at runtime; any other ICodeCoverageManager
            // fails this cast, and the ClassCastException is reported through the catch below.
            ClassVisitor codeCoverageVisitor = new CodeCoverageClassVisitor(cw, classSig, (CodeCoverageManager)codeCoverageManager, enableLineCoverage, configurationData.getExcludesClassesMethods());
				// Checked again per class because API coverage alone can let a class through the
				// filter even when code coverage is off.
				if(apaManager != null && apaManager.isEnabled()) {
						LOG.info("Instrumenting class for API analitics: '" + className + "'");
						APAClassVistor apaClassVisitor = new APAClassVistor(codeCoverageVisitor);
						reader.accept(apaClassVisitor, ClassReader.EXPAND_FRAMES);
				}
				else {
						reader.accept(codeCoverageVisitor, ClassReader.EXPAND_FRAMES);
				}

            LOG.info("Instrumented class for code coverage:'{}', {}", className, ClassLoaderPrinter.toString(classLoader));
			byte[] bytesAfterTransformation = cw.toByteArray();

			if(configurationData.isShowBytecodeAfterInstrumentation()) {
				ClassDumper.dumpClass(className, bytesAfterTransformation);
			}

			AgentLifeCycle.notifyEvent(AgentEventCode.COVERAGE_INSTRUMENTATION_PERFORMED);
			return bytesAfterTransformation;
		} catch (Exception e) {
			String message = "Failed instrument for code coverage class " + className;
			LOG.error(message, e);
			this.errorsManager.setLastErrorAsString(e);
			throw new RuntimeException(message, e);
		}
	}

	public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain){
			// A new filter per call; it reads this weaver's configuration and patterns directly,
			// so it holds no state of its own.
			CodeCoverageWeaveFilter filter = new CodeCoverageWeaveFilter(this);
			return filter.shouldWeave(className, classLoader, protectionDomain);
	}


	/**
	 * The line coverage flag is passed through to the signature factory; a null result is only
	 * logged and still handed to the visitor.
	 */
	private ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
		ClassSignature signature = null;
		LOG.debug("createClassSignature - resourceName:  '{}'", regularClassName);

		InputStream stream = new ByteArrayInputStream(bytes);
		signature = ClassSignatureFactory.createSignatureForFile(stream,
				configurationData.getFeaturesData().getEnableLineCoverage());

		if (signature == null) {
			LOG.warn("signature is null for class:  '{}'", regularClassName);
		}
		else {
			LOG.trace("Created signature: '{}'", signature);
		}
		return signature;
	}

	public static class CodeCoverageWeaveFilter {
			public static String TEST_CLASS_MARKER = "Test";
			CodeCoverageWeaver weaver;

			public CodeCoverageWeaveFilter(CodeCoverageWeaver weaver) {
					this.weaver = weaver;
			}

			public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain){
					// All four conditions must hold, and they short-circuit in this order: with
					// both features off, no pattern, name or JAR check runs.
					return (isCodeCoverageEnable() || isApiCoverageEnable()) && matchPackagesFilter(className) &&
									matchTestClassFilter(className) && matchJarFilter(className, protectionDomain);
			}

			boolean isCodeCoverageEnable() {
					return weaver.configurationData.getFeaturesData().getEnableCodeCoverage();
			}

			boolean matchJarFilter(String className, ProtectionDomain protectionDomain) {
					// A null setting disables this check; otherwise it is a plain substring test
					// on the location URL, so a setting of "foo" excludes any class loaded from a
					// path containing "foo".
					if(weaver.configurationData.getJarToExclude() != null) {
							URL location = getClassSource(protectionDomain);
							if(location != null && location.toString().contains(weaver.configurationData.getJarToExclude())) {
									LOG.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'", className, location);
									return false;
							}
					}
					return true;
			}

			boolean isApiCoverageEnable() {
					return weaver.apaManager != null && weaver.apaManager.isEnabled();
			}

			boolean matchTestClassFilter(String className) {
					String simpleClassName = className;
					// Tests only the simple name, case-sensitively: "com.example.UserServiceTest"
					// and "com.example.TestUtils" are skipped, "com.example.Contest" is woven, and
					// a nested "Outer$InnerTest" is skipped because the dollar sign stays in the
					// name.
					int dotBeforeClassName = className.lastIndexOf(".");
					if(dotBeforeClassName != -1) {
							simpleClassName = className.substring(dotBeforeClassName + 1);
					}

					if(simpleClassName.startsWith(TEST_CLASS_MARKER) || simpleClassName.endsWith(TEST_CLASS_MARKER)) {
							LOG.info("Skipping weaving of a test class '{}'", className);
							return false;
					}

					return true;
			}

			public boolean matchPackagesFilter(String className){
					// Excludes are checked first, so a class matching both patterns is never
					// woven.
					if(weaver.excludes.matches(className)) {
							return false;
					}

					boolean isIncluded = weaver.includes.matches(className);
					return isIncluded;
			}

			/**
			 * A null result, from either a missing domain or a missing code source, makes the JAR
			 * filter keep the class.
			 */
			URL getClassSource(ProtectionDomain protectionDomain) {
					if (protectionDomain == null) {
							return null;
					}

					CodeSource codeSource = protectionDomain.getCodeSource();
					if (codeSource != null) {
							return codeSource.getLocation();
					}
					return null;
			}

	}
}
