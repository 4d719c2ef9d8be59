/*
 * Lists the known components, each with an artifact name, an archive name and a fallback version
 * string. The values are fixed at construction and only read through getters, equalsName and
 * toString.
 */
package io.velradex.onpremise.agents.infra.types;

public enum Component {

    /**
     * These three entries share one archive name, while every other entry's archive matches its
     * own artifact name.
     */
    BUILD_SCANNER_COMPONENT_NAME("sl-build-scanner", "velradex-java", "4.0.2795"),
    TEST_LISTENER_COMPONENT_NAME("sl-test-listener", "velradex-java", "4.0.2795"),
    AGENT_CD_COMPONENT_NAME("sl-cd-agent","velradex-java", "4.0.2795"),
    TEST_LISTENER_CORE_COMPONENT_NAME("java-test-listener-core", "java-test-listener-core", "4.0.2795"),
    AGENT_FTV_COMPONENT_NAME("java-agent-ftv", "java-agent-ftv", "4.0.2795"),
    MAVEN_PLUGIN_COMPONENT_NAME("sl-maven-plugin", "sl-maven-plugin","4.0.1175"),
    GRADLE_PLUGIN("sl-gradle-plugin", "sl-gradle-plugin", "latest.release"),
    ANDROID_GRADLE_PLUGIN("sl-android-gradle-plugin", "sl-android-gradle-plugin", "latest.release"),
    SBT_PLUGIN("sl-sbt-plugin", "sl-sbt-plugin", "1.0.45");

    private final String componentArtifact;
    private final String componentArchive;
    /**
     * Most entries hold a numeric version, but the two Gradle entries hold the label
     * "latest.release" instead.
     */
    private final String fallBackVersion;

    Component(String componentArtifact, String componentArchive, String fallBackVersion){
        this.componentArtifact = componentArtifact;
        this.componentArchive = componentArchive;
        this.fallBackVersion = fallBackVersion;
    }

    /**
     * Matches on the artifact name only, case-sensitively, and returns false when the argument is
     * null.
     */
    public boolean equalsName(String otherComponentArtifact){
        return componentArtifact != null && componentArtifact.equals(otherComponentArtifact);
    }

    public String getComponentArtifact() {
        return componentArtifact;
    }

    public String getComponentArchive() {
        return componentArchive;
    }

    public String getFallBackVersion() {
        return fallBackVersion;
    }

    /**
     * Leaves out the fallback version, so entries that differ only in version print the same.
     */
    @Override
    public String toString() {
        return String.format("archive:'%s', artifact:'%s'", componentArchive, componentArtifact);
    }
}
