/*
 * Holds a set of feature switches as a mutable bean that Jackson can fill from JSON, with the
 * defaults coming from the field initializers. Unknown JSON keys are skipped rather than rejected.
 * Each flag is a nullable Boolean that can be read through a get-prefixed accessor and written
 * through a setter, and most flags also have an is-prefixed accessor that returns the same field.
 * equals and hashCode read all 37 flags through their get accessors in one fixed order, so two
 * instances compare equal exactly when every flag matches, nulls included. toString renders the
 * flags as name=value pairs.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Makes Jackson skip JSON properties that have no matching setter or field here instead of failing
 * the whole read, so a document with extra keys still loads and only the recognised keys are
 * applied. The annotation comes from a relocated copy of Jackson under io.velradex.dependencies,
 * so only a mapper from that same relocated copy honours it; a mapper from the plain com.fasterxml
 * packages treats it as an unrelated annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaturesData {
    /**
     * Every flag is a Boolean wrapper rather than a primitive, so it can be in one of three
     * states: the initializer's default, present from construction; a value passed to a setter; or
     * null, when a setter receives null, as Jackson does for a key given as null. A key that is
     * missing from the JSON never reaches a setter, so the default written here survives.
     */
    private Boolean addDefaultExceptionHandler = false;
    private Boolean dumpFootprints = false;
    private Boolean dumpEvents = false;
    /**
     * The ten switches from enableAmazonSQS through enableApacheMinimalHttpClient all start as
     * true, so each stays on unless the configuration sets it to false or to null.
     */
    private Boolean enableAmazonSQS = true;
    private Boolean enableJersey = true;
    private Boolean enableRabbitMQ = true;
    private Boolean enableJetty = true;
    private Boolean enableNetty = true;
    private Boolean enableSpring = true;
    private Boolean enableJavaUrl = true;
    private Boolean enableApacheAbstractHttpClient = true;
    private Boolean enableApacheInternalHttpClient = true;
    private Boolean enableApacheMinimalHttpClient = true;
    /**
     * Starts false, unlike the integration switches above it and enableTestEndSupport below it, so
     * this switch stays off unless the configuration sets it to true.
     */
    private Boolean enableTestParticipantNotifier = false;
    private Boolean enableTestEndSupport = true;
    /**
     * Listener defaults differ per framework. addJunit4Listener, addTestNGListener and
     * addJMeterListener start true, while addJunit5Listener and addJunit3Listener start false, so
     * only the first three are on without any configuration.
     */
    private Boolean addJunit5Listener = false;
    private Boolean addJunit4Listener = true;
    private Boolean addJunit3Listener = false;
    private Boolean addTestNGListener = true;
    private Boolean addJMeterListener = true;
    private Boolean enableSeleniumColoring = true;
    private Boolean compressRequests = true;
    /**
     * enableHttpColoring and enableQueuesColoring start false, even though enableSeleniumColoring
     * above and enableProcessColoring below start true, so each coloring switch has its own
     * default that must be checked on its own.
     */
    private Boolean enableHttpColoring = false;
    private Boolean enableQueuesColoring = false;
    /**
     * shutdownOnSurefireExit, enableExtendedFootprints and enablePerThreadCoverage all start
     * false.
     */
    private Boolean shutdownOnSurefireExit = false;
    private Boolean enableExtendedFootprints = false;
    private Boolean enablePerThreadCoverage = false;
    /**
     * The three send flags start true, while the two dump flags near the top start false, so data
     * is sent but not dumped by default.
     */
    private Boolean sendFootprints = true;
    private Boolean sendPartialFootprints = true;
    private Boolean sendTestEvents = true;
    /**
     * ignoreClassFormatExceptions and logClassSource both start false.
     */
    private Boolean ignoreClassFormatExceptions = false;
    private Boolean logClassSource = false;
    /**
     * Of the three coverage switches, only enableCodeCoverage starts true; enableBranchCoverage
     * and enableLineCoverage start false.
     */
    private Boolean enableBranchCoverage = false;
    private Boolean enableLineCoverage = false;
    private Boolean enableCodeCoverage = true;
    private Boolean enableProcessColoring = true;
	/**
	 * Declared last, and also compared last by equals and hashed last by hashCode. Each flag is
	 * listed by hand in toString, equals and hashCode, so a new field takes part in none of them
	 * until it is written into each one and given a getter and setter.
	 */
	private Boolean enableTestFrameworksIntegration = true;

	/**
	 * Builds a FeaturesData{name=value, ...} string by plain concatenation, in field order. With
	 * defaults only, the text begins FeaturesData{addDefaultExceptionHandler=false,
	 * dumpFootprints=false, dumpEvents=false, enableAmazonSQS=true.
	 */
	@Override
    public String toString() {
        // Java string concatenation turns a null Boolean into the text null instead of throwing,
        // so this works on instances with null flags and shows an unset flag apart from a false
        // one.
        return "FeaturesData{" +
                "addDefaultExceptionHandler=" + addDefaultExceptionHandler +
                ", dumpFootprints=" + dumpFootprints +
                ", dumpEvents=" + dumpEvents +
                ", enableAmazonSQS=" + enableAmazonSQS +
                ", enableJersey=" + enableJersey +
                ", enableRabbitMQ=" + enableRabbitMQ +
                ", enableJetty=" + enableJetty +
                ", enableNetty=" + enableNetty +
                ", enableSpring=" + enableSpring +
                ", enableJavaUrl=" + enableJavaUrl +
                ", enableApacheAbstractHttpClient=" + enableApacheAbstractHttpClient +
                ", enableApacheInternalHttpClient=" + enableApacheInternalHttpClient +
                ", enableApacheMinimalHttpClient=" + enableApacheMinimalHttpClient +
                ", enableTestParticipantNotifier=" + enableTestParticipantNotifier +
                ", enableTestEndSupport=" + enableTestEndSupport +
                ", addJunit4Listener=" + addJunit4Listener +
                ", addJunit3Listener=" + addJunit3Listener +
                ", addTestNGListener=" + addTestNGListener +
                ", addJMeterListener=" + addJMeterListener +
                ", enableSeleniumColoring=" + enableSeleniumColoring +
                ", compressRequests=" + compressRequests +
                ", enableHttpColoring=" + enableHttpColoring +
                ", enableQueuesColoring=" + enableQueuesColoring +
                ", shutdownOnSurefireExit=" + shutdownOnSurefireExit +
                ", enableExtendedFootprints=" + enableExtendedFootprints +
                ", enablePerThreadCoverage=" + enablePerThreadCoverage +
                ", sendFootprints=" + sendFootprints +
                ", sendPartialFootprints=" + sendPartialFootprints +
                ", sendTestEvents=" + sendTestEvents +
                ", ignoreClassFormatExceptions=" + ignoreClassFormatExceptions +
                ", logClassSource=" + logClassSource +
                ", enableBranchCoverage=" + enableBranchCoverage +
                ", enableLineCoverage=" + enableLineCoverage +
                ", enableCodeCoverage=" + enableCodeCoverage +
                ", enableProcessColoring=" + enableProcessColoring +
                ", enableTestFrameworksIntegration=" + enableTestFrameworksIntegration +
                '}';
    }

    /**
     * Each is-prefixed accessor returns the same field as the get-prefixed accessor of the same
     * flag. There are 27 of them, so ten flags, such as compressRequests and enableCodeCoverage,
     * can be read only through get. Their return type is Boolean, so a caller that unboxes the
     * result, as in if (f.isDumpEvents()), throws NullPointerException once that flag has been set
     * to null.
     */
    public Boolean isAddDefaultExceptionHandler() {
        return addDefaultExceptionHandler;
    }

    public Boolean isDumpFootprints() {
        return dumpFootprints;
    }

    public Boolean isDumpEvents() {
        return dumpEvents;
    }

    public Boolean isEnableAmazonSQS() {
        return enableAmazonSQS;
    }

    public Boolean isEnableJersey() {
        return enableJersey;
    }

    public Boolean isEnableJetty() {
        return enableJetty;
    }

    public Boolean isEnableNetty() {
        return enableNetty;
    }

    public Boolean isEnableSpring() {
        return enableSpring;
    }

    public Boolean isEnableJavaUrl() {
        return enableJavaUrl;
    }

    public Boolean isEnableApacheAbstractHttpClient() {
        return enableApacheAbstractHttpClient;
    }

    public Boolean isEnableApacheInternalHttpClient() {
        return enableApacheInternalHttpClient;
    }

    public Boolean isEnableApacheMinimalHttpClient() {
        return enableApacheMinimalHttpClient;
    }

    public Boolean isEnableTestParticipantNotifier() {
        return enableTestParticipantNotifier;
    }

    public Boolean isEnableTestEndSupport() {
        return enableTestEndSupport;
    }

    public Boolean isAddJunit4Listener() {
        return addJunit4Listener;
    }

    public Boolean isAddTestNGListener() {
        return addTestNGListener;
    }

    public Boolean isAddJMeterListener() {
        return addJMeterListener;
    }

    public Boolean isEnableRabbitMQ() {
        return enableRabbitMQ;
    }

    public Boolean isSendFootprints() {
        return sendFootprints;
    }

    public Boolean isSendTestEvents() {
        return sendTestEvents;
    }

    public Boolean isEnableHttpColoring() {
        return enableHttpColoring;
    }

    public Boolean isEnableQueuesColoring() {
        return enableQueuesColoring;
    }

    public Boolean isAddJunit3Listener() {
        return addJunit3Listener;
    }

    public Boolean isShutdownOnSurefireExit() {
        return shutdownOnSurefireExit;
    }

    public Boolean isEnableSeleniumColoring() {
        return enableSeleniumColoring;
    }

    public Boolean isEnablePerThreadCoverage() {
        return enablePerThreadCoverage;
    }

    public Boolean isAddJunit5Listener() {
        return addJunit5Listener;
    }

    /**
     * The get-prefixed accessors cover each of the 37 flags, and they are the ones equals and
     * hashCode call. A subclass that overrides one of them therefore changes how instances compare
     * and hash. Like the is-accessors, they return the stored wrapper as is, including null.
     */
    public Boolean getAddDefaultExceptionHandler() {
        return addDefaultExceptionHandler;
    }

    public Boolean getDumpFootprints() {
        return dumpFootprints;
    }

    public Boolean getDumpEvents() {
        return dumpEvents;
    }

    public Boolean getEnableAmazonSQS() {
        return enableAmazonSQS;
    }

    public Boolean getEnableJersey() {
        return enableJersey;
    }

    public Boolean getEnableRabbitMQ() {
        return enableRabbitMQ;
    }

    public Boolean getEnableJetty() {
        return enableJetty;
    }

    public Boolean getEnableNetty() {
        return enableNetty;
    }

    public Boolean getEnableSpring() {
        return enableSpring;
    }

    public Boolean getEnableJavaUrl() {
        return enableJavaUrl;
    }

    public Boolean getEnableApacheAbstractHttpClient() {
        return enableApacheAbstractHttpClient;
    }

    public Boolean getEnableApacheInternalHttpClient() {
        return enableApacheInternalHttpClient;
    }

    public Boolean getEnableApacheMinimalHttpClient() {
        return enableApacheMinimalHttpClient;
    }

    public Boolean getEnableTestParticipantNotifier() {
        return enableTestParticipantNotifier;
    }

    public Boolean getEnableTestEndSupport() {
        return enableTestEndSupport;
    }

    public Boolean getAddJunit5Listener() {
        return addJunit5Listener;
    }

    public Boolean getAddJunit4Listener() {
        return addJunit4Listener;
    }

    public Boolean getAddJunit3Listener() {
        return addJunit3Listener;
    }

    public Boolean getAddTestNGListener() {
        return addTestNGListener;
    }

    public Boolean getAddJMeterListener() {
        return addJMeterListener;
    }

    public Boolean getEnableSeleniumColoring() {
        return enableSeleniumColoring;
    }

    /**
     * compressRequests has no is-prefixed twin, so this is its only reader.
     */
    public Boolean getCompressRequests() {
        return compressRequests;
    }

    public Boolean getEnableHttpColoring() {
        return enableHttpColoring;
    }

    public Boolean getEnableQueuesColoring() {
        return enableQueuesColoring;
    }

    public Boolean getShutdownOnSurefireExit() {
        return shutdownOnSurefireExit;
    }

    /**
     * From here to getEnableTestFrameworksIntegration, every flag except enablePerThreadCoverage,
     * sendFootprints and sendTestEvents lacks an is-accessor, so these get methods are their only
     * readers.
     */
    public Boolean getEnableExtendedFootprints() {
        return enableExtendedFootprints;
    }

    public Boolean getEnablePerThreadCoverage() {
        return enablePerThreadCoverage;
    }

    public Boolean getSendFootprints() {
        return sendFootprints;
    }

    public Boolean getSendPartialFootprints() {
        return sendPartialFootprints;
    }

    public Boolean getSendTestEvents() {
        return sendTestEvents;
    }

    public Boolean getIgnoreClassFormatExceptions() {
        return ignoreClassFormatExceptions;
    }

    public Boolean getLogClassSource() {
        return logClassSource;
    }

    public Boolean getEnableBranchCoverage() {
        return enableBranchCoverage;
    }

    public Boolean getEnableLineCoverage() {
        return enableLineCoverage;
    }

    public Boolean getEnableCodeCoverage() {
        return enableCodeCoverage;
    }

    public Boolean getEnableProcessColoring() {
        return enableProcessColoring;
    }

    public Boolean getEnableTestFrameworksIntegration() {
        return enableTestFrameworksIntegration;
    }

    /**
     * Each setter stores its argument as given, with no check, so null is accepted and replaces
     * the default; there is one setter per flag, 37 in all. Because equals and hashCode depend on
     * every flag, changing a flag on an instance already used as a HashMap key or HashSet element
     * leaves it filed under its old hash, where lookups no longer find it.
     */
    public void setAddDefaultExceptionHandler(Boolean addDefaultExceptionHandler) {
        this.addDefaultExceptionHandler = addDefaultExceptionHandler;
    }

    public void setDumpFootprints(Boolean dumpFootprints) {
        this.dumpFootprints = dumpFootprints;
    }

    public void setDumpEvents(Boolean dumpEvents) {
        this.dumpEvents = dumpEvents;
    }

    public void setEnableAmazonSQS(Boolean enableAmazonSQS) {
        this.enableAmazonSQS = enableAmazonSQS;
    }

    public void setEnableJersey(Boolean enableJersey) {
        this.enableJersey = enableJersey;
    }

    public void setEnableRabbitMQ(Boolean enableRabbitMQ) {
        this.enableRabbitMQ = enableRabbitMQ;
    }

    public void setEnableJetty(Boolean enableJetty) {
        this.enableJetty = enableJetty;
    }

    public void setEnableNetty(Boolean enableNetty) {
        this.enableNetty = enableNetty;
    }

    public void setEnableSpring(Boolean enableSpring) {
        this.enableSpring = enableSpring;
    }

    public void setEnableJavaUrl(Boolean enableJavaUrl) {
        this.enableJavaUrl = enableJavaUrl;
    }

    public void setEnableApacheAbstractHttpClient(Boolean enableApacheAbstractHttpClient) {
        this.enableApacheAbstractHttpClient = enableApacheAbstractHttpClient;
    }

    public void setEnableApacheInternalHttpClient(Boolean enableApacheInternalHttpClient) {
        this.enableApacheInternalHttpClient = enableApacheInternalHttpClient;
    }

    public void setEnableApacheMinimalHttpClient(Boolean enableApacheMinimalHttpClient) {
        this.enableApacheMinimalHttpClient = enableApacheMinimalHttpClient;
    }

    public void setEnableTestParticipantNotifier(Boolean enableTestParticipantNotifier) {
        this.enableTestParticipantNotifier = enableTestParticipantNotifier;
    }

    public void setEnableTestEndSupport(Boolean enableTestEndSupport) {
        this.enableTestEndSupport = enableTestEndSupport;
    }

    public void setAddJunit5Listener(Boolean addJunit5Listener) {
        this.addJunit5Listener = addJunit5Listener;
    }

    public void setAddJunit4Listener(Boolean addJunit4Listener) {
        this.addJunit4Listener = addJunit4Listener;
    }

    public void setAddJunit3Listener(Boolean addJunit3Listener) {
        this.addJunit3Listener = addJunit3Listener;
    }

    public void setAddTestNGListener(Boolean addTestNGListener) {
        this.addTestNGListener = addTestNGListener;
    }

    public void setAddJMeterListener(Boolean addJMeterListener) {
        this.addJMeterListener = addJMeterListener;
    }

    public void setEnableSeleniumColoring(Boolean enableSeleniumColoring) {
        this.enableSeleniumColoring = enableSeleniumColoring;
    }

    public void setCompressRequests(Boolean compressRequests) {
        this.compressRequests = compressRequests;
    }

    public void setEnableHttpColoring(Boolean enableHttpColoring) {
        this.enableHttpColoring = enableHttpColoring;
    }

    public void setEnableQueuesColoring(Boolean enableQueuesColoring) {
        this.enableQueuesColoring = enableQueuesColoring;
    }

    public void setShutdownOnSurefireExit(Boolean shutdownOnSurefireExit) {
        this.shutdownOnSurefireExit = shutdownOnSurefireExit;
    }

    public void setEnableExtendedFootprints(Boolean enableExtendedFootprints) {
        this.enableExtendedFootprints = enableExtendedFootprints;
    }

    public void setEnablePerThreadCoverage(Boolean enablePerThreadCoverage) {
        this.enablePerThreadCoverage = enablePerThreadCoverage;
    }

    public void setSendFootprints(Boolean sendFootprints) {
        this.sendFootprints = sendFootprints;
    }

    public void setSendPartialFootprints(Boolean sendPartialFootprints) {
        this.sendPartialFootprints = sendPartialFootprints;
    }

    public void setSendTestEvents(Boolean sendTestEvents) {
        this.sendTestEvents = sendTestEvents;
    }

    public void setIgnoreClassFormatExceptions(Boolean ignoreClassFormatExceptions) {
        this.ignoreClassFormatExceptions = ignoreClassFormatExceptions;
    }

    public void setLogClassSource(Boolean logClassSource) {
        this.logClassSource = logClassSource;
    }

    public void setEnableBranchCoverage(Boolean enableBranchCoverage) {
        this.enableBranchCoverage = enableBranchCoverage;
    }

    public void setEnableLineCoverage(Boolean enableLineCoverage) {
        this.enableLineCoverage = enableLineCoverage;
    }

    public void setEnableCodeCoverage(Boolean enableCodeCoverage) {
        this.enableCodeCoverage = enableCodeCoverage;
    }

    public void setEnableProcessColoring(Boolean enableProcessColoring) {
        this.enableProcessColoring = enableProcessColoring;
    }

    public void setEnableTestFrameworksIntegration(Boolean enableTestFrameworksIntegration) {
        this.enableTestFrameworksIntegration = enableTestFrameworksIntegration;
    }

	/**
	 * Two instances are equal when each of the 37 flags matches by Boolean.equals, with null
	 * matching only null. For example, a default instance and one whose dumpEvents was set to null
	 * differ at the dumpEvents check, because one side is false and the other is null.
	 */
	@Override
	public boolean equals(final Object o) {
		// The same reference returns true at once, without reading any flag.
		if (o == this) return true;
		// Rejects null and any object that is not a FeaturesData, since instanceof is false for
		// null.
		if (!(o instanceof FeaturesData)) return false;
		final FeaturesData other = (FeaturesData) o;
		// Asks the other object whether it accepts this one. If a subclass overrides canEqual to
		// require its own type, a.equals(b) and b.equals(a) both return false when only one side
		// is that subclass, which keeps equals symmetric.
		if (!other.canEqual((Object) this)) return false;
		// Each block below reads one flag from both sides through its get accessor and returns
		// false at the first mismatch, so flags after a difference are never read.
		final Object this$addDefaultExceptionHandler = this.getAddDefaultExceptionHandler();
		final Object other$addDefaultExceptionHandler = other.getAddDefaultExceptionHandler();
		// The ternary handles null. If this side is null, the flags match only when the other side
		// is also null; otherwise Boolean.equals decides, and it returns false for a null
		// argument. With this=false and other=null, !false.equals(null) is true, so equals returns
		// false.
		if (this$addDefaultExceptionHandler == null ? other$addDefaultExceptionHandler != null : !this$addDefaultExceptionHandler.equals(other$addDefaultExceptionHandler))
			return false;
		final Object this$dumpFootprints = this.getDumpFootprints();
		final Object other$dumpFootprints = other.getDumpFootprints();
		if (this$dumpFootprints == null ? other$dumpFootprints != null : !this$dumpFootprints.equals(other$dumpFootprints))
			return false;
		final Object this$dumpEvents = this.getDumpEvents();
		final Object other$dumpEvents = other.getDumpEvents();
		if (this$dumpEvents == null ? other$dumpEvents != null : !this$dumpEvents.equals(other$dumpEvents))
			return false;
		final Object this$enableAmazonSQS = this.getEnableAmazonSQS();
		final Object other$enableAmazonSQS = other.getEnableAmazonSQS();
		if (this$enableAmazonSQS == null ? other$enableAmazonSQS != null : !this$enableAmazonSQS.equals(other$enableAmazonSQS))
			return false;
		final Object this$enableJersey = this.getEnableJersey();
		final Object other$enableJersey = other.getEnableJersey();
		if (this$enableJersey == null ? other$enableJersey != null : !this$enableJersey.equals(other$enableJersey))
			return false;
		final Object this$enableRabbitMQ = this.getEnableRabbitMQ();
		final Object other$enableRabbitMQ = other.getEnableRabbitMQ();
		if (this$enableRabbitMQ == null ? other$enableRabbitMQ != null : !this$enableRabbitMQ.equals(other$enableRabbitMQ))
			return false;
		final Object this$enableJetty = this.getEnableJetty();
		final Object other$enableJetty = other.getEnableJetty();
		if (this$enableJetty == null ? other$enableJetty != null : !this$enableJetty.equals(other$enableJetty))
			return false;
		final Object this$enableNetty = this.getEnableNetty();
		final Object other$enableNetty = other.getEnableNetty();
		if (this$enableNetty == null ? other$enableNetty != null : !this$enableNetty.equals(other$enableNetty))
			return false;
		final Object this$enableSpring = this.getEnableSpring();
		final Object other$enableSpring = other.getEnableSpring();
		if (this$enableSpring == null ? other$enableSpring != null : !this$enableSpring.equals(other$enableSpring))
			return false;
		final Object this$enableJavaUrl = this.getEnableJavaUrl();
		final Object other$enableJavaUrl = other.getEnableJavaUrl();
		if (this$enableJavaUrl == null ? other$enableJavaUrl != null : !this$enableJavaUrl.equals(other$enableJavaUrl))
			return false;
		final Object this$enableApacheAbstractHttpClient = this.getEnableApacheAbstractHttpClient();
		final Object other$enableApacheAbstractHttpClient = other.getEnableApacheAbstractHttpClient();
		if (this$enableApacheAbstractHttpClient == null ? other$enableApacheAbstractHttpClient != null : !this$enableApacheAbstractHttpClient.equals(other$enableApacheAbstractHttpClient))
			return false;
		final Object this$enableApacheInternalHttpClient = this.getEnableApacheInternalHttpClient();
		final Object other$enableApacheInternalHttpClient = other.getEnableApacheInternalHttpClient();
		if (this$enableApacheInternalHttpClient == null ? other$enableApacheInternalHttpClient != null : !this$enableApacheInternalHttpClient.equals(other$enableApacheInternalHttpClient))
			return false;
		final Object this$enableApacheMinimalHttpClient = this.getEnableApacheMinimalHttpClient();
		final Object other$enableApacheMinimalHttpClient = other.getEnableApacheMinimalHttpClient();
		if (this$enableApacheMinimalHttpClient == null ? other$enableApacheMinimalHttpClient != null : !this$enableApacheMinimalHttpClient.equals(other$enableApacheMinimalHttpClient))
			return false;
		final Object this$enableTestParticipantNotifier = this.getEnableTestParticipantNotifier();
		final Object other$enableTestParticipantNotifier = other.getEnableTestParticipantNotifier();
		if (this$enableTestParticipantNotifier == null ? other$enableTestParticipantNotifier != null : !this$enableTestParticipantNotifier.equals(other$enableTestParticipantNotifier))
			return false;
		final Object this$enableTestEndSupport = this.getEnableTestEndSupport();
		final Object other$enableTestEndSupport = other.getEnableTestEndSupport();
		if (this$enableTestEndSupport == null ? other$enableTestEndSupport != null : !this$enableTestEndSupport.equals(other$enableTestEndSupport))
			return false;
		final Object this$addJunit5Listener = this.getAddJunit5Listener();
		final Object other$addJunit5Listener = other.getAddJunit5Listener();
		if (this$addJunit5Listener == null ? other$addJunit5Listener != null : !this$addJunit5Listener.equals(other$addJunit5Listener))
			return false;
		final Object this$addJunit4Listener = this.getAddJunit4Listener();
		final Object other$addJunit4Listener = other.getAddJunit4Listener();
		if (this$addJunit4Listener == null ? other$addJunit4Listener != null : !this$addJunit4Listener.equals(other$addJunit4Listener))
			return false;
		final Object this$addJunit3Listener = this.getAddJunit3Listener();
		final Object other$addJunit3Listener = other.getAddJunit3Listener();
		if (this$addJunit3Listener == null ? other$addJunit3Listener != null : !this$addJunit3Listener.equals(other$addJunit3Listener))
			return false;
		final Object this$addTestNGListener = this.getAddTestNGListener();
		final Object other$addTestNGListener = other.getAddTestNGListener();
		if (this$addTestNGListener == null ? other$addTestNGListener != null : !this$addTestNGListener.equals(other$addTestNGListener))
			return false;
		final Object this$addJMeterListener = this.getAddJMeterListener();
		final Object other$addJMeterListener = other.getAddJMeterListener();
		if (this$addJMeterListener == null ? other$addJMeterListener != null : !this$addJMeterListener.equals(other$addJMeterListener))
			return false;
		final Object this$enableSeleniumColoring = this.getEnableSeleniumColoring();
		final Object other$enableSeleniumColoring = other.getEnableSeleniumColoring();
		if (this$enableSeleniumColoring == null ? other$enableSeleniumColoring != null : !this$enableSeleniumColoring.equals(other$enableSeleniumColoring))
			return false;
		final Object this$compressRequests = this.getCompressRequests();
		final Object other$compressRequests = other.getCompressRequests();
		if (this$compressRequests == null ? other$compressRequests != null : !this$compressRequests.equals(other$compressRequests))
			return false;
		final Object this$enableHttpColoring = this.getEnableHttpColoring();
		final Object other$enableHttpColoring = other.getEnableHttpColoring();
		if (this$enableHttpColoring == null ? other$enableHttpColoring != null : !this$enableHttpColoring.equals(other$enableHttpColoring))
			return false;
		final Object this$enableQueuesColoring = this.getEnableQueuesColoring();
		final Object other$enableQueuesColoring = other.getEnableQueuesColoring();
		if (this$enableQueuesColoring == null ? other$enableQueuesColoring != null : !this$enableQueuesColoring.equals(other$enableQueuesColoring))
			return false;
		final Object this$shutdownOnSurefireExit = this.getShutdownOnSurefireExit();
		final Object other$shutdownOnSurefireExit = other.getShutdownOnSurefireExit();
		if (this$shutdownOnSurefireExit == null ? other$shutdownOnSurefireExit != null : !this$shutdownOnSurefireExit.equals(other$shutdownOnSurefireExit))
			return false;
		final Object this$enableExtendedFootprints = this.getEnableExtendedFootprints();
		final Object other$enableExtendedFootprints = other.getEnableExtendedFootprints();
		if (this$enableExtendedFootprints == null ? other$enableExtendedFootprints != null : !this$enableExtendedFootprints.equals(other$enableExtendedFootprints))
			return false;
		final Object this$enablePerThreadCoverage = this.getEnablePerThreadCoverage();
		final Object other$enablePerThreadCoverage = other.getEnablePerThreadCoverage();
		if (this$enablePerThreadCoverage == null ? other$enablePerThreadCoverage != null : !this$enablePerThreadCoverage.equals(other$enablePerThreadCoverage))
			return false;
		final Object this$sendFootprints = this.getSendFootprints();
		final Object other$sendFootprints = other.getSendFootprints();
		if (this$sendFootprints == null ? other$sendFootprints != null : !this$sendFootprints.equals(other$sendFootprints))
			return false;
		final Object this$sendPartialFootprints = this.getSendPartialFootprints();
		final Object other$sendPartialFootprints = other.getSendPartialFootprints();
		if (this$sendPartialFootprints == null ? other$sendPartialFootprints != null : !this$sendPartialFootprints.equals(other$sendPartialFootprints))
			return false;
		final Object this$sendTestEvents = this.getSendTestEvents();
		final Object other$sendTestEvents = other.getSendTestEvents();
		if (this$sendTestEvents == null ? other$sendTestEvents != null : !this$sendTestEvents.equals(other$sendTestEvents))
			return false;
		final Object this$ignoreClassFormatExceptions = this.getIgnoreClassFormatExceptions();
		final Object other$ignoreClassFormatExceptions = other.getIgnoreClassFormatExceptions();
		if (this$ignoreClassFormatExceptions == null ? other$ignoreClassFormatExceptions != null : !this$ignoreClassFormatExceptions.equals(other$ignoreClassFormatExceptions))
			return false;
		final Object this$logClassSource = this.getLogClassSource();
		final Object other$logClassSource = other.getLogClassSource();
		if (this$logClassSource == null ? other$logClassSource != null : !this$logClassSource.equals(other$logClassSource))
			return false;
		final Object this$enableBranchCoverage = this.getEnableBranchCoverage();
		final Object other$enableBranchCoverage = other.getEnableBranchCoverage();
		if (this$enableBranchCoverage == null ? other$enableBranchCoverage != null : !this$enableBranchCoverage.equals(other$enableBranchCoverage))
			return false;
		final Object this$enableLineCoverage = this.getEnableLineCoverage();
		final Object other$enableLineCoverage = other.getEnableLineCoverage();
		if (this$enableLineCoverage == null ? other$enableLineCoverage != null : !this$enableLineCoverage.equals(other$enableLineCoverage))
			return false;
		final Object this$enableCodeCoverage = this.getEnableCodeCoverage();
		final Object other$enableCodeCoverage = other.getEnableCodeCoverage();
		if (this$enableCodeCoverage == null ? other$enableCodeCoverage != null : !this$enableCodeCoverage.equals(other$enableCodeCoverage))
			return false;
		final Object this$enableProcessColoring = this.getEnableProcessColoring();
		final Object other$enableProcessColoring = other.getEnableProcessColoring();
		if (this$enableProcessColoring == null ? other$enableProcessColoring != null : !this$enableProcessColoring.equals(other$enableProcessColoring))
			return false;
		// This is the last comparison; reaching the return below means all 37 flags matched.
		final Object this$enableTestFrameworksIntegration = this.getEnableTestFrameworksIntegration();
		final Object other$enableTestFrameworksIntegration = other.getEnableTestFrameworksIntegration();
		if (this$enableTestFrameworksIntegration == null ? other$enableTestFrameworksIntegration != null : !this$enableTestFrameworksIntegration.equals(other$enableTestFrameworksIntegration))
			return false;
		return true;
	}

	/**
	 * Returns true for any FeaturesData, subclasses included. equals calls it on the other object
	 * so that a subclass can narrow it. A subclass that adds compared state needs to override both
	 * this and equals, or a base instance could equal it from one side only.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof FeaturesData;
	}

	/**
	 * Combines the 37 flags in the same order equals compares them, so equal instances always get
	 * equal hashes. Each step multiplies the running result by 59 and adds the flag's hash, where
	 * a null flag adds 43 and Boolean.hashCode gives 1231 for true and 1237 for false.
	 */
	public int hashCode() {
		final int PRIME = 59;
		// Worked start: result is 1, and addDefaultExceptionHandler defaults to false, so the
		// first step gives 1 * 59 + 1237 = 1296. dumpFootprints, also false, then gives 1296 * 59
		// + 1237 = 77701. Had the first flag been null, the first step would give 1 * 59 + 43 =
		// 102.
		int result = 1;
		final Object $addDefaultExceptionHandler = this.getAddDefaultExceptionHandler();
		// Because the running result is multiplied before each addition, the same value weighs
		// differently in different positions, so swapping the values of two flags usually changes
		// the hash.
		result = result * PRIME + ($addDefaultExceptionHandler == null ? 43 : $addDefaultExceptionHandler.hashCode());
		final Object $dumpFootprints = this.getDumpFootprints();
		result = result * PRIME + ($dumpFootprints == null ? 43 : $dumpFootprints.hashCode());
		final Object $dumpEvents = this.getDumpEvents();
		result = result * PRIME + ($dumpEvents == null ? 43 : $dumpEvents.hashCode());
		final Object $enableAmazonSQS = this.getEnableAmazonSQS();
		result = result * PRIME + ($enableAmazonSQS == null ? 43 : $enableAmazonSQS.hashCode());
		final Object $enableJersey = this.getEnableJersey();
		result = result * PRIME + ($enableJersey == null ? 43 : $enableJersey.hashCode());
		final Object $enableRabbitMQ = this.getEnableRabbitMQ();
		result = result * PRIME + ($enableRabbitMQ == null ? 43 : $enableRabbitMQ.hashCode());
		final Object $enableJetty = this.getEnableJetty();
		result = result * PRIME + ($enableJetty == null ? 43 : $enableJetty.hashCode());
		final Object $enableNetty = this.getEnableNetty();
		result = result * PRIME + ($enableNetty == null ? 43 : $enableNetty.hashCode());
		final Object $enableSpring = this.getEnableSpring();
		result = result * PRIME + ($enableSpring == null ? 43 : $enableSpring.hashCode());
		final Object $enableJavaUrl = this.getEnableJavaUrl();
		result = result * PRIME + ($enableJavaUrl == null ? 43 : $enableJavaUrl.hashCode());
		final Object $enableApacheAbstractHttpClient = this.getEnableApacheAbstractHttpClient();
		result = result * PRIME + ($enableApacheAbstractHttpClient == null ? 43 : $enableApacheAbstractHttpClient.hashCode());
		final Object $enableApacheInternalHttpClient = this.getEnableApacheInternalHttpClient();
		result = result * PRIME + ($enableApacheInternalHttpClient == null ? 43 : $enableApacheInternalHttpClient.hashCode());
		final Object $enableApacheMinimalHttpClient = this.getEnableApacheMinimalHttpClient();
		result = result * PRIME + ($enableApacheMinimalHttpClient == null ? 43 : $enableApacheMinimalHttpClient.hashCode());
		final Object $enableTestParticipantNotifier = this.getEnableTestParticipantNotifier();
		result = result * PRIME + ($enableTestParticipantNotifier == null ? 43 : $enableTestParticipantNotifier.hashCode());
		final Object $enableTestEndSupport = this.getEnableTestEndSupport();
		result = result * PRIME + ($enableTestEndSupport == null ? 43 : $enableTestEndSupport.hashCode());
		final Object $addJunit5Listener = this.getAddJunit5Listener();
		result = result * PRIME + ($addJunit5Listener == null ? 43 : $addJunit5Listener.hashCode());
		final Object $addJunit4Listener = this.getAddJunit4Listener();
		result = result * PRIME + ($addJunit4Listener == null ? 43 : $addJunit4Listener.hashCode());
		final Object $addJunit3Listener = this.getAddJunit3Listener();
		result = result * PRIME + ($addJunit3Listener == null ? 43 : $addJunit3Listener.hashCode());
		final Object $addTestNGListener = this.getAddTestNGListener();
		result = result * PRIME + ($addTestNGListener == null ? 43 : $addTestNGListener.hashCode());
		final Object $addJMeterListener = this.getAddJMeterListener();
		result = result * PRIME + ($addJMeterListener == null ? 43 : $addJMeterListener.hashCode());
		final Object $enableSeleniumColoring = this.getEnableSeleniumColoring();
		result = result * PRIME + ($enableSeleniumColoring == null ? 43 : $enableSeleniumColoring.hashCode());
		final Object $compressRequests = this.getCompressRequests();
		result = result * PRIME + ($compressRequests == null ? 43 : $compressRequests.hashCode());
		final Object $enableHttpColoring = this.getEnableHttpColoring();
		result = result * PRIME + ($enableHttpColoring == null ? 43 : $enableHttpColoring.hashCode());
		final Object $enableQueuesColoring = this.getEnableQueuesColoring();
		result = result * PRIME + ($enableQueuesColoring == null ? 43 : $enableQueuesColoring.hashCode());
		final Object $shutdownOnSurefireExit = this.getShutdownOnSurefireExit();
		result = result * PRIME + ($shutdownOnSurefireExit == null ? 43 : $shutdownOnSurefireExit.hashCode());
		final Object $enableExtendedFootprints = this.getEnableExtendedFootprints();
		result = result * PRIME + ($enableExtendedFootprints == null ? 43 : $enableExtendedFootprints.hashCode());
		final Object $enablePerThreadCoverage = this.getEnablePerThreadCoverage();
		result = result * PRIME + ($enablePerThreadCoverage == null ? 43 : $enablePerThreadCoverage.hashCode());
		final Object $sendFootprints = this.getSendFootprints();
		result = result * PRIME + ($sendFootprints == null ? 43 : $sendFootprints.hashCode());
		final Object $sendPartialFootprints = this.getSendPartialFootprints();
		result = result * PRIME + ($sendPartialFootprints == null ? 43 : $sendPartialFootprints.hashCode());
		final Object $sendTestEvents = this.getSendTestEvents();
		result = result * PRIME + ($sendTestEvents == null ? 43 : $sendTestEvents.hashCode());
		final Object $ignoreClassFormatExceptions = this.getIgnoreClassFormatExceptions();
		result = result * PRIME + ($ignoreClassFormatExceptions == null ? 43 : $ignoreClassFormatExceptions.hashCode());
		final Object $logClassSource = this.getLogClassSource();
		result = result * PRIME + ($logClassSource == null ? 43 : $logClassSource.hashCode());
		final Object $enableBranchCoverage = this.getEnableBranchCoverage();
		result = result * PRIME + ($enableBranchCoverage == null ? 43 : $enableBranchCoverage.hashCode());
		final Object $enableLineCoverage = this.getEnableLineCoverage();
		result = result * PRIME + ($enableLineCoverage == null ? 43 : $enableLineCoverage.hashCode());
		final Object $enableCodeCoverage = this.getEnableCodeCoverage();
		result = result * PRIME + ($enableCodeCoverage == null ? 43 : $enableCodeCoverage.hashCode());
		final Object $enableProcessColoring = this.getEnableProcessColoring();
		result = result * PRIME + ($enableProcessColoring == null ? 43 : $enableProcessColoring.hashCode());
		final Object $enableTestFrameworksIntegration = this.getEnableTestFrameworksIntegration();
		// The last flag is added with no multiply after it.
		result = result * PRIME + ($enableTestFrameworksIntegration == null ? 43 : $enableTestFrameworksIntegration.hashCode());
		// int arithmetic wraps silently on overflow after a few steps, as the language defines, so
		// the result is the same for the same flag values but may be negative.
		return result;
	}
}
