/*
 * Builds, once at construction, a lookup from class name to the matcher that picks method visitors
 * for that class, filling it from feature switches, and then answers lookups by name. HTTP entries
 * are added only when HTTP coloring is on, and queue entries only when queue coloring is on;
 * within each group every library has its own switch. A class whose switch is off has no entry, so
 * get returns null for it exactly as for an unknown class.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;

import java.util.HashMap;

public class ColoredClasses
{
    /**
     * Keys are the outputs of ClassNameConverter.hashtagToClassName, so callers of get must pass
     * names in that same form; the map is filled only in the constructor.
     */
    private HashMap<String, MatchMethodVisitorCreator> coloredClasses = new HashMap<String, MatchMethodVisitorCreator>();

    public ColoredClasses(FeaturesData featuresData) {
        putHttpRelatedColoredClasses(coloredClasses, featuresData);
        putQueuesRelatedColoredClasses(coloredClasses, featuresData);
    }

    private void putHttpRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses, FeaturesData featuresData)
    {
        // Master switch: when it is off, none of the per-library HTTP switches below are read.
        if (!featuresData.isEnableHttpColoring()){
            return;
        }

        if (featuresData.isEnableJersey()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#glassfish#jersey#server#ServerRuntime"), new JerseyMatcher());
        }

        if (featuresData.isEnableJetty()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#eclipse#jetty#client#HttpClient"), new JettyHttpClientMatcher());
        }

        if (featuresData.isEnableNetty()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("io#netty#handler#codec#http#HttpObjectDecoder"), new NettyMatcher());
        }

        if (featuresData.isEnableSpring()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#springframework#web#servlet#FrameworkServlet"), new SpringFrameworkMatcher());
        }

        if (featuresData.isEnableJavaUrl()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("java#net#URL"), new JavaNetUrlMatcher());

        }

        if (featuresData.isEnableApacheAbstractHttpClient()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#AbstractHttpClient"), new ApacheAbstractHttpClientMatcher());
        }

        // Both Apache client classes below map to an ApacheCloseableHttpClientMatcher, each with
        // its own instance.
        if (featuresData.isEnableApacheInternalHttpClient()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#InternalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }

        if (featuresData.isEnableApacheMinimalHttpClient()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#MinimalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }
    }

    private void putQueuesRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses, FeaturesData featuresData)
    {
        if (!featuresData.isEnableQueuesColoring()){
            return;
        }

        if (featuresData.isEnableAmazonSQS()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#amazonaws#services#sqs#AmazonSQSClient"), new AmazonSQSMatcher());
        }

        // One switch registers two classes, each with its own RabbitMQMatcher; that matcher does
        // not check the class name, so publish and delivery methods are matched in either class.
        if (featuresData.isEnableRabbitMQ()){
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ChannelN"), new RabbitMQMatcher());
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ConsumerDispatcher"), new RabbitMQMatcher());
        }
    }

    /**
     * Plain map lookup that returns null when the class has no entry, whether it is unknown or
     * switched off.
     */
    public MatchMethodVisitorCreator get(String className){
        MatchMethodVisitorCreator methodMatcher = coloredClasses.get(className);
        return methodMatcher;
    }
}
