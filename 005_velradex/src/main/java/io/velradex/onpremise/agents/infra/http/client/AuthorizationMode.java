package io.velradex.onpremise.agents.infra.http.client;

/** Whether a request carries the agent's token (AUTHORIZED) or goes out without it. */
public enum AuthorizationMode {
    /**
     * UNAUTHORIZED is what FileDownloadReader uses for the server-handed download urls.
     */
    AUTHORIZED, UNAUTHORIZED
}
