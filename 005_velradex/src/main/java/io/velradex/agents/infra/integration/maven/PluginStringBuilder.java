package io.velradex.agents.infra.integration.maven;

import io.velradex.agents.infra.integration.maven.utils.PomFileUtils;

/**
 * Builds the XML text of a pom 'plugin' element, indented to sit at the given level of the pom.
 */
public class PluginStringBuilder {

    private final StringBuilder sb = new StringBuilder();
    private final int indentLevel;
    private final String indentStr;

    /**
     * indentLevel is the depth of the plugin tag itself; the body goes one level deeper.
     */
    public PluginStringBuilder(int indentLevel, String indentStr) {
        this.indentLevel = indentLevel;
        this.indentStr = indentStr;
    }

    /**
     * No newline or indent comes first, so the caller must already stand at the right column.
     */
    public PluginStringBuilder openPluginTag() {
        sb.append("<plugin>");
        return this;
    }

    /**
     * Appends the plugin body on its own line, one level deeper than the plugin tag.
     */
    public PluginStringBuilder append(String xml) {
        // For example, indentLevel 2 gives the marker "\n{3}" for the body line; trim drops the
        // caller's own outer whitespace so only this indent applies.
        sb.append(PomFileUtils.prepareIndentStr(indentStr, "\n{" + (indentLevel + 1) + "}")).append(xml.trim());
        return this;
    }

    public PluginStringBuilder closePluginTag() {
        // Goes back to indentLevel, so the closing tag lines up with the opening one.
        sb.append(PomFileUtils.prepareIndentStr(indentStr, "\n{" + indentLevel + "}")).append("</plugin>");
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
