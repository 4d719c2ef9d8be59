/*
 * Holds test directory paths, under src/test and its resources folder, which are derived from the
 * JVM working directory when the class loads; the class cannot be instantiated.
 */
package io.velradex.onpremise.agents.infra.env;

import io.velradex.onpremise.agents.infra.utils.PathUtils;

public class TestEnvCommons {

  public static String USER_DIR = System.getProperty("user.dir");
  public static String TEST_FOLDER = PathUtils.join(USER_DIR, "src", "test");
  public static String TEST_RESOURCES = PathUtils.join(TEST_FOLDER, "resources");

  private TestEnvCommons(){}


}
