/*
 * Decides which repository paths count as source or build files. The test-directory exclusion is
 * checked first, then inclusion by file ending.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import java.io.File;

public class GitFileFilter 
{
	public  static final String PATH_NOT_EXISTS     = "/dev/null";
	protected static final String JAVA_EXT          = ".java";
	protected static final String GROOVY_EXT        = ".groovy";
	protected static final String KOTLIN_EXT        = ".kt";
	protected static final String SRC               = "src";
	protected static final String TEST              = "test";
	protected static final String RESOURCES         = "resources";
	protected static final String GIT_FILE_SEPARATOR = "/";
	protected static final String SRC_TEST_GIT      = SRC + GIT_FILE_SEPARATOR + TEST + GIT_FILE_SEPARATOR;
	
	private static final String[] INCLUDES_END_WITH_PATTERNS   = {JAVA_EXT, GROOVY_EXT, KOTLIN_EXT, "pom.xml",".gradle"};
	protected static final String[] EXCLUDE_CONTAINS_PATTERNS = {SRC_TEST_GIT, SRC_TEST_GIT + RESOURCES + GIT_FILE_SEPARATOR};
	
	

	public boolean match(String filePath)
	{
		// A missing path or the '/dev/null' placeholder is accepted without further checks.
		// isPathDefined tells such placeholders apart from real paths.
		if(filePath == null || filePath.equals(PATH_NOT_EXISTS)) 
		{
			return true;
		}
		
		// Exclusion wins over inclusion: 'app/src/test/FooTest.java' is rejected even though it
		// ends in '.java', while 'app/src/main/Foo.java' passes.
		for (String pattern : EXCLUDE_CONTAINS_PATTERNS) 
		{
			if (filePath.replace(File.separator, GIT_FILE_SEPARATOR).contains(pattern))  //On Windows path pattern separator is '\'
				return false;
		}
		// The suffix match is case-sensitive, so 'build.gradle' and 'pom.xml' pass but 'Foo.JAVA'
		// and 'README.md' fall through to false.
		for (String pattern : INCLUDES_END_WITH_PATTERNS) 
		{
			if (filePath.endsWith(pattern))
				return true;
		}
		return false;
	
	}
	
	public static boolean isPathDefined(String filePath)
	{
		return (filePath != null && !filePath.equals(PATH_NOT_EXISTS));
	}
}
