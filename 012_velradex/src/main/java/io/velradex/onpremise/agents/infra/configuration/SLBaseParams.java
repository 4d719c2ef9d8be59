/*
 * Holds the connection and build-session values for an agent in two nested objects and exposes
 * them through one flat set of accessors. Each flat getter reads, and each flat setter writes, a
 * field of the nested object that owns it. Callers can therefore use either the flat names or the
 * nested objects, and both views always reflect the same state. Equality, hash code and string
 * output cover both nested objects, so two instances compare equal when all twelve values match.
 */
package io.velradex.onpremise.agents.infra.configuration;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter@Setter@NoArgsConstructor@EqualsAndHashCode@ToString
public class SLBaseParams {

    /**
     * Both nested objects are created eagerly, so the flat accessors below can dereference them on
     * a new instance without a null check.
     */
    private SLConnectionParams connectionParams = new SLConnectionParams();
    private SLBuildSessionParams buildSessionParams = new SLBuildSessionParams();

    /**
     * The flat getters read the nested private fields directly, which Java allows because the
     * nested classes sit inside this class; Lombok still adds getConnectionParams and
     * getBuildSessionParams alongside them.
     */
    public String getCustomerId(){return connectionParams.customerId;}
    public String getToken(){return connectionParams.token;}
    public String getTokenFile(){return connectionParams.tokenFile;}
    public String getServer(){return connectionParams.server;}
    public String getProxy(){return connectionParams.proxy;}
    public String getAppName(){return buildSessionParams.appName;}
    public String getBranch(){return buildSessionParams.branch;}
    public String getBuild(){return buildSessionParams.build;}
    public String getBuildSessionId(){return buildSessionParams.buildSessionId;}
    public String getBuildSessionIdFile(){return buildSessionParams.buildSessionIdFile;}
    public String getPackagesIncluded(){return buildSessionParams.packagesIncluded;}
    public String getPackagesExcluded(){return buildSessionParams.packagesExcluded;}

    /**
     * The flat setters write into the current nested object, so a nested object replaced through
     * setConnectionParams or setBuildSessionParams receives later flat writes.
     */
    public void setCustomerId(String customerId){connectionParams.customerId = customerId;}
    public void setToken(String token){connectionParams.token = token;}
    public void setTokenFile(String tokenFile){connectionParams.tokenFile = tokenFile;}
    public void setServer(String server){connectionParams.server = server;}
    public void setProxy(String proxy){connectionParams.proxy = proxy;}
    public void setAppName(String appName){buildSessionParams.appName = appName;}
    public void setBranch(String branch){buildSessionParams.branch = branch;}
    public void setBuild(String build){buildSessionParams.build = build;}
    public void setBuildSessionId(String buildSessionId){buildSessionParams.buildSessionId = buildSessionId;}
    public void setBuildSessionIdFile(String buildSessionIdFile){buildSessionParams.buildSessionIdFile = buildSessionIdFile;}
    public void setPackagesIncluded(String packagesIncluded){buildSessionParams.packagesIncluded = packagesIncluded;}
    public void setPackagesExcluded(String packagesExcluded){buildSessionParams.packagesExcluded = packagesExcluded;}


    /**
     * Gets its value-based equality from Lombok, which lets the outer equality compare connection
     * settings by content.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class SLConnectionParams {
        private String customerId;
        private String token;
        private String tokenFile;
        private String server;
        private String proxy;
    }

    /**
     * Holds the build-session settings by value; nothing is parsed or validated here.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class SLBuildSessionParams {
        private String appName;
        private String branch;
        private String build;
        private String buildSessionId;
        private String buildSessionIdFile;
        private String packagesIncluded;
        private String packagesExcluded;
    }
}
