/*
 * Holds the claims read from a token plus the validation errors collected against it; the token
 * counts as valid only while that error list is null or empty. Role and server are read from the
 * JSON keys x-sl-role and x-sl-server, and unknown keys are ignored.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TokenData {

	private String customerId;
	private String subject;
	private String role;
	private String server;

	List<TokenError> validationErrors = new ArrayList<>();

	public static final String AgentRole = "agent";
	public static final String TokenPrefix = "eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.";

	/**
	 * When no customer id is set, it is taken from a subject of the form id@domain and cached in
	 * the field. A subject with no '@', or with more than one, yields null; for example, a@b@c
	 * splits into three parts.
	 */
	public String getCustomerId() {
		if (this.customerId != null) {
			return this.customerId;
		}

		// Derive the customer id from the subject when it was not set explicitly
		if (this.getSubject() != null) {
			if (this.getSubject().contains("@")) {
				String[] parts = this.getSubject().split("@"); // split email
				if (parts.length == 2) { // only take customer id
					customerId = parts[0];
				}
			}
		}
		return customerId;
	}

	@JsonProperty("x-sl-role")
	public void setRole(String role) {
		this.role = role;
	}

	@JsonProperty("x-sl-server")
	public void setServer(String server) {
		this.server = server;
	}

	public boolean isValid() {
		return this.validationErrors == null || this.validationErrors.isEmpty();
	}

	public void addError(TokenError error) {
		this.validationErrors.add(error);
	}

	public String toStringErrors() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < this.validationErrors.size(); i++) {
			TokenError err = this.validationErrors.get(i);
			buf.append(err.toString());

			if (i < this.validationErrors.size() - 1) {
				buf.append(";");
			}
		}
		return buf.toString();
	}

}
