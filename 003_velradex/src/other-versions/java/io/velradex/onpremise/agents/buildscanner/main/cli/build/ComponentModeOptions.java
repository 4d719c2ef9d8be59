/*
 * Defines the command-line option sets for the component update and component delete modes, on top
 * of BaseBuildModeOptions. The ComponentOptions constructor calls initOptions, and the
 * initOtherOptions overrides assign the Option fields. getOptions builds the final Options by
 * going up through super.getOptions, with each level adding its own options. Each concrete
 * subclass adds only its mode-selector Option, taken from ModesOptions.ExecMode, to the component
 * ids and component file options they share.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ComponentModeOptions {

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static abstract class ComponentOptions extends BaseBuildModeOptions {

        /**
         * Takes one value: a comma-separated list of component build session ids, and a single id
         * is also accepted.
         */
        private Option componentIds;
        private Option componentFile;

        /**
         * Runs inside the construction of each subclass, before that subclass's own field
         * initializers. The subclass Option fields have no initializers, so any value assigned to
         * them during this phase is kept.
         */
        public ComponentOptions() {
            initOptions();
        }


        @Override
        public Options getOptions() {
            // Starts from the base class set, so each level only appends its own options.
            // Commons-cli stores an added Option under its key, so a later option with the same
            // short name replaces an earlier one.
            Options options = super.getOptions();
            options.addOption(componentIds);
            options.addOption(componentFile);
            return options;
        }

        @Override
        protected void initOtherOptions() {
            componentIds = Option.builder("cs")
                    .longOpt("componentids")
                    .desc("Comma-separated list of component build session ids(a single value may be provided)")
                    .hasArg()
                    .build();


            componentFile = Option.builder("cf")
                    .longOpt("componentfile")
                    .desc("A path to a json file with components data in the following format: [{\"appName\":\"\",\"branch\":\"\"," +
                            "\"build\":\"\"},{...}]")
                    .hasArg()
                    .build();
        }

    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class ComponentUpdateOptions extends ComponentOptions {

        private Option componentsUpdate;


        @Override
        public Options getOptions() {
            Options options = super.getOptions();
            options.addOption(componentsUpdate);
            return options;
        }

        /**
         * Assigns the update-mode selector and then delegates, so the component ids and file
         * options are created as well. Without the super call those two fields would stay null,
         * and getOptions would pass null to addOption.
         */
        @Override
        protected void initOtherOptions() {
            componentsUpdate = ModesOptions.ExecMode.COMPONENT_UPDATE.createOption();
            super.initOtherOptions();
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class ComponentDeleteOptions extends ComponentOptions {

        private Option componentsDelete;

        @Override
        public Options getOptions() {
            Options options = super.getOptions();
            options.addOption(componentsDelete);
            return options;
        }

        @Override
        protected void initOtherOptions() {
            // Mirrors the update class, but with the delete-mode selector. The super call that
            // follows is still needed to create the component ids and file options.
            componentsDelete = ModesOptions.ExecMode.COMPONENT_DELETE.createOption();
            super.initOtherOptions();
        }
    }


}
