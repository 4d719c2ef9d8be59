/*
 * Decides whether a class may be woven: a name is rejected if it matches the wildcard exclusion
 * list or equals one of the base loader classes written in slash form. The exclusion list is the
 * built-in EXCLUDED_PACKAGES, which the constructor can extend with patterns passed in by the
 * caller.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;

public class ClassLoaderClassMatcher {
	public static final String[] PREDEFINED_CLASS_LOADERS = { "java/lang/ClassLoader",
			"java/security/SecureClassLoader", "java/net/URLClassLoader", "java/net/URLClassLoader/FactoryURLClassLoader" };
	
	/**
	 * Comma-separated wildcard patterns. The list is read only when a matcher is constructed, so
	 * assigning a new value later affects only matchers built afterwards.
	 */
	public static String EXCLUDED_PACKAGES =
			"sun.reflect*, " +
			"com.sun*, " +
			"com.sun.proxy*, " +
			"javax.management*, " +
			"java.lang*, " +
			"java.net*, " +
			"org.apache.maven.surefire.*, " +
			"net.bytebuddy.*, " +
			"org.springframework.*, " +
			"*FastClassByGuice*, " +
			"*ByCGLIB*, " +
			"*WithCGLIB*, " +
			"*EnhancerBySpringCGLIB*, " +
			"*FastClassBySpringCGLIB*, " +
			"*MockitoMock*";
	
	private WildcardPattern excludesFilter;

	public ClassLoaderClassMatcher() {
		this(null);
	}

	/**
	 * classLoadersExcluded (sl.classLoadersExcluded) adds loader class names to the excluded ones.
	 */
	public ClassLoaderClassMatcher(String classLoadersExcluded) {
		// A null or blank extra list keeps the base list. Otherwise the extra patterns are
		// appended after a comma; for example "a.b*" yields EXCLUDED_PACKAGES + ", a.b*".
		excludesFilter = new WildcardPattern(classLoadersExcluded == null || classLoadersExcluded.trim().isEmpty()
				? EXCLUDED_PACKAGES : EXCLUDED_PACKAGES + ", " + classLoadersExcluded);
	}
	
	public boolean shouldWeave(String className) {
		// The wildcard check sees the name exactly as given. The predefined list is compared in
		// slash form, so a dotted name such as java.net.URLClassLoader is converted before the
		// equality test.
		return !excludesFilter.matches(className) && !isPredefinedClassLoader(ClassVisitorHelper.dotToSlash(className)) ;
	}

	private boolean isPredefinedClassLoader(String className) {
		for (String cl : PREDEFINED_CLASS_LOADERS) {
			if (className.equals(cl)) {
				return true;
			}
		}
		return false;
	}
}
