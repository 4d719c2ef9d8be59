/*
 * Builds a lookup from class names to the method visitor creators that add coloring to those
 * classes, chosen by feature flags. The constructor fills the map once, in two groups:
 * HTTP-related classes under the HTTP coloring switch and queue-related classes under the queue
 * coloring switch. Each individual integration also needs its own flag. get then answers for one
 * class name and returns null for any class that was not registered.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.java.footprints.config.FeaturesData;

import java.util.HashMap;

import static io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter.hashtagToClassName;

/**
 * Provide the coloring method visitor creator for every coloring-aware class.
 */
public class ColoredClasses {

    /**
     * Keys are the results of hashtagToClassName applied to '#'-separated literals. The map is
     * only written during construction.
     */
    private HashMap<String, MatchMethodVisitorCreator> coloredClasses = new HashMap<>();

    public ColoredClasses(FeaturesData features) {
        putHttpRelatedColoredClasses(this.coloredClasses, features);
        putQueuesRelatedColoredClasses(this.coloredClasses, features);
    }

    private void putHttpRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses, FeaturesData features) {
        // When HTTP coloring is off, no HTTP entry is added, even if a specific flag such as the
        // Jetty flag is on.
        if (!features.isEnableHttpColoring()) {
            return;
        }

        if (features.isEnableJersey()) {
            coloredClasses.put(hashtagToClassName("org#glassfish#jersey#server#ServerRuntime"), new JerseyMatcher());
        }

        if (features.isEnableJetty()) {
            coloredClasses.put(hashtagToClassName("org#eclipse#jetty#client#HttpClient"), new JettyHttpClientMatcher());
        }

        if (features.isEnableNetty()) {
            coloredClasses.put(hashtagToClassName("io#netty#handler#codec#http#HttpObjectDecoder"), new NettyMatcher());
        }

        if (features.isEnableSpring()) {
            coloredClasses.put(hashtagToClassName("org#springframework#web#servlet#FrameworkServlet"), new SpringFrameworkMatcher());
        }

        if (features.isEnableJavaUrl()) {
            coloredClasses.put(hashtagToClassName("java#net#URL"), new JavaNetUrlMatcher());
        }

        if (features.isEnableApacheAbstractHttpClient()) {
            coloredClasses.put(hashtagToClassName("org#apache#http#impl#client#AbstractHttpClient"), new ApacheAbstractHttpClientMatcher());
        }

        if (features.isEnableApacheInternalHttpClient()) {
            // The internal and the minimal Apache clients both use
            // ApacheCloseableHttpClientMatcher, each with its own instance.
            coloredClasses.put(hashtagToClassName("org#apache#http#impl#client#InternalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }

        if (features.isEnableApacheMinimalHttpClient()) {
            coloredClasses.put(hashtagToClassName("org#apache#http#impl#client#MinimalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }
    }

    private void putQueuesRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses, FeaturesData features) {
        if (!features.isEnableQueuesColoring()) {
            return;
        }

        if (features.isEnableAmazonSQS()) {
            coloredClasses.put(hashtagToClassName("com#amazonaws#services#sqs#AmazonSQSClient"), new AmazonSQSMatcher());
        }

        if (features.isEnableRabbitMQ()) {
            // One RabbitMQ flag registers two classes, ChannelN and ConsumerDispatcher, each with
            // a separate RabbitMQMatcher.
            coloredClasses.put(hashtagToClassName("com#rabbitmq#client#impl#ChannelN"), new RabbitMQMatcher());
            coloredClasses.put(hashtagToClassName("com#rabbitmq#client#impl#ConsumerDispatcher"), new RabbitMQMatcher());
        }
    }

    /**
     * A null result means the class is not colored, either because it is not listed here or
     * because its flags were off.
     */
    public MatchMethodVisitorCreator get(String className) {
        MatchMethodVisitorCreator methodMatcher = coloredClasses.get(className);
        return methodMatcher;
    }

}
