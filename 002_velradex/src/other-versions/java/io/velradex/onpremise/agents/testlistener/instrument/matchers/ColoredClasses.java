/*
 * Builds, once in the constructor, a lookup table from class name to the matcher that instruments
 * that class, filling it from FeaturesData flags in two groups, HTTP and queues. Each group is
 * skipped whole when its master flag is off, whatever the per-library flags say. Callers then ask
 * get for the matcher of a class being loaded; nothing in this class changes the table after
 * construction.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;

import java.util.HashMap;

public class ColoredClasses {
	
	/**
	 * Keys come from ClassNameConverter.hashtagToClassName, so lookups must use the same name form
	 * that converter yields.
	 */
	private HashMap<String,AbstractMatcher> coloredClasses;
	
	public ColoredClasses(FeaturesData features) {
		coloredClasses = new HashMap<String,AbstractMatcher>();

		putHttpRelatedColoredClasses(coloredClasses, features);
		putQueuesRelatedColoredClasses(coloredClasses, features);
	}

	private void putHttpRelatedColoredClasses(HashMap<String, AbstractMatcher> coloredClasses, FeaturesData features)
	{
		if(features.isEnableHttpColoring() == false)
		{
			return;
		}

		if(features.isEnableJersey())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#glassfish#jersey#server#ServerRuntime"), new JerseyMatcher());
		}

		if(features.isEnableJetty())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#eclipse#jetty#client#HttpClient"), new JettyHttpClientMatcher());
		}

		if(features.isEnableNetty())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("io#netty#handler#codec#http#HttpObjectDecoder"), new NettyMatcher());
		}

		if(features.isEnableSpring())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#springframework#web#servlet#FrameworkServlet"), new SpringFrameworkMatcher());
		}

		if(features.isEnableJavaUrl())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("java#net#URL"), new JavaNetUrlMatcher() );
		}

		if(features.isEnableApacheAbstractHttpClient())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#AbstractHttpClient"), new ApacheAbstractHttpClientMatcher() );
		}
		// InternalHttpClient and MinimalHttpClient each get their own
		// ApacheCloseableHttpClientMatcher instance under a separate key.
		if(features.isEnableApacheInternalHttpClient())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#InternalHttpClient"), new ApacheCloseableHttpClientMatcher());
		}

		if(features.isEnableApacheMinimalHttpClient())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#MinimalHttpClient"), new ApacheCloseableHttpClientMatcher());
		}

		// The StandardContext entry sits inside the HTTP group, so per-thread coverage is
		// registered only when HTTP coloring is enabled as well.
		if(features.isEnablePerThreadCoverage())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#catalina#core#StandardContext"), new CatalinaStandardContextMatcher());
		}
	}

	private void putQueuesRelatedColoredClasses(HashMap<String, AbstractMatcher> coloredClasses, FeaturesData features)
	{
		if(features.isEnableQueuesColoring() == false)
		{
			return;
		}

		if(features.isEnableAmazonSQS())
		{
			coloredClasses.put(ClassNameConverter.hashtagToClassName("com#amazonaws#services#sqs#AmazonSQSClient"), new AmazonSQSMatcher());
		}

		if(features.isEnableRabbitMQ())
		{
			// RabbitMQ needs two entries: ChannelN and ConsumerDispatcher both map to a
			// RabbitMQMatcher, which checks method names and descriptors only and so serves either
			// class.
			coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ChannelN"), new RabbitMQMatcher());
			coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ConsumerDispatcher"), new RabbitMQMatcher());
		}
	}

	public AbstractMatcher get(String className) 
	{
		// Null comes back for any class that was not registered, including every class of a
		// disabled group.
		AbstractMatcher methodMatcher = coloredClasses.get(className);
		return methodMatcher;
	}
	
}
