package io.velradex.onpremise.agents.infra.http.client;

import lombok.Generated;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

public class HttpExceptions {

	public static class SLHttpException extends RuntimeException {
		
		private SLHttpResult<?> result;

		public SLHttpException(SLHttpResult<?> result) {
			this(String.format("Server response error: status code=%s%s", result.getStatusCode(), HttpClientLogFormatter.bodyToLogString(result.getBody())), result);
		}

		public SLHttpException(String message, SLHttpResult<?> result) {
			this(message);
			this.result = result;
			
			if (result.getStatusMessage() == null) {
				result.setStatusMessage(message);				
			}
		}

		public SLHttpException(String message, SLHttpResult<?> result, Throwable reason) {
			this(message, reason);
			this.result = result;

			if (result.getStatusMessage() == null) {
				result.setStatusMessage(message);
			}
		}

		public SLHttpException(String message) {
			super(message);
		}

		public SLHttpException(String message, Throwable reason) {
			super(message, reason);
		}
		
		@Generated
		public SLHttpResult<?> getResult() {
			return result;
		}
		
		@Generated
		public void setResult(SLHttpResult<?> result) {
			this.result = result;
		}
	}
	
	
	public static class SLHttp404NotFoundException extends SLHttpException {

		public SLHttp404NotFoundException(SLHttpResult<?> result) {
			super("Returned status code 404 (url not found)", result);
		}
		
	}
}
