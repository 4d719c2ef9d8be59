/*
 * Unchecked exception that HttpClient.sendRequest throws for a 404 status.
 */
package io.velradex.onpremise.agents.commons.services;

public class Http404NotFoundException extends RuntimeException
{
	public Http404NotFoundException() {
		super();
	}

	public Http404NotFoundException(String message) {
		super(message);
	}
}
