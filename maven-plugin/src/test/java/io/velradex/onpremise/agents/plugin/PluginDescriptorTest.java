package io.velradex.onpremise.agents.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;

/**
 * The descriptor Maven loads the goals from: both goals, and the values the scanner goal runs the
 * build scanner with when the project's pom gives none (the java that runs Maven, the module's
 * classes, scanned recursively), and the test listener enabled in the tests' agent line.
 */
public class PluginDescriptorTest {

    @Test
    public void goalsAndTheScannersDefaultsAreDeclared() throws Exception {
        // The path is relative to the working directory, so the descriptor must already be
        // generated into target/classes.
        Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("target/classes/META-INF/maven/plugin.xml"));
        Map<String, Element> goals = new HashMap<>();
        NodeList mojos = descriptor.getElementsByTagName("mojo");
        for (int i = 0; i < mojos.getLength(); i++) {
            Element mojo = (Element) mojos.item(i);
            // Mojos are keyed by goal name; if two share a name, the later one is kept.
            goals.put(text(mojo, "goal"), mojo);
        }
        assertEquals(BuildScannerMojo.class.getName(), text(goals.get("scanner"), "implementation"));
        assertEquals(TestListenerMojo.class.getName(), text(goals.get("test-listener"), "implementation"));

        // Only the first configuration element of the mojo is checked.
        Element scanner = (Element) goals.get("scanner").getElementsByTagName("configuration").item(0);
        assertEquals("${java.home}/bin/java", text(scanner, "javaPath"));
        assertEquals("${project.build.outputDirectory}", text(scanner, "workspacepath"));
        assertEquals("true", text(scanner, "recursive"));
        assertEquals("${project}", text(scanner, "project"));
        assertEquals("${session}", text(scanner, "session"));
        Element listener = (Element) goals.get("test-listener").getElementsByTagName("configuration").item(0);
        assertEquals("true", text(listener, "testListenerEnabled"));
    }

    private static String text(Element parent, String tag) {
        // A missing tag gives null here and a NullPointerException on the next line, which fails
        // the test.
        Element element = (Element) parent.getElementsByTagName(tag).item(0);
        // A default-value attribute wins over the element's text, so both forms of a default can
        // be compared.
        return element.hasAttribute("default-value") ? element.getAttribute("default-value") : element.getTextContent();
    }
}
