/*
 * Holds the settings shared by configuration-type execution modes as a mutable bean behind the
 * ExecModeArguments interface. Lombok's @Data adds equals, hashCode and toString over all seven
 * fields and generates only the accessors not written out here. The two constructor annotations
 * give an empty constructor and one taking every field in declaration order.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseConfigModeArguments implements ExecModeArguments {
    /**
     * Field order here is the parameter order of the all-arguments constructor, so reordering
     * fields changes which value callers pass where.
     */
    private ModesOptions.ExecMode execMode;
    private String token;
    private String tokenFile;
    private String appname;
    private String proxy;
    /**
     * False when the no-argument constructor is used, until a setter or the all-arguments
     * constructor sets it.
     */
    private boolean enableNoneZeroErrorCode;
    private String buildSessionIdFile;


    @Override
    public ModesOptions.ExecMode getExecMode() {
        return execMode;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getTokenFile() {return tokenFile;}

    public String getAppname() {
        return appname;
    }

    @Override
    public void setExecMode(ModesOptions.ExecMode execMode) {
        this.execMode = execMode;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setTokenFile(String tokenFile) {
        this.tokenFile = tokenFile;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean isEnableNoneZeroErrorCode() {
        return enableNoneZeroErrorCode;
    }

    public void setEnableNoneZeroErrorCode(boolean enableNoneZeroErrorCode) {
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
    }

    public String getBuildSessionIdFile() {
        return buildSessionIdFile;
    }

    public void setBuildSessionIdFile(String buildSessionIdFile)
    {
        this.buildSessionIdFile = buildSessionIdFile;
    }
}
