package io.velradex.onpremise.agents.commons.functions;

public interface Procedure {
    void execute();
}
