/*
 * Builds the single option group that decides which execution mode the agent runs in. Each
 * ExecMode constant becomes one command-line option, and all of them go into one OptionGroup, so a
 * command line can select at most one mode. The mode parsers in this package return one of these
 * constants from getMode, and the scan parser also passes it on to its options.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.OptionGroup;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ModesOptions {

    /**
     * Each constant's value is both the option name on the command line and the text toString
     * returns, so printing a mode gives its option name, e.g. "restore".
     */
    public enum ExecMode {
        COMPONENT_UPDATE("componentUpdate", "Flag to indicate integration build components update mode"),
        COMPONENT_DELETE("componentDelete", "Flag to indicate integration build components delete mode"),
        CONFIG("config", "Flag to indicate configuration mode"),
        PRCONFIG("prConfig", "Flag to indicate pull-request configuration mode"),
        SCAN("scan", "Flag to indicate scan mode"),
        MODULES("modules", "Flag to indicate show modules mode"),
        HELP("help", "Show this help page"),
        POM("pom", "Flag to indicate pom integration mode"),
        GRADLE_INTEGRATE("gradle", "Flag to indicate Gradle build script integration mode"),
        GRADLE_RESTORE("restoreGradle", "Flag to indicate Gradle build script restoration mode"),
        /**
         * The only constant with a long alias, so either the "restore" option or the "restorePom"
         * long option selects it.
         */
        RESTORE("restore", "Flag to indicate pom restore mode", "restorePom"),
        BUILDEND("buildend", "Flag to indicate build-end mode");

        private final String value;
        private final String description;
        private final String longAlias;

        @Override
        public String toString() {
            return value;
        }

        /**
         * Modes without an alias get a null longAlias, which createOption treats as "no long
         * option".
         */
        ExecMode(String value, String description) {
            this(value, description, null);
        }

        ExecMode(String value, String description, String longAlias) {
            this.value = value;
            this.description = description;
            this.longAlias = longAlias;
        }

        /**
         * Builds an option named by value with no argument, carrying the description shown in help
         * output; a long name is added only when an alias exists.
         */
        public Option createOption() {
            Option.Builder optionBuilder = Option.builder(getValue())
                    .desc(getDescription())
                    .required();

            if (getLongAlias() != null) {
                optionBuilder.longOpt(getLongAlias());
            }

            return optionBuilder.build();
        }

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public String getLongAlias() {
            return longAlias;
        }
    }

    private final Options options;

    public ModesOptions() {
        options = initOptions();
    }

    public Options getOptions() {
        return options;
    }

    private Options initOptions() {
        Options options = new Options();
        OptionGroup optionGroup = new OptionGroup();

        // Walks values() in declaration order, so help and group contents follow the order of the
        // constants above.
        for (ExecMode execMode : ExecMode.values()) {
            optionGroup.addOption(execMode.createOption());
        }

        // Putting every mode into one OptionGroup makes the modes mutually exclusive: the parser
        // rejects a line naming two of them.
        return options.addOptionGroup(optionGroup);
    }
}
