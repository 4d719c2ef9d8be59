/*
 * Methods that HttpClient handles: POST sends a body, and HEAD disables redirects.
 */
package io.velradex.onpremise.agents.commons.services;

public enum HttpRequestMethods {
    GET, POST, HEAD;
}
