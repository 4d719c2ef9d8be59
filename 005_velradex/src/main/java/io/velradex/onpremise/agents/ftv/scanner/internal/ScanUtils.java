/*
 * Holds the scanner's filtering and naming rules. Static helpers check file suffixes and match
 * file names against fixed lists of agent and third-party jar names. A lazily created singleton
 * holds the filters built once from the agent settings: one for file paths, one for class names,
 * and one for class annotations. It also turns class file paths into workspace-relative names. The
 * first `getInstance` call fixes that configuration for the rest of the run.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.AnnotationsExcludedFilter;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureHelper;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Pattern;

public class ScanUtils {

    private static final Logger LOG = LogFactory.getLogger(ScanUtils.class);

    public static final String SCAN_POISON_PILL_TEXT = "PoisonPill";
    private static final String GENERATED = "Generated";

    public static String JAR_SUFFIX = ".jar";
    public static String WAR_SUFFIX = ".war";
    public static String EAR_SUFFIX = ".ear";
    public static String CLASS_SUFFIX = ".class";
    /**
     * `matches()` must cover the whole path, so each alternative is padded with `.*`; e.g.
     * "kotlin/Unit.class", "com/x/module-info.class" and "a/src/test/B.class" are all rejected.
     */
    private static final Pattern CLASS_EXCLUSION_PATTERN = Pattern
            .compile("(^kotlin/.*)|" +
                "(^kotlinx/.*)|" +
                "(^org/jetbrains/kotlin/.*)|" +
                "(.*module-info\\.class)|" +
                "(.*test-classes.*)|" +
                "(.*src/test.*)");

    private final AgentEnvironment agentEnv;
    private final String workspace;
    private final IncludeExcludeFilter includeExcludeFilter; //for class include exclude filtering
    private final ClassSignatureFactory.SignatureConfiguration classSignatureConfig;
    private final IncludeExcludeFilter filesIncludeExcludeFilter; //for files include exclude filtering
    private final AnnotationsExcludedFilter classAnnotationsExcludedFilter;

    static ScanUtils INSTANCE = null;

    /**
     * Synchronized lazy creation: the first caller's environment builds the instance, and later
     * calls return it whatever environment they pass.
     */
    static synchronized ScanUtils getInstance(AgentEnvironment anAgentEnvironment){
        if(INSTANCE == null){
            INSTANCE = new ScanUtils(anAgentEnvironment);
        }
        return INSTANCE;
    }

    static boolean isJavaArchiveSuffix(String filenamePath) {
        return filenamePath.endsWith(WAR_SUFFIX)
                || filenamePath.endsWith(JAR_SUFFIX)
                || filenamePath.endsWith(EAR_SUFFIX);
    }

    static boolean isClassSuffix(String entry) {
        return entry.endsWith(CLASS_SUFFIX);
    }

    static boolean isClassOrJarSuffix(String filenamePath) {
        // Unlike `isJavaArchiveSuffix`, this accepts no `.war` or `.ear` names.
        return filenamePath.endsWith(CLASS_SUFFIX) || filenamePath.endsWith(JAR_SUFFIX) ;
    }


    /**
     * Splits on the platform separator, so on Windows only a '\' path yields the bare file name.
     */
    public boolean isJarExcluded(String fileNamePath) {
        String filename = extractFilename(fileNamePath);
        return isKnown3rdParty(filename);
    }

    private String extractFilename(String fileNamePath) {
        int lastSlash = fileNamePath.lastIndexOf(File.separator);
        return fileNamePath.substring(lastSlash + 1);
    }

    // extracts the filename from a url string (after the last '/')
    public boolean isEmbeddedJarExcluded(String fileNamePath) {
        String filename = extractFilenameFromUrl(fileNamePath);
        return isKnown3rdParty(filename);
    }

    private static final String[] SL_AGENT_JARS = { "sl-cd-agent", "sl-test-listener", "sl-build-scanner"};
    private static final String[] KNOWN_3RD_PARTY_JARS = {
            "spring",
            "jakarta",
            "snakeyaml",
            "jackson",
            "micrometer",
            "HdrHistogram",
            "LatencyUtils",
            "aspectjweaver",
            "HikariCP",
            "hibernate",
            "jboss-logging",
            "byte-buddy",
            "antlr",
            "jandex",
            "classmate",
            "jaxb",
            "txw2",
            "istack",
            "slf4j",
            "netty",
            "log4j",
            "jul-to-slf4j",
            "h2",
            "lombok",
            "json",
            "accessors-smart",
            "asm",
            "assertj",
            "hamcrest",
            "junit",
            "opentest4j",
            "apiguardian",
            "mockito",
            "byte-buddy-agent",
            "objenesis",
            "jsonassert",
            "android",
            "xmlunit",
            "reactor-test",
            "reactor-core",
            "reactive-streams",
            "guava",
            "failureaccess",
            "jsr305",
            "io.velradex.dependencies.checker-qual",
            "error_prone_annotations",
            "j2objc-annotations",
            "tomcat",
            "logback",
            "surefire"
    };

    /**
     * Matching is by substring anywhere in the name; e.g. "plasma.jar" contains "asm" and
     * "my-springboard.jar" contains "spring", so both count as third-party.
     */
    public static boolean isKnown3rdParty(String filename) {
        // The agent's own jars count as third-party unless the system property
        // `ci.sl.propertiesActive` is "true" in any letter case.
        if (isNotVelradexComponentTests()) {
            for (String knownJar : SL_AGENT_JARS) {
                if (filename.contains(knownJar)) {
                    return true;
                }
            }
        }

        for (String knownJar : KNOWN_3RD_PARTY_JARS) {
            if (filename.contains(knownJar)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNot3rdParty(String filename) {
        return !isKnown3rdParty(filename);
    }

    public static boolean isNot3rdParty(Path filepath) {
        return isNot3rdParty(filepath.getFileName().toString());
    }

    private static boolean isNotVelradexComponentTests() {
        String value = System.getProperty("ci.sl.propertiesActive");
        return value == null || !"true".equalsIgnoreCase(value);
    }

    private String extractFilenameFromUrl(String fileUrl) {
        int lastSlash = fileUrl.lastIndexOf('/');
        return fileUrl.substring(lastSlash + 1);
    }

    /**
     * `fileAttrs` is unused; the signature fits a `Files.find` predicate. A rejected path is
     * logged at debug level.
     */
    boolean fileFilter(Path path, BasicFileAttributes fileAttrs) {
        boolean result = filesIncludeExcludeFilter.filter(path.toString(), false);
        if(result == false) {
            LOG.debug("File not included or excluded: " + path);
        }
        return result;
    }

    /**
     * Trace with workspace "/ws": "/ws/app/WEB-INF/classes/com/A.class" becomes
     * "app/WEB-INF/classes/com/A.class", then "app/com/A.class". Backslashes are converted before
     * the workspace is searched for.
     */
    String normalizeName(String filePath) {
        return toRelativePath(toUnixFileSeparator(filePath))
                .replace("WEB-INF/classes/", "")
                .replace("BOOT-INF/classes/", "")
                ;
    }


    boolean isIncluded(String filePath){

        // Built-in exclusions are checked first, so a class matching them is rejected even if the
        // configured includes cover it.
        if(CLASS_EXCLUSION_PATTERN.matcher(filePath).matches()){
            return false;
        }
        
        return includeExcludeFilter.filter(filePath);
    }

    ClassSignature createSignature(InputStream classStream){
        return ClassSignatureFactory.createSignature(classStream, classSignatureConfig, null);
    }

    public boolean isGeneratedClass(ClassSignature classSignature){
        // The class counts as generated when it carries an annotation named "Generated", as
        // decided by `ClassSignatureHelper`.
        return ClassSignatureHelper.hasClassAnnotation(classSignature, GENERATED);
    }

    public boolean skipGeneratedClasses() {
        return classSignatureConfig.isIgnoreAutoGeneratedCode();
    }
    
    public boolean isExcludedByAnnotation(ClassSignature classSignature) {
    	return classAnnotationsExcludedFilter.matchAny(classSignature.getAnnotations());
    }

    /**
     * Private, so instances come only from `getInstance`; every property is read once here and not
     * reread later.
     */
    private ScanUtils(AgentEnvironment anAgentEnvironment)
    {
        this.agentEnv = anAgentEnvironment;

        this.classSignatureConfig = new ClassSignatureFactory.SignatureConfiguration(
                ClassSignatureFactory.SignatureConfiguration.SignatureType.codeScan,
                Boolean.parseBoolean(agentEnv.getProperty("sl.featuresData.enableLineCoverage")),
                Boolean.parseBoolean(agentEnv.getProperty("sl.featuresData.ignoreAutoGeneratedMethods")),
                Boolean.parseBoolean(agentEnv.getProperty("sl.featuresData.reportOnConstructors")),
                Boolean.parseBoolean(agentEnv.getProperty("sl.featuresData.reportOnGettersAndSetters")),
                Boolean.parseBoolean(agentEnv.getProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers")),
                agentEnv.getProperty("sl.featuresData.classAnnotationsExcluded"),
                agentEnv.getProperty("sl.featuresData.methodAnnotationsExcluded")
        );

        this.workspace = agentEnv.getProperty("sl.workspace");

        // The class-name filter is built from `sl.includes` and `sl.excludes`, the keys
        // `JarFilesSettingsResolver` can fill in from a jar.
        this.includeExcludeFilter = createPackagesFilter();
        this.filesIncludeExcludeFilter = new IncludeExcludeFilter(agentEnv.getProperty("sl.filesincluded"), agentEnv.getProperty("sl.filesexcluded"));
        this.classAnnotationsExcludedFilter = new AnnotationsExcludedFilter(agentEnv.getProperty("sl.featuresData.classAnnotationsExcluded"));
    }

    String toUnixFileSeparator(String filePath) {
        return filePath.replace('\\', '/');
    }


    /**
     * Convert the filePath from an absolute path to a relative path by removing the workspace path.
     */
     String toRelativePath(String filePath)
    {
        // The path is cut at the workspace when the workspace occurs before the last
        // ".class"-length characters. The prefix itself is then removed by the startsWith check
        // below. A null workspace makes indexOf throw.
        int wsIdx = filePath.indexOf(workspace);

        // Trace with workspace "ws": "/home/u/ws/com/A.class" has index 8, below length minus 6,
        // giving "ws/com/A.class", then "/com/A.class", then "com/A.class". A match only inside
        // the final six characters leaves the path whole.
        String relativeFilePath = (wsIdx > -1 && wsIdx < filePath.length() - CLASS_SUFFIX.length()) ?
                filePath.substring(wsIdx) :
                filePath;

        String className = relativeFilePath.startsWith(workspace) ? relativeFilePath.substring(workspace.length()) : relativeFilePath;
        // remove a leading '/'
        return (className.indexOf('/') == 0 ? className.substring(1) : className);
    }


    private IncludeExcludeFilter createPackagesFilter(){
        String filesIncluded = agentEnv.getProperty("sl.includes");
        String filesExcluded = agentEnv.getProperty("sl.excludes");
        return new IncludeExcludeFilter(filesIncluded, filesExcluded);
    }

}
