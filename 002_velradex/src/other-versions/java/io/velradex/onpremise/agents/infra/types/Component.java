/*
 * Lists five components, each pairing an artifact name with an archive name; the first two share
 * one archive. equalsName matches a string against the artifact name only, exactly and
 * case-sensitively, and returns false for null. toString prints the archive first, then the
 * artifact.
 */
package io.velradex.onpremise.agents.infra.types;

public enum Component {
    BUILD_SCANNER_COMPONENT_NAME("sl-build-scanner", "velradex-java"),
    TEST_LISTENER_COMPONENT_NAME("sl-test-listener", "velradex-java"),
    TEST_LISTENER_CORE_COMPONENT_NAME("java-test-listener-core", "java-test-listener-core"),
    MAVEN_PLUGIN_COMPONENT_NAME("sl-maven-plugin", "sl-maven-plugin"),
    GRADLE_PLUGIN("sl-gradle-plugin", "sl-gradle-plugin");

    private final String componentArtifact;
    private final String componentArchive;

    Component(String componentArtifact, String componentArchive) {
        this.componentArtifact = componentArtifact;
        this.componentArchive = componentArchive;
    }

    public boolean equalsName(String otherComponentArtifact) {
        return (otherComponentArtifact != null) && this.componentArtifact.equals(otherComponentArtifact);

    }


    public String getComponentArtifact() {
        return componentArtifact;
    }

    public String getComponentArchive() {
        return componentArchive;
    }

    @Override
    public String toString() {
        return String.format("archive:'%s', artifact:'%s'", this.componentArchive, this.componentArtifact);
    }
}
