package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Groups the option sets for the component update and delete modes. ComponentOptions adds
 * "cs"/"componentids" and "cf"/"componentfile" to the shared build options, and each concrete
 * subclass adds its mode flag from ExecMode. During construction, initOptions calls the subclass's
 * initOtherOptions, which sets the mode option and then calls super.initOtherOptions to create the
 * component options. getOptions chains the same way, with each level adding its options to what
 * super returns.
 */
public class ComponentModeOptions {

    @Data
    @EqualsAndHashCode(callSuper=true)
    public static abstract class ComponentOptions extends BaseBuildModeOptions {

        private Option componentIds;
        private Option componentFile;

        /**
         * initOptions runs the subclass override of initOtherOptions before the subclass's field
         * initializers would run. componentsUpdate and componentsDelete have no initializers, so
         * the values assigned during this call are kept.
         */
        public ComponentOptions() {
            initOptions();
        }

        @Override
        public Options getOptions() {
            Options options = super.getOptions();

            options.addOption(componentIds);
            options.addOption(componentFile);
            
            return options;
        }

        @Override
        protected void initOtherOptions() {
            // Takes one argument, so the comma-separated ids arrive as a single string value.
            componentIds = Option.builder("cs")
                    .longOpt("componentids")
                    .desc("Comma-separated list of component build session ids(a single value may be provided)")
                    .hasArg()
                    .build();

            componentFile = Option.builder("cf")
                    .longOpt("componentfile")
                    .desc("A path to a json file with components data in the following format: [{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]")
                    .hasArg()
                    .build();
        }

    }

    @Data
    @EqualsAndHashCode(callSuper=true)
    public static class ComponentUpdateOptions extends ComponentOptions {

        private Option componentsUpdate;

        @Override
        public Options getOptions() {
            Options options = super.getOptions();

            options.addOption(componentsUpdate);

            return options;
        }

        @Override
        protected void initOtherOptions() {
            // Without the super call, componentIds and componentFile would stay null.
            componentsUpdate = ModesOptions.ExecMode.COMPONENT_UPDATE.createOption();

            super.initOtherOptions();
        }
    }

    @Data
    @EqualsAndHashCode(callSuper=true)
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
            // As in the update options, the super call is what creates the two component options.
            componentsDelete = ModesOptions.ExecMode.COMPONENT_DELETE.createOption();

            super.initOtherOptions();
        }
    }

}
