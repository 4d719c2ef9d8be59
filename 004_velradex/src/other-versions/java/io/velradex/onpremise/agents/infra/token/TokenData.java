/*
 * Holds the claims Jackson reads from a token's JSON payload, along with the validation errors
 * found for it. Unknown JSON keys are skipped, and role and server are bound to x-sl-role and
 * x-sl-server through their setters. isValid stays true until addError is called.
 */
package io.velradex.onpremise.agents.infra.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenData {
    @Getter(AccessLevel.NONE)
    private String customerId;
    private String role;
    private String server;
    @Getter
    @Setter
    private String token;
    @Getter
    @Setter
    private String subject;
    /**
     * Starts as an empty mutable list, so addError works on a fresh instance; isValid also treats
     * null as no errors.
     */
    List<TokenError> validationErrors = new ArrayList<>();
    public static final String AgentRole = "agent";
    public static final String TokenPrefix = "eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.";
    /**
     * Returns the stored id or, when it is absent, caches the subject part before a single "@":
     * "cust@host" gives "cust". "a@b@c" has three parts and stays null, as does "cust@", because
     * split drops the trailing empty part and leaves one.
     */
    public String getCustomerId() {
        if(customerId != null) {
            return customerId;
        }
        if(this.getSubject() != null && this.getSubject().contains("@")) {
            String[] parts = this.getSubject().split("@");
            if(parts.length == 2) {
                customerId = parts[0];
            }
        }
        return customerId;
    }

    @JsonProperty(value = "x-sl-role")
    public void setRole(String role) {
        this.role = role;
    }

    @JsonProperty(value = "x-sl-server")
    public void setServer(String server) {
        this.server = server;
    }

    public boolean isValid() {
        return this.validationErrors == null || this.validationErrors.isEmpty();
    }

    public void addError(TokenError error) {
        this.validationErrors.add(error);
    }

    /**
     * Puts ";" between errors with no trailing separator, so a single error prints with no
     * separator at all.
     */
    public String toStringErrors() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < this.validationErrors.size(); i++ ) {
            TokenError err = this.validationErrors.get(i);
            buf.append(err.toString());
            if(i < this.validationErrors.size() - 1) {
                buf.append(";");
            }
        }

        return buf.toString();
    }
}
