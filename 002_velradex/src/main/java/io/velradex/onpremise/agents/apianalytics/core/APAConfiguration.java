/*
 * Holds the settings that API analytics needs (build session id, server, token, optional proxy and
 * the save interval in seconds) and checks that they are present. isValid runs every
 * required-property check and logs each missing one to both the file logger and the console.
 * createPropConverters supplies the named property list that toString hands to the base class.
 * equals and hashCode compare all five fields, treating null as a value of its own.
 */
package io.velradex.onpremise.agents.apianalytics.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class APAConfiguration extends SLAgentFlexConfiguration {

	private static Logger LOG = LogFactory.getLogger(APAConfiguration.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger(APAConstants.APP_MARKER);
	
	/**
	 * Defaults to an empty string, so an instance built with the no-argument constructor fails
	 * isValid until this is set.
	 */
	private String buildSessionId = "";
	private String proxy;
	/**
	 * Zero by default.
	 */
	private int saveFtpsIntervalSecs = 0;
	private String server;
	private String token;
	
	public APAConfiguration(String buildSessionId, int saveFtpsIntervalSecs, String server, String token, String nullableProxy) {
		this();
		this.buildSessionId = buildSessionId;
		// Proxy may be null and is not part of isValid.
		this.proxy = nullableProxy;
		this.saveFtpsIntervalSecs = saveFtpsIntervalSecs;
		this.server = server;
		this.token = token;
	}

	public APAConfiguration() {
	}
	
	public boolean isValid(){
		// Each check is called before the && so it is never skipped. If both server and token are
		// empty, two messages are logged and false is returned.
		boolean isValid = isPropertyDefined("buildSessionId", this.buildSessionId);
		isValid = isPropertyDefined("server", this.server) && isValid;
		isValid = isPropertyDefined("token", this.token) && isValid;
		return isValid;
		
	}
	
	protected boolean isPropertyDefined(String name, String value){
		// Null and empty count alike as undefined.
		if(StringUtils.isNullOrEmpty(value)){
			String invalidPropertyMsg = String.format("Invalid configuration: '%s' property should be defined", name);
			LOG.info(invalidPropertyMsg);
			CONSOLE_LOG.info(invalidPropertyMsg);
			return false;
		}
		
		return true;
	}
	
	public String toString(){
		// Uses the property list from createPropConverters.
		return this.toStringProperties("APAConfiguration", true, WITHOUT_CONVERTER);
	}

	@Override
	public String getTokenFile() {
		// Returns null, so no token file is offered; the token is held only in its field.
		return null;
	}

	@Override
	public String getBuildSessionIdFile() {
		return null;
	}

	@Override
	public StringableConfiguration.PropConvertList createPropConverters() {
		// Registers each of the five fields under its own name. A new field needs an entry here to
		// appear in the list.
		PropConvertList propConverts = new PropConvertList();
		
		propConverts.putSimpleProperty("buildSessionId", buildSessionId);
		propConverts.putSimpleProperty("proxy", proxy);
		propConverts.putSimpleProperty("server", server);
		propConverts.putSimpleProperty("token", token);
		propConverts.putSimpleProperty("saveFtpsIntervalSecs", saveFtpsIntervalSecs);

		return propConverts;
	}

	@Override
	public String getBuildSessionId() {
		return this.buildSessionId;
	}

	@Override
	public String getProxy() {
		return this.proxy;
	}

	public int getSaveFtpsIntervalSecs() {
		return this.saveFtpsIntervalSecs;
	}

	@Override
	public String getServer() {
		return this.server;
	}

	@Override
	public String getToken() {
		return this.token;
	}

	public void setBuildSessionId(String buildSessionId) {
		this.buildSessionId = buildSessionId;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setSaveFtpsIntervalSecs(int saveFtpsIntervalSecs) {
		this.saveFtpsIntervalSecs = saveFtpsIntervalSecs;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof APAConfiguration)) return false;
		APAConfiguration other = (APAConfiguration) o;
		// Asking the other object's canEqual keeps equality symmetric when a subclass narrows
		// canEqual.
		if (!other.canEqual(this)) return false;
		Object this$buildSessionId = getBuildSessionId(), other$buildSessionId = other.getBuildSessionId();
		// Null-safe: two nulls match, and null never matches a value.
		if (this$buildSessionId == null ? other$buildSessionId != null : !((Object) this$buildSessionId).equals(other$buildSessionId))
			return false;
		Object this$proxy = getProxy(), other$proxy = other.getProxy();
		if (this$proxy == null ? other$proxy != null : !((Object) this$proxy).equals(other$proxy)) return false;
		if (getSaveFtpsIntervalSecs() != other.getSaveFtpsIntervalSecs()) return false;
		Object this$server = getServer(), other$server = other.getServer();
		if (this$server == null ? other$server != null : !((Object) this$server).equals(other$server)) return false;
		Object this$token = getToken(), other$token = other.getToken();
		if (this$token == null ? other$token != null : !((Object) this$token).equals(other$token)) return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof APAConfiguration;
	}

	public int hashCode() {
		int PRIME = 59;
		// Starts at 1, then for each field computes result * 59 + the field's hash, with 43
		// standing for null. With every string null and interval 0: 102, 6061, 357599, 21098384,
		// 1244804699. The int arithmetic wraps silently on larger sums.
		int result = 1;
		Object $buildSessionId = getBuildSessionId();
		result = result * 59 + (($buildSessionId == null) ? 43 : $buildSessionId.hashCode());
		Object $proxy = getProxy();
		result = result * 59 + (($proxy == null) ? 43 : $proxy.hashCode());
		result = result * 59 + getSaveFtpsIntervalSecs();
		Object $server = getServer();
		result = result * 59 + (($server == null) ? 43 : $server.hashCode());
		Object $token = getToken();
		result = result * 59 + (($token == null) ? 43 : $token.hashCode());
		return result;
	}
}
