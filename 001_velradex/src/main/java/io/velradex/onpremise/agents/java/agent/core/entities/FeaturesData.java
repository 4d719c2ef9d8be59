/*
 * Holds the agent's on/off feature switches as a bean that Jackson fills from JSON. Each flag is a
 * boxed Boolean field with a default. A key present in the input overwrites that default through
 * the matching setter, and a key that is absent leaves the default in place. Unknown keys are
 * skipped rather than failing the read, so a settings document carrying extra flags still loads.
 * The getters hand the stored values back unchanged, toString renders them for logging, and the
 * class itself enforces no relation between any two flags.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Without ignoreUnknown, Jackson would throw on the first unrecognized key. With it, such keys are
 * dropped and every recognized flag still binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaturesData {

    /**
     * Defaults to false. The key "isAddDefaultExceptionHandler" binds through
     * setIsAddDefaultExceptionHandler, and "addDefaultExceptionHandler" binds through
     * setAddDefaultExceptionHandler. Both write this one field, so when a document carries both
     * keys, whichever setter Jackson applies last decides the value.
     */
    private Boolean isAddDefaultExceptionHandler = false;
    /**
     * This flag and dumpEvents start false, so neither is turned on unless the settings set it to
     * true.
     */
    private Boolean dumpFootprints = false;
    private Boolean dumpEvents = false;
    /**
     * This flag and enableJersey default to true, as do the library switches from enableRabbitMQ
     * through enableApacheMinimalHttpClient declared after toString. Each of these integrations is
     * therefore on unless the settings turn it off.
     */
    private Boolean enableAmazonSQS = true;
    private Boolean enableJersey = true;
    /**
     * Builds the text by string concatenation, so a flag that was set to null prints as "null"
     * instead of throwing. The fields declared after this method are already initialised when it
     * runs, because Java runs all field initialisers at construction, whatever their position in
     * the class body.
     */
    @Override
    public String toString() {
        return "FeaturesData{" +
                "isAddDefaultExceptionHandler=" + isAddDefaultExceptionHandler +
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
                ", enableSendLogs=" + enableSendLogs +
                ", sendFootprints=" + sendFootprints +
                ", sendTestEvents=" + sendTestEvents +
                ", ignoreClassFormatExceptions=" + ignoreClassFormatExceptions +
                ", logClassSource=" + logClassSource +
                ", enableBranchCoverage=" + enableBranchCoverage +
                ", enableLineCoverage=" + enableLineCoverage +
                ", enableResolvingWithoutHash=" + enableResolvingWithoutHash +
                ", enableCodeCoverage=" + enableCodeCoverage +
                ", enableProcessColoring=" + enableProcessColoring +
                ", enableTestFrameworksIntegration=" + enableTestFrameworksIntegration +
                '}';
    }
    /**
     * RabbitMQ, Jetty, Netty, Spring, java URL and the three Apache HTTP client variants each have
     * their own switch, and all of them default to true.
     */
    private Boolean enableRabbitMQ = true;
    private Boolean enableJetty = true;
    private Boolean enableNetty = true;
    private Boolean enableSpring = true;
    private Boolean enableJavaUrl = true;
    private Boolean enableApacheAbstractHttpClient = true;
    private Boolean enableApacheInternalHttpClient = true;
    private Boolean enableApacheMinimalHttpClient = true;
    /**
     * Defaults to false, unlike enableTestEndSupport just below, which defaults to true.
     */
    private Boolean enableTestParticipantNotifier = false;
    private Boolean enableTestEndSupport = true;
    /**
     * Listener switches: the JUnit 4, TestNG and JMeter listeners default to on, while the JUnit 3
     * listener defaults to off.
     */
    private Boolean addJunit4Listener = true;
    private Boolean addJunit3Listener = false;
    private Boolean addTestNGListener = true;
    private Boolean addJMeterListener = true ;
    /**
     * Selenium, HTTP and queue coloring default to off, while enableProcessColoring, declared
     * further down, defaults to on.
     */
    private Boolean enableSeleniumColoring = false;
    /**
     * Defaults to true. It is read through getCompressRequests, which has a get prefix; there is
     * no isCompressRequests.
     */
    private Boolean compressRequests = true;
    private Boolean enableHttpColoring = false;
    private Boolean enableQueuesColoring = false;
    /**
     * Defaults to false, so this flag stays off unless the settings enable it.
     */
    private Boolean shutdownOnSurefireExit = false;
    /**
     * Extended footprints and log sending default to off, while sending footprints and sending
     * test events default to on.
     */
    private Boolean enableExtendedFootprints = false;
    private Boolean enableSendLogs = false;
    private Boolean sendFootprints = true;
    private Boolean sendTestEvents = true;
    /**
     * Both this flag and logClassSource default to false and are read through get-prefixed
     * accessors.
     */
    private Boolean ignoreClassFormatExceptions = false;
    private Boolean logClassSource = false;
    /**
     * Branch and line coverage default to off, enableCodeCoverage defaults to on, and
     * enablePerTestCoverage defaults to off. Each is a separate field, and nothing here makes one
     * depend on another.
     */
    private Boolean enableBranchCoverage = false;
    private Boolean enableLineCoverage = false;
    /**
     * Defaults to true. Its accessor pair is the first one declared.
     */
    private Boolean enableResolvingWithoutHash = true;
    private Boolean enableCodeCoverage = true;
    private Boolean enableProcessColoring = true;
    private Boolean enableTestFrameworksIntegration = true;
    /**
     * Defaults to false. It is the last flag declared and has its own get/set pair at the end of
     * the class.
     */
    private Boolean enablePerTestCoverage = false;

    /**
     * Returns the boxed value exactly as stored. It is therefore null if a setter was given null,
     * and a caller that unboxes it to boolean would get a NullPointerException. The same holds for
     * every getter in this class, since all of them return Boolean.
     */
    public Boolean isEnableResolvingWithoutHash() {
        return enableResolvingWithoutHash;
    }

    public void setEnableResolvingWithoutHash(Boolean enableResolvingWithoutHash) {
        this.enableResolvingWithoutHash = enableResolvingWithoutHash;
    }


    public Boolean isAddDefaultExceptionHandler() {
        return isAddDefaultExceptionHandler;
    }

    /**
     * Binds the key isAddDefaultExceptionHandler. The parameter has a different name, but the
     * value lands in the same field that setAddDefaultExceptionHandler writes.
     */
    public void setIsAddDefaultExceptionHandler(Boolean isSetDefaultExceptionHandler) {
        this.isAddDefaultExceptionHandler = isSetDefaultExceptionHandler;
    }

    public Boolean isDumpFootprints() {
        return this.dumpFootprints;
    }

    public void setDumpFootprints(Boolean dumpFootprints) {
        this.dumpFootprints = dumpFootprints;
    }

    public Boolean isDumpEvents() {
        return this.dumpEvents;
    }

    public void setDumpEvents(Boolean dumpEvents) {
        this.dumpEvents = dumpEvents;
    }

    public Boolean isEnableAmazonSQS() {
        return enableAmazonSQS;
    }

    public void setEnableAmazonSQS(Boolean enableAmazonSQS) {
        this.enableAmazonSQS = enableAmazonSQS;
    }

    /**
     * A second writer of isAddDefaultExceptionHandler, reached through the key
     * addDefaultExceptionHandler. A call here overwrites any value set through
     * setIsAddDefaultExceptionHandler, and the reverse also holds.
     */
    public void setAddDefaultExceptionHandler(Boolean addDefaultExceptionHandler) {
        isAddDefaultExceptionHandler = addDefaultExceptionHandler;
    }

    public Boolean isEnableJersey() {
        return enableJersey;
    }

    public void setEnableJersey(Boolean enableJersey) {
        this.enableJersey = enableJersey;
    }

    public Boolean isEnableJetty() {
        return enableJetty;
    }

    public void setEnableJetty(Boolean enableJetty) {
        this.enableJetty = enableJetty;
    }

    public Boolean isEnableNetty() {
        return enableNetty;
    }

    public void setEnableNetty(Boolean enableNetty) {
        this.enableNetty = enableNetty;
    }

    public Boolean isEnableSpring() {
        return enableSpring;
    }

    public void setEnableSpring(Boolean enableSpring) {
        this.enableSpring = enableSpring;
    }

    public Boolean isEnableJavaUrl() {
        return enableJavaUrl;
    }

    public void setEnableJavaUrl(Boolean enableJavaUrl) {
        this.enableJavaUrl = enableJavaUrl;
    }

    public Boolean isEnableApacheAbstractHttpClient() {
        return enableApacheAbstractHttpClient;
    }

    public void setEnableApacheAbstractHttpClient(Boolean enableApacheAbstractHttpClient) {
        this.enableApacheAbstractHttpClient = enableApacheAbstractHttpClient;
    }

    public Boolean isEnableApacheInternalHttpClient() {
        return enableApacheInternalHttpClient;
    }

    public void setEnableApacheInternalHttpClient(Boolean enableApacheInternalHttpClient) {
        this.enableApacheInternalHttpClient = enableApacheInternalHttpClient;
    }

    public Boolean isEnableApacheMinimalHttpClient() {
        return enableApacheMinimalHttpClient;
    }

    public void setEnableApacheMinimalHttpClient(Boolean enableApacheMinimalHttpClient) {
        this.enableApacheMinimalHttpClient = enableApacheMinimalHttpClient;
    }

    public Boolean isEnableTestParticipantNotifier() {
        return enableTestParticipantNotifier;
    }

    public void setEnableTestParticipantNotifier(Boolean enableTestParticipantNotifier) {
        this.enableTestParticipantNotifier = enableTestParticipantNotifier;
    }

    public Boolean isEnableTestEndSupport() {
        return enableTestEndSupport;
    }

    public void setEnableTestEndSupport(Boolean enableTestEndSupport) {
        this.enableTestEndSupport = enableTestEndSupport;
    }

    public Boolean isAddJunit4Listener() {
        return addJunit4Listener;
    }

    public void setAddJunit4Listener(Boolean addJunit4Listener) {
        this.addJunit4Listener = addJunit4Listener;
    }

    public Boolean isAddTestNGListener() {
        return addTestNGListener;
    }

    public void setAddTestNGListener(Boolean addTestNGListener) {
        this.addTestNGListener = addTestNGListener;
    }

    public Boolean isAddJMeterListener() {
        return addJMeterListener;
    }

    public void setAddJMeterListener(Boolean addJMeterListener) {
        this.addJMeterListener = addJMeterListener;
    }

    /**
     * Uses a get prefix where most accessors here use is. Callers must use the exact name
     * declared.
     */
    public Boolean getCompressRequests() {
        return compressRequests;
    }

    public void setCompressRequests(Boolean compressRequests) {
        this.compressRequests = compressRequests;
    }

    public Boolean isEnableRabbitMQ() {
        return enableRabbitMQ;
    }

    public void setEnableRabbitMQ(Boolean enableRabbitMQ) {
        this.enableRabbitMQ = enableRabbitMQ;
    }

    public Boolean isSendFootprints() {
        return sendFootprints;
    }

    public void setSendFootprints(Boolean sendFootprints) {
        this.sendFootprints = sendFootprints;
    }

    public Boolean isSendTestEvents() {
        return sendTestEvents;
    }

    public void setSendTestEvents(Boolean sendTestEvents) {
        this.sendTestEvents = sendTestEvents;
    }

    public Boolean isEnableHttpColoring() {
        return enableHttpColoring;
    }

    public void setEnableHttpColoring(Boolean enableHttpColoring) {
        this.enableHttpColoring = enableHttpColoring;
    }

    public Boolean isEnableQueuesColoring() {
        return enableQueuesColoring;
    }

    public void setEnableQueuesColoring(Boolean enableQueuesColoring) {
        this.enableQueuesColoring = enableQueuesColoring;
    }

    public Boolean isAddJunit3Listener() {
        return addJunit3Listener;
    }

    public void setAddJunit3Listener(Boolean addJunit3Listener) {
        this.addJunit3Listener = addJunit3Listener;
    }

    /**
     * Another get-prefixed accessor. It returns the stored Boolean, which defaults to false.
     */
    public Boolean getIgnoreClassFormatExceptions() {
        return ignoreClassFormatExceptions;
    }

    public void setIgnoreClassFormatExceptions(Boolean ignoreClassFormatExceptions) {
        this.ignoreClassFormatExceptions = ignoreClassFormatExceptions;
    }

    public Boolean isShutdownOnSurefireExit() {
        return shutdownOnSurefireExit;
    }

    public void setShutdownOnSurefireExit(Boolean shutdownOnSurefireExit) {
        this.shutdownOnSurefireExit = shutdownOnSurefireExit;
    }

    /**
     * Get-prefixed like the coverage accessors below. It returns the stored value, which defaults
     * to false.
     */
    public Boolean getEnableExtendedFootprints() {
        return enableExtendedFootprints;
    }

    public void setEnableExtendedFootprints(Boolean enableExtendedFootprints) {
        this.enableExtendedFootprints = enableExtendedFootprints;
    }

    public Boolean isEnableSendLogs() {
        return enableSendLogs;
    }

    public void setEnableSendLogs(Boolean enableSendLogs) {
        this.enableSendLogs = enableSendLogs;
    }

    public Boolean getLogClassSource() {
        return logClassSource;
    }

    public void setLogClassSource(Boolean logClassSource) {
        this.logClassSource = logClassSource;
    }

    public Boolean getEnableBranchCoverage() {
        return enableBranchCoverage;
    }

    public void setEnableBranchCoverage(Boolean enableBranchCoverage) {
        this.enableBranchCoverage = enableBranchCoverage;
    }

    public Boolean getEnableLineCoverage() {
        return enableLineCoverage;
    }

    public void setEnableLineCoverage(Boolean enableLineCoverage) {
        this.enableLineCoverage = enableLineCoverage;
    }

    public Boolean isEnableSeleniumColoring() {
        return enableSeleniumColoring;
    }

    public void setEnableSeleniumColoring(Boolean enableSeleniumColoring) {
        this.enableSeleniumColoring = enableSeleniumColoring;
    }

    /**
     * Returns true by default, while getEnableBranchCoverage and getEnableLineCoverage default to
     * false. Each returns only its own field.
     */
    public Boolean getEnableCodeCoverage() {
        return enableCodeCoverage;
    }

    public void setEnableCodeCoverage(Boolean enableCodeCoverage) {
        this.enableCodeCoverage = enableCodeCoverage;
    }

    public Boolean getEnableProcessColoring() {
        return enableProcessColoring;
    }

    public void setEnableProcessColoring(Boolean enableProcessColoring) {
        this.enableProcessColoring = enableProcessColoring;
    }

    public Boolean getEnableTestFrameworksIntegration() {
        return enableTestFrameworksIntegration;
    }

    public void setEnableTestFrameworksIntegration(Boolean enableTestFrameworksIntegration) {
        this.enableTestFrameworksIntegration = enableTestFrameworksIntegration;
    }

    public Boolean getEnablePerTestCoverage() {
        return enablePerTestCoverage;
    }

    public void setEnablePerTestCoverage(Boolean enablePerTestCoverage) {
        this.enablePerTestCoverage = enablePerTestCoverage;
    }
}
