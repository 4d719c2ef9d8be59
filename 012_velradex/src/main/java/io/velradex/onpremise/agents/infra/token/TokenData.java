/*
 * Holds the claims that Jackson reads from a token's JSON payload, plus a list of validation
 * errors; the token counts as valid only while that list is empty or null. Unknown JSON fields are
 * ignored, and role and server are filled from the custom claim names on their setters.
 * getCustomerId falls back to the part of subject before a single '@' and caches it in the field.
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

    /**
     * Package-private and starts empty, so addError can append without a null check.
     */
    List<TokenError> validationErrors = new ArrayList<>();

    public static final String AgentRole = "agent";
    public static final String TokenPrefix = "eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.";

    public String getCustomerId(){
        if (customerId != null){
            return customerId;
        }

        //If the subject has the form "customerId@...", extract the customerId from it
        if (getSubject() != null && getSubject().contains("@")){
            String[] parts = getSubject().split("@");
            if (parts.length == 2){
                // Only a subject split into exactly two parts sets the id: "c1@host" gives "c1",
                // while "a@b@c" (three parts) and "c1@" (split drops the trailing empty part,
                // leaving one) keep it null.
                customerId = parts[0];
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

    public boolean isValid(){
        return  (validationErrors == null || validationErrors.isEmpty());
    }

    public void addError(TokenError error){
        validationErrors.add(error);
    }

    /**
     * Joins errors with ';' and no trailing separator; an empty list yields an empty string.
     */
    public String toStringErrors() {
        StringBuilder buf = new StringBuilder();
        for (int i=0; i < validationErrors.size();++i){
            TokenError err = validationErrors.get(i);
            buf.append(err.toString());
            if (i < validationErrors.size()-1) {
                buf.append(";");
            }
        }

        return buf.toString();
    }
}
