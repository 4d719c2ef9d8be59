package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

import java.util.concurrent.TimeUnit;

public class AnonymousFootprintsController<T extends ConfigurationData> extends FootprintsController<T> {
    
    private static Logger LOG = LogFactory.getLogger(AnonymousFootprintsController.class);

    private CollectFootprintsTimer collectFootprintsTimer;
    private ExecutionDescriptor currentExecution;

    public AnonymousFootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration) {
        super(codeCoverageManager, configuration);
        this.collectFootprintsTimer = new CollectFootprintsTimer(this, configuration.getFootprintsSettings().getFootprintsCollectIntervalMS());
    }

    protected AnonymousFootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration, FootprintsBuffer footprintsBuffer) {
        super(codeCoverageManager, configuration, footprintsBuffer);
    }

    @Override
    public void start() {
        getExecutionTracker().start();
        LOG.info("Started ");    
    }

    @Override
    protected synchronized void onShutdown() {
        collectFootprintsTimer.stop();
        handleEndOfExecution(true);
        LOG.info("Shutted down");
    }

    @Override
    public synchronized void onExecutionFound(ExecutionData executionData) {
        if(getCurrentExecution() == null ) {
            LOG.info("A new execution opened: {}", executionData);
            AgentLifeCycle.notifyEvent(AgentEventCode.ANONYMOUS_EXECUTION_FOUND);
            onExecutionOpened(executionData);
        }
        else if(!getCurrentExecution().isStateEqual(executionData)){
            LOG.info("Existing execution state changed - current:{}, new:{}", getCurrentExecution(), executionData);
            onExecutionChanged(executionData);
        }
    }

    @Override
    public synchronized void onExecutionNotFound() {
        if(hasCurrentExecution()) {
            AgentLifeCycle.notifyEvent(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND);
        }
        onExecutionChanged(null);
    }

    @Override
    public synchronized void endFootprintsCollection(){
        handleEndOfExecution(false);
    }

    protected void onExecutionOpened(ExecutionData executionData) {
        LOG.info("Handling opened execution {}", executionData);
        setCurrentExecution(executionData);
        if (isInitFootprints()) {
            handleOrDropInitFootprints();
            if (!executionData.isPendingDelete()) {
                collectFootprintsTimer.start();
            } else {
                // No point collecting if we know the execution is pending delete
                onExecutionChanged(null);
            }
        } else {
            clearHits();
        }
    }

    private void handleOrDropInitFootprints() {
        if (shouldDropInitFootprints()) {
            LOG.info("Initial footprints will be dropped according to configuration");
            clearHits();
        } else {
            LOG.info("Collecting initial footprints...");
            collectCurrentExecutionFootprints();
        }
        setInitFootprintsDone();
    }

    protected void onExecutionChanged(ExecutionDescriptor newExecution) {
        handleEndOfExecution(false);
        if(newExecution != null && !newExecution.isPendingDelete()) {
            setCurrentExecution(newExecution);
            collectFootprintsTimer.start();
        }
        else{
            setCurrentExecution(null);
        }
    }

    protected void collectFootprintsOnTimer() {
        if (hasCurrentExecution()) {
            LOG.info("Collecting footprints by timer...");
            collectCurrentExecutionFootprints();
        }
    }

    protected void collectCurrentExecutionFootprints() {
        moveHitsToBuffer(null, getCurrentExecution(), isInitFootprints(), FootprintsBuffer.Handling.collect);
    }

    private void handleEndOfExecution(boolean isShutdown) {
        if(hasCurrentExecution()) {
            collectFootprintsTimer.cancel();
            LOG.info("Handling end of execution :{}", getCurrentExecution());
            moveHitsToBuffer(null, getCurrentExecution(), isInitFootprints(), isShutdown ? FootprintsBuffer.Handling.shutdown : FootprintsBuffer.Handling.collectAndSend);
        }
    }

    @Generated
    public CollectFootprintsTimer getCollectFootprintsTimer() {
        return collectFootprintsTimer;
    }

    @Override
    @Generated
    public ExecutionDescriptor getCurrentExecution() {
        return currentExecution;
    }

    @Generated
    public void setCollectFootprintsTimer(CollectFootprintsTimer collectFootprintsTimer) {
        this.collectFootprintsTimer = collectFootprintsTimer;
    }

    @Generated
    public void setCurrentExecution(ExecutionDescriptor currentExecution) {
        this.currentExecution = currentExecution;
    }

    @Override
    @Generated
    public String toString() {
        return "AnonymousFootprintsController(collectFootprintsTimer=" + getCollectFootprintsTimer()
                + ", currentExecution=" + getCurrentExecution() + ")";
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AnonymousFootprintsController)) {
            return false;
        }
        AnonymousFootprintsController other = (AnonymousFootprintsController) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object thisTimer = getCollectFootprintsTimer();
        Object otherTimer = other.getCollectFootprintsTimer();
        if (thisTimer == null ? otherTimer != null : !thisTimer.equals(otherTimer)) {
            return false;
        }
        Object thisExecution = getCurrentExecution();
        Object otherExecution = other.getCurrentExecution();
        if (thisExecution == null ? otherExecution != null : !thisExecution.equals(otherExecution)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof AnonymousFootprintsController;
    }

    @Override
    @Generated
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        Object timer = getCollectFootprintsTimer();
        result = result * PRIME + (timer == null ? 43 : timer.hashCode());
        Object execution = getCurrentExecution();
        result = result * PRIME + (execution == null ? 43 : execution.hashCode());
        return result;
    }

    static class CollectFootprintsTimer extends RecurrentTimer {

        private AnonymousFootprintsController controller;

        CollectFootprintsTimer(AnonymousFootprintsController controller, int intervalMillis) {
            super(intervalMillis, TimeUnit.MILLISECONDS);
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.collectFootprintsOnTimer();
        }

        @Override
        public String getName() {
            return "fps-collect";
        }

    }

}
