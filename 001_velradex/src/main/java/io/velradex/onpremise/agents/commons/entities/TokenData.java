package io.velradex.onpremise.agents.commons.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The claims of an agent token (header.payload.signature, the payload Base64 JSON): the customer
 * (customerId, or the part of subject before '@'), the role and the server. TokenValidator checks
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenData {
    private String customerId;
    private String subject;
    private String role;
    private String server;

    /**
     * Throws IllegalArgumentException when the token is not three parts or its payload is not JSON.
     */
    public static TokenData parse(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !Base64.isBase64(parts[1])) {
            throw new IllegalArgumentException("Invalid token: expected three parts, the second in Base64.");
        }
        try {
            String payload = new String(Base64.decodeBase64(parts[1]), StandardCharsets.UTF_8);
            return new ObjectMapper().readValue(payload, TokenData.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid token: " + e.getMessage(), e);
        }
    }

    public String getCustomerId() {
        if (customerId == null && subject != null && subject.split("@").length == 2) {
            return subject.split("@")[0];
        }
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRole() {
        return role;
    }

    @JsonProperty("x-sl-role")
    public void setRole(String role) {
        this.role = role;
    }

    public String getServer() {
        return server;
    }

    @JsonProperty("x-sl-server")
    public void setServer(String server) {
        this.server = server;
    }
}
