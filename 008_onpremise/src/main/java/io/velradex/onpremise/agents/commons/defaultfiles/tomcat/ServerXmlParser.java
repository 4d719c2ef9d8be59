/*
 * Reads the XML file whose path TomcatConfiguration resolves from the given root and returns the
 * appBase values of its Host elements. collectAppBaseValues parses the file, fetches Host elements
 * through getNodes, and feeds each non-empty appBase into a shared collector whose values it logs
 * and returns.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.agents.infra.xml.XmlFileParser;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerXmlParser extends XmlFileParser
{
    private static Logger LOG = LogFactory.getLogger(ServerXmlParser.class);

    public static final String HOST = "Host";
    public static final String APP_BASE = "appBase";

    /**
     * Held as a field, so values added by an earlier collectAppBaseValues call are still present
     * when it is called again.
     */
    private DistinctPathCollector appBaseCollector = new DistinctPathCollector();

    public ServerXmlParser(String root)
    {
        super(TomcatConfiguration.getServerXmlPath(root));
    }

    //region Public api.
    //..................

    /**
     * applies 'getNodes' and 'getAttribute'
     * @return collected values
     * @throws Exception
     */
    public List<String> collectAppBaseValues() throws Exception
    {

        // Must run before getNodes, which reads the parsed document's root element.
        parse();

        List<Element> hosts = getNodes(HOST);
        for (Element host : hosts)
        {
            // DOM getAttribute yields an empty string when the attribute is absent, so Hosts
            // without appBase are skipped below.
            String appBase = host.getAttribute(APP_BASE);
            if(StringUtils.isNotEmpty(appBase))
            {
                appBaseCollector.add(appBase);
            }
        }

        LOG.info("Collected " + appBaseCollector.getValues());

        return appBaseCollector.getValues();
    }
    //endregion
    
    //region Privates.
    //.................

    private List<Element> getNodes(String tag)
    {
        Element root = getDocumentElement();
        // Matches Host elements at any depth below the root, in document order.
        NodeList nodes = root.getElementsByTagName(tag);

        LOG.info("found {} elements of '{}'", nodes.getLength(), tag);

        return toElementList(nodes);
    }
    //endregion
}
