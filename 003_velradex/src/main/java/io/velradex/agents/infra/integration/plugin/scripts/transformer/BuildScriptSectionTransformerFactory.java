/*
 * Picks the transformer for a script language, and rejects null up front. Kotlin and Groovy get
 * Gradle buildscript editors that differ only in classpath quoting, while SBT gets a pass-through.
 */
package io.velradex.agents.infra.integration.plugin.scripts.transformer;

import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;

public class BuildScriptSectionTransformerFactory {
    public static BuildScriptSectionTransformer createBuildScriptSectionTransformer(ScriptLanguage scriptLanguage) {
        if (scriptLanguage == null) {
            throw new IllegalArgumentException("scriptLanguage cannot be null");
        }
        switch (scriptLanguage) {
            case KOTLIN:
                return new KoltinGradleBuildScriptSectionTransformer();

            case GROOVY:
                return new GroovyGradleBuildScriptSectionTransformer();

            case SBT:
                return new SbtGradleBuildScriptSectionTransformer();
        }

        // Reached only for a language value that the switch does not list.
        throw new IllegalArgumentException("Unknown script language " + scriptLanguage);
    }
}
