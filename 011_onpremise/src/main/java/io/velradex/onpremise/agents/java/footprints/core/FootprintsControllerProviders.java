/*
 * Factories that build a footprints controller from a code coverage manager and a configuration,
 * each through the single create method. The colored and manager providers hand the test id
 * tracker they were constructed with to every controller they create, so those controllers share
 * test id state. The manager provider also wires a main queue, a temporary queue, a service proxy,
 * a queue sender and a timer watchdog before constructing the manager.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.commons.datachunks.ChunksProcessor;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.v5.FootprintsServiceProxy;
import lombok.AllArgsConstructor;

public class FootprintsControllerProviders {

    /**
     * Each call returns a newly constructed controller; the providers here keep no state beyond
     * the tracker passed to their constructor.
     */
    public interface FootprintsControllerProvider<C extends FootprintsControllerApi<T>, T extends ConfigurationData> {
        C create(CodeCoverageManager codeCoverageManager, T configurationData);
    }

    @AllArgsConstructor
    public static class ColoredFootprintsControllerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<ColoredFootprintsController<T>, T> {

        private TestIdTracker testIdTracker;

        @Override
        public ColoredFootprintsController<T> create(CodeCoverageManager codeCoverageManager, T configurationData) {
            return new ColoredFootprintsController<>(codeCoverageManager, configurationData, testIdTracker);
        }
    }

    public static class AnonymousFootprintsControllerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<AnonymousFootprintsController<T>, T> {

        @Override
        public AnonymousFootprintsController<T> create(CodeCoverageManager codeCoverageManager, T configurationData) {
            return new AnonymousFootprintsController<>(codeCoverageManager, configurationData);
        }
    }

    /**
     * Provides a FootprintsManager, which decides whether footprints are sent for an active execution
     * or as colored footprints.
     */
    @AllArgsConstructor
    public static class FootprintsManagerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<FootprintsManager<T>, T> {

        private TestIdTracker testIdTracker;

        @Override
        public FootprintsManager<T> create(CodeCoverageManager codeCoverageManager, T configuration) {
            // Only the first queue is handed to the sender for sending; the second is the
            // manager's temporary queue for init footprints held back until an execution is
            // active.
            FootprintsQueue footprintsQueue = createFootprintsQueue(configuration);
            FootprintsQueue temporaryQueue = createFootprintsQueue(configuration);
            FootprintsServiceProxy footprintsServiceProxy = new FootprintsServiceProxy(configuration);
            FootprintsQueueSender footprintsQueueSender = createFootprintsQueueSender(configuration, footprintsQueue, footprintsServiceProxy);

            // Repeats at the configured interval; the manager attaches its handler and starts it
            // only when sending footprints by timer is enabled.
            Watchdog sendCurrentFootprintsWatchdog = WatchDogFactory.createRepeatedWatchdog(configuration.getInterval(), "current-fp");

            return new FootprintsManager<>(footprintsQueue,
                temporaryQueue,
                footprintsQueueSender,
                sendCurrentFootprintsWatchdog,
                testIdTracker,
                codeCoverageManager,
                configuration
            );
        }

        /**
         * Enabled flag and size limit are copied once here; a later configuration change through
         * the manager updates only the main queue's size limit.
         */
        private FootprintsQueue createFootprintsQueue(ConfigurationData config) {
            FootprintsQueue footprintsQueue = new FootprintsQueue();

            footprintsQueue.setEnabled(config.isEnabled());
            footprintsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());

            return footprintsQueue;
        }

        private FootprintsQueueSender createFootprintsQueueSender(ConfigurationData configuration,
                                                                  FootprintsQueue footprintsQueue,
                                                                  FootprintsServiceProxy footprintsServiceClient) {

            // The sender gets its own repeating watchdog at the same interval, separate from the
            // "current-fp" one, plus a chunk processor sized by the configured footprints chunk
            // size.
            Watchdog watchdog = WatchDogFactory.createRepeatedWatchdog(configuration.getInterval(), "fqs");
            ChunksProcessor chunksProcessor = new ChunksProcessor(configuration.getFootprintsChunkSize());

            return new FootprintsQueueSender(footprintsQueue, footprintsServiceClient, watchdog, chunksProcessor);
        }
    }
}
