/*
 * Builds, from feature flags, a map from class names to the matcher that instruments that class,
 * and answers lookups by exact name. The constructor adds HTTP entries and then queue entries.
 * Each group is skipped entirely when its master flag is off, and within an enabled group every
 * class still needs its own flag. get returns null for any class that is unknown or disabled.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.onpremise.agents.java.agent.core.entities.FeaturesData;

import java.util.HashMap;

public class ColoredClasses {

	/**
	 * Keys are dotted class names such as "java.net.URL", not the slash form, so lookups must use
	 * the same dotted form.
	 */
	private HashMap<String, AbstractMatcher> coloredClasses = new HashMap<String, AbstractMatcher>();

    public ColoredClasses(FeaturesData features) {
        putHttpRelatedColoredClasses(coloredClasses, features);
        putQueuesRelatedColoredClasses(coloredClasses, features);
    }

	private void putHttpRelatedColoredClasses(HashMap<String, AbstractMatcher> coloredClasses, FeaturesData features) {
        if (!features.isEnableHttpColoring()) {
            return;
        }

        if (features.isEnableJersey()) {
            coloredClasses.put("org.glassfish.jersey.server.ServerRuntime", new JerseyMatcher());
        }
        if (features.isEnableJetty()) {
            coloredClasses.put("org.eclipse.jetty.client.HttpClient", new JettyHttpClientMatcher());
        }
        if (features.isEnableNetty()) {
            coloredClasses.put("io.netty.handler.codec.http.HttpObjectDecoder", new NettyMatcher());
        }
        if (features.isEnableSpring()) {
            coloredClasses.put("org.springframework.web.servlet.FrameworkServlet", new SpringFrameworkMatcher());
        }
        if (features.isEnableJavaUrl()) {
            coloredClasses.put("java.net.URL", new JavaNetUrlMatcher());
        }
        if (features.isEnableApacheAbstractHttpClient()) {
            coloredClasses.put("org.apache.http.impl.client.AbstractHttpClient", new ApacheAbstractHttpClientMatcher());
        }
        // InternalHttpClient and MinimalHttpClient use the same matcher type, but each key gets
        // its own instance.
        if (features.isEnableApacheInternalHttpClient()) {
            coloredClasses.put("org.apache.http.impl.client.InternalHttpClient", new ApacheCloseableHttpClientMatcher());
        }
        if (features.isEnableApacheMinimalHttpClient()) {
            coloredClasses.put("org.apache.http.impl.client.MinimalHttpClient", new ApacheCloseableHttpClientMatcher());
        }
    }

    private void putQueuesRelatedColoredClasses(HashMap<String, AbstractMatcher> coloredClasses, FeaturesData features) {
        if (!features.isEnableQueuesColoring()) {
            return;
        }

        if (features.isEnableAmazonSQS()) {
            coloredClasses.put("com.amazonaws.services.sqs.AmazonSQSClient", new AmazonSQSMatcher());
        }

        // One flag registers two RabbitMQ classes, each with its own RabbitMQMatcher instance.
        if (features.isEnableRabbitMQ()) {
            coloredClasses.put("com.rabbitmq.client.impl.ChannelN", new RabbitMQMatcher());
            coloredClasses.put("com.rabbitmq.client.impl.ConsumerDispatcher", new RabbitMQMatcher());
        }
    }

	/**
	 * Returns null when className was never registered, either because no matcher exists for it or
	 * because its flag was off.
	 */
	public AbstractMatcher get(String className) {
		AbstractMatcher methodMatcher = coloredClasses.get(className);
		return methodMatcher;
	}
}
