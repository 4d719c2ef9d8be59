/*
 * Rewrites Gradle build script text so its buildscript block loads the Velradex plugin classpath
 * and, unless told otherwise, a repository line. transform finds the last buildscript block at
 * brace depth zero by calling extractSection repeatedly and filtering with isNotNested. It then
 * either edits that block's text with regex insertions and splices it back, or prepends a complete
 * block. Subclasses supply only the classpath call syntax. Names and braces are matched as raw
 * characters anywhere in the text.
 */
package io.velradex.agents.infra.integration.plugin.scripts.transformer;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * Adds the Velradex plugin to a Gradle build script by editing the last top-level buildscript
 * block, or by prepending a new one.
 */
abstract class GradleBuildScriptSectionTransformer implements BuildScriptSectionTransformer {
    private static final String BUILDSCRIPT = "buildscript";
    /**
     * Each pattern matches the name, any whitespace including line breaks, and the opening brace;
     * the edits below replace only the first match.
     */
    private static final Pattern BUILDSCRIPT_FUNCTION_START_SEARCH_PATTERN = Pattern.compile("buildscript\\s*?\\{", Pattern.DOTALL);
    private static final Pattern REPOSITORY_FUNCTION_START_SEARCH_PATTERN = Pattern.compile("repositories\\s*?\\{", Pattern.DOTALL);
    private static final Pattern DEPENDENCIES_FUNCTION_START_SEARCH_PATTERN = Pattern.compile("dependencies\\s*?\\{", Pattern.DOTALL);

    protected static final String VELRADEX_PLUGIN_ARTIFACT = "io.velradex.on-premise.agents.plugin:velradex-gradle-plugin";

    @Override
    public String transform(String originalScript, VelradexScriptParameters scriptValues) {
        // Defaults to true; setting the property to false forces the prepend path even when a
        // buildscript block exists.
        boolean useNewGradleIntegration = SystemPropertiesHelper.getBoolProperty("sl.featuresData.gradleReuseBuildscript", true);

        SectionSearchResult buildScriptSearchResult = extractLastRootSection(BUILDSCRIPT, originalScript);

        return useNewGradleIntegration && isBlockFound(buildScriptSearchResult) ?
                modifyBuildscript(originalScript, scriptValues.getPluginVersion(), scriptValues.getRepository(), scriptValues.isUseOnlyProjectRepoSection(), buildScriptSearchResult) :
                addBuildscript(originalScript, scriptValues.getPluginVersion(), scriptValues.getRepository(), scriptValues.isUseOnlyProjectRepoSection());
    }

    private boolean isBlockFound(SectionSearchResult blockSearchResult) {
        return blockSearchResult.startPosition >= 0;
    }

    /**
     * Splices the edited block over the original span from startPosition through the inclusive
     * endPosition, framing it with CRLF. When the block has neither section, both insertions land
     * right after its opening brace, so dependencies ends up before repositories.
     */
    private String modifyBuildscript(String scriptLines, String pluginVersion, String repoConfig, boolean useOnlyProjectRepoSection, SectionSearchResult sectionSearchResult) {
        String buildScriptGroup = sectionSearchResult.getText();

        if (!useOnlyProjectRepoSection) {
            buildScriptGroup = addOrModifyBuildscriptRepository(buildScriptGroup, repoConfig);
        }

        buildScriptGroup = addOrModifyBuildscriptDependencies(buildScriptGroup, pluginVersion);

        return scriptLines.substring(0, sectionSearchResult.startPosition) + "\r\n" +
                buildScriptGroup +
                "\r\n" + scriptLines.substring(sectionSearchResult.endPosition + 1);
    }

    /**
     * Scans forward from the first occurrence of sectionName at or after startFrom, counting
     * braces until a '}' brings the count back to zero. For "buildscript { a { } }" the count goes
     * 1, 2, 1, 0 and endPosition is the final brace. If the count never returns to zero,
     * endPosition stays -1 and text runs to the script's end.
     */
    private SectionSearchResult extractSection(String sectionName, String scriptLines, int startFrom) {
        int openedBrackets = 0;
        boolean bodyClosed = false;

        SectionSearchResult sectionSearchResult = new SectionSearchResult();

        int buildscriptIndex = scriptLines.indexOf(sectionName, startFrom);

        // Not found: both positions stay -1 and text stays null.
        if (buildscriptIndex < 0) {
            return sectionSearchResult;
        }

        sectionSearchResult.setStartPosition(buildscriptIndex);

        StringBuilder buildScriptBuilder = new StringBuilder();

        for (int i = buildscriptIndex; i < scriptLines.length(); i++) {
            char currentCharacter = scriptLines.charAt(i);

            if (currentCharacter == '{') {
                openedBrackets++;
            } else if (currentCharacter == '}') {
                bodyClosed = --openedBrackets == 0;
            }

            buildScriptBuilder.append(scriptLines.charAt(i));

            if (bodyClosed) {
                sectionSearchResult.setEndPosition(i);
                break;
            }
        }

        sectionSearchResult.setText(buildScriptBuilder.toString());

        return sectionSearchResult;
    }

    /**
     * Keeps the last occurrence at brace depth zero, and returns an empty result if none
     * qualifies. For "buildscript { } allprojects { buildscript { } }" the second occurrence has
     * two '{' and one '}' before it, so the first is returned.
     */
    private SectionSearchResult extractLastRootSection(String sectionName, String scriptLines) {
        SectionSearchResult sectionSearchResult = new SectionSearchResult();

        int searchStartPosition = 0;
        boolean shouldSearch = true;

        while (shouldSearch) {
            SectionSearchResult result = extractSection(sectionName, scriptLines, searchStartPosition);
            // The loop stops when no occurrence remains. Resuming after a closed block skips names
            // nested inside it, and the start position moves strictly forward on each pass, so the
            // loop always ends.
            shouldSearch = result.startPosition >= 0;

            if (shouldSearch && isNotNested(scriptLines, result.startPosition)) {
                sectionSearchResult = result;
            }

            // an unclosed section has no end position, so continue after its name
            searchStartPosition = result.endPosition >= 0 ? result.endPosition + 1 : result.startPosition + sectionName.length();
        }

        return sectionSearchResult;
    }

    private boolean isNotNested(String originalScript, int sectionStartPosition) {
        String contentBeforeBuildscript = originalScript.substring(0, sectionStartPosition);

        int openingBrackets = StringUtils.countOccurrences(contentBeforeBuildscript, '{');
        int closingBrackets = StringUtils.countOccurrences(contentBeforeBuildscript, '}');

        return openingBrackets == closingBrackets;
    }

    /**
     * Inserts the classpath line after the first dependencies opening in the block, or else adds a
     * one-line dependencies section right after the buildscript opening. Either way the matched
     * whitespace becomes a single space.
     */
    private String addOrModifyBuildscriptDependencies(String buildScriptGroup, String pluginVersion) {
        Matcher dependenciesFunctionStartMatcher = DEPENDENCIES_FUNCTION_START_SEARCH_PATTERN.matcher(buildScriptGroup);

        String velradexPluginClassPath = generateVelradexPluginClasspath(pluginVersion);

        if (dependenciesFunctionStartMatcher.find()) {
            return dependenciesFunctionStartMatcher.replaceFirst("dependencies {\r\n        " + velradexPluginClassPath + "\r\n");
        } else {
            Matcher buildScriptFunctionStartMatcher = BUILDSCRIPT_FUNCTION_START_SEARCH_PATTERN.matcher(buildScriptGroup);

            return buildScriptFunctionStartMatcher.replaceFirst("buildscript {\r\n    dependencies { " + velradexPluginClassPath + " }\r\n");
        }
    }

    /**
     * Uses the same scheme for the repository; quoteReplacement keeps any '$' or '\' in repoConfig
     * literal rather than reading it as a group reference.
     */
    private String addOrModifyBuildscriptRepository(String buildScriptGroup, String repoConfig) {
        Matcher repositoryFunctionStartMatcher = REPOSITORY_FUNCTION_START_SEARCH_PATTERN.matcher(buildScriptGroup);

        if (repositoryFunctionStartMatcher.find()) {
            return repositoryFunctionStartMatcher.replaceFirst(Matcher.quoteReplacement("repositories {\r\n        " + repoConfig + "\r\n"));
        } else {
            Matcher buildScriptFunctionStartMatcher = BUILDSCRIPT_FUNCTION_START_SEARCH_PATTERN.matcher(buildScriptGroup);

            return buildScriptFunctionStartMatcher.replaceFirst(Matcher.quoteReplacement("buildscript {\r\n    repositories { " + repoConfig + " }\r\n"));
        }
    }

    /**
     * Used when no usable block exists; with useOnlyProjectRepoSection set, the new block holds
     * only the dependencies section.
     */
    private String addBuildscript(String scriptLines, String pluginVersion, String repoConfig, boolean useOnlyProjectRepoSection) {
        String buildScript = "buildscript {\r\n" +
                (useOnlyProjectRepoSection ? "" : "    repositories {\r\n        " + repoConfig + "\r\n    }\r\n") +
                "    dependencies {\r\n        " + generateVelradexPluginClasspath(pluginVersion) + "\r\n    }\r\n}\r\n";

        return buildScript + scriptLines;
    }

    protected abstract String generateVelradexPluginClasspath(String pluginVersion);

    /**
     * Positions index the full script and endPosition is inclusive; -1 means not found or, for
     * endPosition, not closed.
     */
    @Setter
    @Getter
    private static class SectionSearchResult {
        private String text;
        private int startPosition = -1;
        private int endPosition = -1;
    }
}
