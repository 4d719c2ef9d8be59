/*
 * Defines the run modes as the ExecMode enum and builds from them a single commons-cli Options
 * object. In it all modes sit in one OptionGroup, so the mode flags are mutually exclusive, and a
 * second mode flag on the same command line makes commons-cli fail with AlreadySelectedException.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class ModesOptions {

    public enum ExecMode {

        COMPONENT_UPDATE("componentUpdate", CliConstants.DESC.COMPONENT_UPDATE),
        COMPONENT_DELETE("componentDelete", CliConstants.DESC.COMPONENT_DELETE),
        CONFIG("config", CliConstants.DESC.CONFIG),
        PRCONFIG("prConfig", CliConstants.DESC.PRCONFIG),
        SCAN("scan", CliConstants.DESC.SCAN),
        MODULES("modules", CliConstants.DESC.MODULES),
        HELP("help", CliConstants.DESC.HELP),
        POM("pom", CliConstants.DESC.POM),
        GRADLE_INTEGRATE("gradle", CliConstants.DESC.GRADLE_INTEGRATE),
        GRADLE_RESTORE("restoreGradle", CliConstants.DESC.GRADLE_RESTORE),

        /**
         * Only RESTORE has a long alias, so it can be given as -restore or --restorePom; every
         * other mode goes through the two-argument constructor, which passes null, and gets no
         * long option.
         */
        RESTORE("restore", CliConstants.DESC.RESTORE, "restorePom"),
        BUILDEND("buildend", CliConstants.DESC.BUILDEND),
        ;
        private final String value;
        private final String description;
        private final String longAlias;

        @Override
        public String toString() {
            return value;
        }

        private ExecMode(String value, String description) {
            this(value, description, null);
        }
        private ExecMode(String value, String description, String longAlias) {
            this.value = value;
            this.description = description;
            this.longAlias = longAlias;
        }

        /**
         * The value becomes the short option name and the description becomes the help text; a
         * long name is added only when an alias exists.
         */
        public Option createOption(){
            Option.Builder optionBuilder = Option.builder(getValue())
                    .desc(getDescription())
                    .required();
            if(getLongAlias() != null){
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
        super();
        // The Options are built once per instance, and getOptions returns that same object on
        // every call.
        this.options = initOptions();
    }

    public Options getOptions() {
        return options;
    }

    private Options initOptions(){
        Options options = new Options();
        OptionGroup optionGroup = new OptionGroup();
        for(ExecMode execMode : ExecMode.values()){
            optionGroup.addOption(execMode.createOption());
        }
        // addOptionGroup registers each option of the group and returns this same Options, which
        // the method then returns.
        return options.addOptionGroup(optionGroup);
    }
}
