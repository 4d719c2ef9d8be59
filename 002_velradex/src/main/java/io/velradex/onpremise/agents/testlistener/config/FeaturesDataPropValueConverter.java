/*
 * Renders every FeaturesData flag as text for the shared TypePropertyConverter machinery. The
 * constructor hands the name and instance to the superclass, and convertAttrs reads the instance
 * back through getValue and appends one attribute per flag. Attributes are grouped loosely by
 * topic, and the output order is the append order.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

class FeaturesDataPropValueConverter extends TypePropertyConverter<FeaturesData> {

  public FeaturesDataPropValueConverter(String name, FeaturesData value) {
    super(name, value);
  }

  /**
   * Public here, although the DebugSettings converter keeps the same override protected. Each call
   * reads getValue() when it runs, so the text reflects the flags at the moment of conversion, not
   * at construction.
   */
  @Override
  public String convertAttrs() {
    StringBuilder builder = new StringBuilder();

    builder.append(toStringAttr("addDefaultExceptionHandler", getValue().getAddDefaultExceptionHandler()));
    builder.append(toStringAttr("dumpFootprints", getValue().getDumpFootprints()));
    builder.append(toStringAttr("dumpEvents", getValue().getDumpEvents()));

    builder.append(toStringAttr("enableAmazonSQS", getValue().getEnableAmazonSQS()));
    builder.append(toStringAttr("enableJersey", getValue().getEnableJersey()));
    builder.append(toStringAttr("enableRabbitMQ", getValue().getEnableRabbitMQ()));
    builder.append(toStringAttr("enableJetty", getValue().getEnableJetty()));
    builder.append(toStringAttr("enableNetty", getValue().getEnableNetty()));
    builder.append(toStringAttr("enableSpring", getValue().getEnableSpring()));
    builder.append(toStringAttr("enableJavaUrl", getValue().getEnableJavaUrl()));
    builder.append(toStringAttr("enableApacheAbstractHttpClient", getValue().getEnableApacheAbstractHttpClient()));
    builder.append(toStringAttr("enableApacheInternalHttpClient", getValue().getEnableApacheInternalHttpClient()));
    builder.append(toStringAttr("enableApacheMinimalHttpClient", getValue().getEnableApacheMinimalHttpClient()));
    builder.append(toStringAttr("enableTestParticipantNotifier", getValue().getEnableTestParticipantNotifier()));
    builder.append(toStringAttr("enableTestEndSupport", getValue().getEnableTestEndSupport()));

    // addJunit5Listener has no sl.featuresData key in ConfigurationProperties. There it changes
    // only through sl.junitVersion, so this entry shows the outcome of that mapping.
    builder.append(toStringAttr("addJunit5Listener", getValue().getAddJunit5Listener()));
    builder.append(toStringAttr("addJunit4Listener", getValue().getAddJunit4Listener()));
    builder.append(toStringAttr("addJunit3Listener ", getValue().getAddJunit3Listener()));
    builder.append(toStringAttr("addTestNGListener", getValue().getAddTestNGListener()));
    builder.append(toStringAttr("addJMeterListener", getValue().getAddJMeterListener()));

    builder.append(toStringAttr("enableSeleniumColoring", getValue().getEnableSeleniumColoring()));
    builder.append(toStringAttr("compressRequests", getValue().getCompressRequests()));
    builder.append(toStringAttr("enableHttpColoring", getValue().getEnableHttpColoring()));
    builder.append(toStringAttr("enableQueuesColoring", getValue().getEnableQueuesColoring()));
    builder.append(toStringAttr("shutdownOnSurefireExit", getValue().getShutdownOnSurefireExit()));
    // enableExtendedFootprints is printed here but is not read from any sl.featuresData property
    // in ConfigurationProperties, so its value comes from however the FeaturesData was built.
    builder.append(toStringAttr("enableExtendedFootprints", getValue().getEnableExtendedFootprints()));
    builder.append(toStringAttr("enablePerThreadCoverage", getValue().getEnablePerThreadCoverage()));

    builder.append(toStringAttr("sendFootprints", getValue().getSendFootprints()));
    builder.append(toStringAttr("sendPartialFootprints", getValue().getSendPartialFootprints()));
    builder.append(toStringAttr("sendTestEvents", getValue().getSendTestEvents()));
    builder.append(
      toStringAttr("ignoreClassFormatExceptions", getValue().getIgnoreClassFormatExceptions()));
    builder.append(toStringAttr("logClassSource", getValue().getLogClassSource()));
    builder.append(toStringAttr("enableBranchCoverage", getValue().getEnableBranchCoverage()));
    builder.append(toStringAttr("enableLineCoverage", getValue().getEnableLineCoverage()));

    builder.append(toStringAttr("enableCodeCoverage", getValue().getEnableCodeCoverage()));
    builder.append(toStringAttr("enableProcessColoring", getValue().getEnableProcessColoring()));
    // The final attribute goes through toStringLastAttr instead of toStringAttr. New attributes
    // must be appended above this call so that it stays last.
    builder.append(
      toStringLastAttr("enableTestFrameworksIntegration", getValue().getEnableTestFrameworksIntegration()));

    return builder.toString();
  }


}
