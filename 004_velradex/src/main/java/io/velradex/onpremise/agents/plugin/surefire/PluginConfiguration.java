/*
 * Holds the settings read for one Maven test plugin, surefire or failsafe, and answers questions
 * about its argLine value. Lombok's @Data supplies the accessors for the fields. Each placeholder
 * check searches the stored argLine for a brace-wrapped property name, so "${argLine}" and
 * "@{argLine}" both count as containing {argLine}. Both constructors set the jacoco property name
 * through setJacocoPropertyName, which derives the matching placeholder at the same time.
 */
package io.velradex.onpremise.agents.plugin.surefire;

import lombok.Data;

@Data
public class PluginConfiguration {

    enum InvalidForkmode {
        perthread,
        never
    }

    public static final String SUREFIRE_ARTIFACT_ID = "maven-surefire-plugin";
    public static final String FAILSAFE_ARTIFACT_ID = "maven-failsafe-plugin";
    public static final String APACHE_MAVEN_PLUGIN_GROUP = "org.apache.maven.plugins";
    public static final String ARG_LINE = "argLine";
    public static final String SKIP = "skip";
    public static final String REUSE_FORKS = "reuseForks";
    public static final String FORK_COUNT = "forkCount";
    public static final String THREAD_COUNT = "threadCount";
    public static final String FORK_MODE = "forkMode";
    public static final String PARALLEL = "parallel";

    /**
     * Because the checks use contains, this matches both the ${argLine} and @{argLine} forms of
     * the reference.
     */
    public static final String ARG_LINE_PLACEHOLDER = "{" + ARG_LINE + "}";

    /**
     * Built from the property name that PluginsHandler fills with the agent arguments, giving
     * {velradexArgLine}.
     */
    private static final String SL_ARG_LINE_PLACEHOLDER = "{" + PluginsHandler.VELRADEX_ARG_LINE + "}";
    private static final String AT = "@";

    private String artifactId;
    private String version;
    private String argLine;
    private Boolean skip;
    private Boolean reuseForks;
    private Integer forkCount;
    private Integer threadCount;
    private String forkMode;
    private String parallel;
    private String jacocoPropertyName;  // e.g. "jacoco.argline", "surefire.jacoco.args" etc..
    private String jacocoPropertyPlaceholder;  // e.g. "{jacoco.argline}" etc..
    
	/**
	 * The factories fix the artifact id. The no-argument variants use argLine as the jacoco
	 * property name, so the jacoco placeholder becomes {argLine}.
	 */
	public static PluginConfiguration createSurefireConfiguration(String jacocoPropertyName) {
        return new PluginConfiguration(SUREFIRE_ARTIFACT_ID, jacocoPropertyName);
	}
	static PluginConfiguration createSurefireConfiguration() {
		return createSurefireConfiguration("argLine");
	}
	
	public static PluginConfiguration createFailsafeConfiguration(String jacocoPropertyName) {
		return new PluginConfiguration(FAILSAFE_ARTIFACT_ID, jacocoPropertyName);
	}
	
    static PluginConfiguration createFailsafeConfiguration() {
		return createFailsafeConfiguration("argLine");
	}
	
	/**
	 * Goes through setJacocoPropertyName rather than assigning the field, so that the placeholder
	 * is derived together with the name.
	 */
	PluginConfiguration(String artifactId, String jacocoPropertyName) {
		this.artifactId = artifactId;
		setJacocoPropertyName(jacocoPropertyName);
	}

    PluginConfiguration(String artifactId) {
    	this(artifactId, ARG_LINE);
    }

    /**
     * A configuration counts as empty until a version is set, whatever the other fields hold.
     */
    public boolean isEmpty() {
        return version == null;
    }

    public boolean isArgLinePropertyRelevant() {

        // The property is relevant when no argLine is configured, or when the configured argLine
        // references {argLine} but not {velradexArgLine}; a value that already holds the
        // VelraDex placeholder needs no argLine injection.
        return !hasArgLine() || (!hasVelradexPlaceholder() && hasArgLinePlaceholder());
    }

    public boolean hasArgLine() {
        return argLine != null;
    }

    public boolean hasArgLinePlaceholder() {

        return hasPlaceholder(ARG_LINE_PLACEHOLDER);
    }
    
    public boolean hasJacocoPropertyPlaceholder() {

        return hasPlaceholder(jacocoPropertyPlaceholder);
    }

    public boolean hasVelradexPlaceholder() {

        return hasPlaceholder(SL_ARG_LINE_PLACEHOLDER);
    }

    public boolean isArgLinePlaceholderWithAtSymbol() {

        return isPlaceholderWithAtSymbol(ARG_LINE_PLACEHOLDER);
    }

    /**
     * False when no argLine is configured. Otherwise it is a plain substring test, e.g. argLine
     * "-Xmx1g ${argLine}" contains {argLine}.
     */
    private boolean hasPlaceholder(String placeholder) {
        return (argLine != null) && (argLine.contains(placeholder));
    }

    public boolean isVelradexPlaceholderWithAtSymbol() {
        return isPlaceholderWithAtSymbol(SL_ARG_LINE_PLACEHOLDER);
    }

    /**
     * Returns true when there is nothing to check, that is, a null argLine or placeholder.
     * Otherwise the @ must sit directly before the brace, e.g. "@{argLine} -Xmx1g" gives true and
     * "${argLine} -Xmx1g" gives false.
     */
    private boolean isPlaceholderWithAtSymbol(String placeholder) {
        if ((argLine == null) || (placeholder == null)) {
            return true;
        }

        return argLine.contains(AT + placeholder);
    }
    
    /**
     * Derives the placeholder by wrapping the name in braces, e.g. jacoco.argline gives
     * {jacoco.argline}. A null name gives {null}.
     */
    public void setJacocoPropertyName(String jacocoPropertyName) {
    	this.jacocoPropertyName = jacocoPropertyName;
    	this.jacocoPropertyPlaceholder = "{" + jacocoPropertyName + "}";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.artifactId).append(" configuration: ");
        builder.append("[version=").append(version);
        if (argLine != null) {
            builder.append(", argLine='").append(argLine).append("'");
        }

        if (reuseForks != null) {
            builder.append(", reuseForks=").append(reuseForks);
        }

        if (forkCount != null) {
            builder.append(", forkCount=").append(forkCount);
        }

        if (threadCount != null) {
            builder.append(", threadCount=").append(threadCount);
        }

        if (forkMode != null) {
            builder.append(", forkMode=").append(forkMode);
        }

        if (parallel != null) {
            builder.append(", parallel=").append(parallel);
        }
        builder.append("]");
        return builder.toString();
    }
}
