/*
 * Carries the fields of a build session creation request; Lombok generates getters, setters,
 * toString, equals and hashCode, and one constructor that takes all six fields in declaration
 * order.
 */
package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.onpremise.agents.ftv.model.BuildSessionData;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Object for build session creation request
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@EqualsAndHashCode
public class BuildSessionRequest {

    private String checksum;
    private String appName;
    private String buildName;
    private String branchName;
    private String labId;
    private BuildSessionData.AdditionalParams additionalParams;

}
