/*
 * Shared string, size and time constants, with helpers that convert bytes to kilobytes or
 * megabytes and seconds to or from milliseconds by int multiplication or division; SysProps holds
 * standard JVM system property keys.
 */
package io.velradex.onpremise.agents.infra.constants;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Constants {

    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SPACE = " ";
    public static final String DEFAULT_FILE_EXTENSION = ".txt";
    public static final String DEFAULT_TOKEN_FILE_NAME = "sltoken";
    public static final String DEFAULT_SESSION_ID_FILE_NAME = "buildSessionId";
    /**
     * Joined when the class initialises, giving "sltoken.txt"; the session file name below becomes
     * "buildSessionId.txt".
     */
    public static final String DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION = DEFAULT_TOKEN_FILE_NAME + DEFAULT_FILE_EXTENSION;
    public static final String DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION = DEFAULT_SESSION_ID_FILE_NAME + DEFAULT_FILE_EXTENSION;
    public static final String DEFAULT_TEST_STAGE = "Unit Tests";

    public static int MILLIS_IN_SEC = 1000;
    public static int MILLIS_IN_MIN = MILLIS_IN_SEC * 60;
    
    public static int BYTES_IN_MB = 1024 * 1024;
    public static int BYTES_IN_KB = 1024;
    

    /**
     * Multiplies by 1048576 in int arithmetic, so 3 gives 3145728, while 2048 or more wraps past
     * Integer.MAX_VALUE.
     */
    public static int toBytes(int megaBytes){
        return megaBytes * BYTES_IN_MB;
    }


    /**
     * Integer division truncates before the cast to int, e.g. 1536 bytes gives 1.
     */
    public static int toKBytes(long bytes){
        return (int)( bytes /  BYTES_IN_KB);
    }
    
    
    public static int toMegaBytes(long bytes){
        return (int)( bytes /  BYTES_IN_MB);
    }


    /**
     * Truncates toward zero: 1999 ms gives 1.
     */
    public static int toSecs(int millis){
        return millis / MILLIS_IN_SEC;
    }

    public static int toMillis(int secs){
        return secs * MILLIS_IN_SEC;
    }

    public static class SysProps {
        public static final String WORKING_DIRECTORY_PROP = "user.dir";
        public static final String JAVA_RUN_COMMAND = "sun.java.command";
        /**
         * TEMP_FOLDER_KEY and JAVA_TEMP_DIR hold the same key text.
         */
        public static final String TEMP_FOLDER_KEY = "java.io.tmpdir";
        public static final String JAVA_HOME = "java.home";
        public static final String JAVA_TEMP_DIR = "java.io.tmpdir";
    }
}
