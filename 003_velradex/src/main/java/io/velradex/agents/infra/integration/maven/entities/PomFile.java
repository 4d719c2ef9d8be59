/*
 * Loads a Maven POM into a DOM through the inherited XML parser and records the project's groupId,
 * artifactId and version, filling any missing value from the parent element. It then answers
 * queries about where a plugin is declared and checks surefire settings that decide whether the
 * POM is accepted. It also edits surefire and failsafe argLine elements, injects plugin XML, and
 * backs up or saves the file. All edits work on the document held by the base class. Profiles
 * without an id get a synthetic id tagged with this instance's UUID prefix, and
 * removeSyntheticProfileIds strips only those ids again.
 */
package io.velradex.agents.infra.integration.maven.entities;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.enums.ExecutionType;
import io.velradex.agents.infra.integration.maven.PluginStringBuilder;
import io.velradex.agents.infra.integration.maven.utils.PomFileUtils;
import io.velradex.agents.infra.xml.XmlFileParser;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import static io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers.ALWAYS_PRINT;
import static java.nio.file.StandardCopyOption.COPY_ATTRIBUTES;

public class PomFile extends XmlFileParser {
    /**
     * Appended to the POM path by backup, so "pom.xml" is copied to "pom.xml.slback".
     */
    public static final String BACKUP_EXTENSION = ".slback";
    /**
     * Name of the file backup writes for an external parent instead of copying the POM. It is
     * placed under the workspace path when one is given, otherwise in the current directory.
     */
    public static final String SYNTHETIC_PARENT_POM_PATH_FILE_NAME = "syntheticParentPomPath.slback";
    /**
     * Written right after the target filename in the external-parent backup file.
     */
    public static final String SYNTHETIC_PARENT_POM_LIST_SEPARATOR = "\n";

    protected static final Logger LOGGER = IntegrationLogger.getLogger();
    /**
     * An XPath starting with "//" searches the whole document whatever the context node is. It
     * also finds plugins inside pluginManagement, profiles and other plugins' configuration.
     */
    private static final String PLUGIN_XPATH = "//plugin";
    private static final String CONFIGURATION_ELEMENT = "configuration";
    private static final String ARGLINE_ELEMENT = "argLine";
    /**
     * Relative to a plugin element: true only when a direct artifactId child equals the name
     * exactly.
     */
    private static final String FAILSAFE_XPATH = "./artifactId[.='maven-failsafe-plugin']";
    private static final String SUREFIRE_XPATH = "./artifactId[.='maven-surefire-plugin']";
    /**
     * Selects the direct element children of the context node; used to walk the top-level elements
     * of the POM.
     */
    private static final String ALL_XPATH = "*";
    private static final String PARENT_ELEMENT_NAME = "parent";
    private static final String GROUP_ID_ELEMENT_NAME = "groupId";
    private static final String ARTIFACT_ID_ELEMENT_NAME = "artifactId";
    private static final String VERSION_ELEMENT_NAME = "version";
    private static final String RELATIVE_PATH_ELEMENT_NAME = "relativePath";
    /**
     * Text values that hasArgsLine compares against the children of a plugin owning an argLine.
     */
    private static final List<String> TEST_PLUGIN_NAMES = Arrays.asList("maven-surefire-plugin", "maven-failsafe-plugin");
    /**
     * Indent depth, counted in POM_INTENT_STR units, for injected plugins. The offsets below
     * derive from it, e.g. level minus 2 is 1 and level plus 2 is 5.
     */
    public static final int PLUGIN_INDENT_LEVEL = 3;
    public static final String POM_INTENT_STR = "    ";

    /**
     * Stays null unless the POM has a top-level parent element.
     */
    @Getter
    private ParentProject parentProject;
    @Getter
    private Project project = new Project();
    /**
     * When true, backup records targetFilename in a list file instead of copying the POM.
     */
    @Getter
    private final boolean isExternalParent;
    /**
     * A random UUID made once per instance. Synthetic profile ids start with it, so
     * removeSyntheticId removes only ids this instance added.
     */
    private final String uniqueIdPrefix;
    @Getter @Setter
    protected String targetFilename;
    /**
     * Assigned from outside and only reported back by parentHasArgLine(); nothing in this class
     * computes it.
     */
    @Setter
    private boolean parentHasArgLine;

    public PomFile(String filename) {
        this(filename, false);
    }

    /**
     * Order matters: parsing must come before collectProjectData reads the elements. A parse
     * failure is swapped for an EmptyDocument inside parseDocument, so construction still
     * completes.
     */
    public PomFile(String filename, boolean isExternalParent) {
        super(filename);
        this.isExternalParent = isExternalParent;
        parseDocument();
        collectProjectData();
        this.uniqueIdPrefix = UUID.randomUUID().toString();
    }

    /**
     * targetFilename is assigned only after the delegated constructor has parsed the file and
     * collected project data.
     */
    public PomFile(String filename, String targetFilename, boolean isExternalParent) {
        this(filename, isExternalParent);
        this.targetFilename = targetFilename;
    }

    public PomFile(String filename, String targetFilename) {
        this(filename, targetFilename, false);
    }

    /**
     * The XPath is "//", so every declaration counts: build, pluginManagement, profiles and nested
     * ones. An artifactId containing a single quote breaks the expression, which ends in the catch
     * and returns false.
     */
    public boolean isPluginExistInEntirePom(String artifactId) {
        try {
            String xpath = buildGlobalPluginXPath(artifactId);
            boolean exists = isNodeExist(xpath, getDocumentElement());
            if (exists) {
                LOGGER.warn(ALWAYS_PRINT, "plugin '{}' is already defined in the project", artifactId);
            }
            return exists;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the profile declares the plugin in either its build plugins or its
     * pluginManagement.
     */
    public boolean isPluginDefinedInProfile(String artifactId, Element profile) {
        return isPluginExistInProfile(artifactId, profile) || isPluginExistInProfilePluginManagement(artifactId, profile);
    }

    /**
     * The XPath is absolute from /project and finds the profile by its id. resolveProfileId may
     * first add a synthetic id to an id-less profile, which changes the document.
     */
    public boolean isPluginExistInProfile(String artifactId, Element profile) {
        try {
            String xpath = buildPluginInProfileXPath(artifactId, profile);
            boolean exists = isNodeExist(xpath, profile);
            if (exists) {
                LOGGER.warn(ALWAYS_PRINT, "plugin '{}' is already defined in the profile '{}' plugins", artifactId, resolveProfileId(profile));
            }
            return exists;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same lookup as the profile build plugins check, but under the profile's
     * build/pluginManagement.
     */
    public boolean isPluginExistInProfilePluginManagement(String artifactId, Element profile) {
        try {
            String xpath = buildPluginInProfilePluginManagementXPath(artifactId, profile);
            boolean exists = isNodeExist(xpath, profile);
            if (exists) {
                LOGGER.warn(ALWAYS_PRINT, "plugin '{}' is already defined in the profile '{}' pluginManagement", artifactId, resolveProfileId(profile));
            }
            return exists;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks only at the top-level build/pluginManagement; profile pluginManagement sections are
     * not searched.
     */
    public boolean isPluginExistInPluginManagement(String artifactId) {
        try {
            String xpath = buildPluginInPluginManagementXPath(artifactId);
            boolean exists = isNodeExist(xpath, getDocumentElement());
            if (exists) {
                LOGGER.warn(ALWAYS_PRINT, "plugin '{}' is already defined in the project pluginManagement", artifactId);
            }
            return exists;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception is printed and swallowed, so callers cannot tell whether the argLine edit
     * happened.
     */
    public void verifyArgLineModificationSafe(String failsafeArgLine, String velradexArgLine) {
        try {
            verifyArgLineModification(getDocumentElement(), failsafeArgLine, velradexArgLine);
        }catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Climbs the ancestors of the plugin. The Document node has no owner document, so the loop
     * ends there. It returns true as soon as any ancestor is named configuration, e.g. a plugin
     * declared inside another plugin's configuration.
     */
    private boolean isPluginInsideConfiguration(Element plugin) {
        for (Node item = plugin.getParentNode(); item.getOwnerDocument() != null; item = item.getParentNode()) {
            if (item.getNodeName().equals(CONFIGURATION_ELEMENT))
                return true;
        }
        return false;
    }

    /**
     * For each plugin not nested in a configuration, a surefire plugin gets the surefire argLine
     * appended and failsafe gets the failsafe one, each followed by "${argLine}". The exact
     * surefire value "@{velradexArgLine} ${argLine}" is handled differently: it only extends an
     * argLine that already exists and never creates one.
     */
    private void verifyArgLineModification(Element docElement, String failsafeArgLine, String surefireArgLine) {
        if (docElement == null) {
            LOGGER.warn("Couldn't read pom file (documentElement is null) while trying to verify surefire 'argLine' modification.");
            return;
        }
        try {
            List<Element> pluginElements = getElements(PLUGIN_XPATH, docElement);
            for (Element plugin : pluginElements) {
                if (isPluginInsideConfiguration(plugin)) {
                    continue; // plugins nested in a configuration section are left untouched
                }
                if (isNodeExist(SUREFIRE_XPATH, plugin)) {
                    // Placeholder case: a surefire plugin with no configuration/argLine is left
                    // unchanged here.
                    if("@{velradexArgLine} ${argLine}".equals(surefireArgLine)  ){
                        tryAddVelradexPropertiesToArgLine(plugin, surefireArgLine);
                    }
                    else{
                        // Creates configuration and argLine if missing, appends the value with a
                        // leading space, and then passes "${argLine}" through the same merge.
                        Element argLine = extractOrCreateArgLine(plugin);
                        modifyArgLine(argLine, " " + surefireArgLine);
                        addDollarArgLineToArgLineElement(argLine);
                    }

                }
                // Unlike the surefire placeholder case, failsafe always gets an argLine, created
                // if needed.
                if (isNodeExist(FAILSAFE_XPATH, plugin)) {
                    Element argLine = extractOrCreateArgLine(plugin);
                    modifyArgLine(argLine, " " + failsafeArgLine);
                    addDollarArgLineToArgLineElement(argLine);
                }
            }
        }
        catch(Exception e){
            // Plugins edited before the failure keep their changes in the DOM; only the rest are
            // skipped.
            LOGGER.error("Failed while trying to verify surefire 'argLine' modification. Error:", e);
        }
    }

    /**
     * Reuses the plugin's first direct configuration child, or creates one, then does the same for
     * argLine inside it. The indent text nodes are inserted only when an element is created. With
     * level 3, the patterns passed are "{1}" and "\n{3}" around configuration and "\n{5}" and
     * "\n{4}" around argLine.
     */
    private Element extractOrCreateArgLine(Element plugin) throws XPathExpressionException {
        Text indentBeforeConfigurationElement = PomFileUtils.prepareIndentText(getDocument(), POM_INTENT_STR, "{" + (PLUGIN_INDENT_LEVEL - 2) + "}");
        Text indentAfterConfigurationElement = PomFileUtils.prepareIndentText(getDocument(), POM_INTENT_STR, "\n{" + PLUGIN_INDENT_LEVEL + "}");
        List<Element> configuration = getOrCreateElements(CONFIGURATION_ELEMENT, plugin, indentBeforeConfigurationElement, indentAfterConfigurationElement);
        Text indentBeforeArgLineElement = PomFileUtils.prepareIndentText(getDocument(), POM_INTENT_STR, "\n{" + (PLUGIN_INDENT_LEVEL + 2) + "}");
        Text indentAfterArgLineElement = PomFileUtils.prepareIndentText(getDocument(), POM_INTENT_STR, "\n{" + (PLUGIN_INDENT_LEVEL + 1) + "}");
        List<Element> argLineList = getOrCreateElements(ARGLINE_ELEMENT, configuration.get(0), indentBeforeArgLineElement, indentAfterArgLineElement);
        return argLineList.get(0);
    }

    /**
     * Goes through modifyArgLine, so "${argLine}" is merged by the same PomFileUtils rule and the
     * result is trimmed.
     */
    private void addDollarArgLineToArgLineElement(Element argLine) {
        modifyArgLine(argLine, "${argLine}"); // adds ${argLine} to the argLine element
    }

    /**
     * The lookup finds argLine under any configuration child. extractOrCreateArgLine then takes
     * the first configuration's argLine, which with a single configuration is the same element
     * just extended.
     */
    private void tryAddVelradexPropertiesToArgLine(Element plugin, String velradexArgLine) throws XPathExpressionException {
        List<Element> argLineElements = getElements("./configuration/argLine", plugin);
        if (argLineElements.size() > 0) {
            Element existingArgLine = argLineElements.get(0);
            modifyArgLine(existingArgLine, " " + velradexArgLine);
            Element argLine = extractOrCreateArgLine(plugin);
            addDollarArgLineToArgLineElement(argLine);
        }
    }

    /**
     * The merge itself is done by PomFileUtils.modifyArgLine. Trimming removes leading or trailing
     * blanks, such as the separating space when the original text was empty.
     */
    private void modifyArgLine(Element argLine, String propsToAdd) {
        String originArgLine = argLine.getTextContent();
        String newArgLine = PomFileUtils.modifyArgLine(originArgLine, propsToAdd);
        argLine.setTextContent(newArgLine.trim());
    }

    /**
     * Returns false when the document is missing, when any surefire plugin fails isSurefireValid,
     * or on any exception. A POM with no surefire plugin is valid. Unlike the argLine edit,
     * plugins nested in configuration are checked too.
     */
    public boolean isValidPom(ExecutionType targetExecutionType) {
        Element documentElement = getDocumentElement();
        if (documentElement == null) {
            LOGGER.warn("Couldn't read pom file (documentElement is null).");
            return false;
        }
        try {
            List<Element> pluginElements = getElements(PLUGIN_XPATH, documentElement);
            for (Element element : pluginElements) {
                if (isNodeExist(SUREFIRE_XPATH, element)) {
                    if (!isSurefireValid(element, targetExecutionType)) {
                        return false;
                    }
                }
            }
            return true;
        }
        catch(Exception e){
            LOGGER.error("Failed while trying to validate the pom. Error:", e);
            return false;
        }
    }

    /**
     * SCAN_ONLY skips every check. forkCount is checked before forkMode. A parallel setting only
     * produces warnings and still returns true.
     */
    private boolean isSurefireValid(Element surefirePlugin, ExecutionType executionType) throws XPathExpressionException {
        if (executionType == ExecutionType.SCAN_ONLY) {
            return true;
        }
        if (!isValidForkCount(surefirePlugin)) {
            LOGGER.warn("Found an unsupported 'forkCount' value of SureFire. Value cannot be '0'.");
            System.err.println("[VelraDex Jenkins Plugin] - WARNING - Found an unsupported 'forkCount' value of SureFire. Value cannot be '0'.");
            return false;
        }
        if (!isValidForkMode(surefirePlugin)) {
            LOGGER.warn("Found an unsupported 'forkMode' value of SureFire. Value cannot be 'never' or combination of 'perthread' with 'threadCount' of 0.");
            System.err.println("[VelraDex Jenkins Plugin] - WARNING - Found an unsupported 'forkMode' value of SureFire. Value cannot be 'never' or combination of 'perthread' with 'threadCount' of 0..");
            return false;
        }
        if (isParallelExist(surefirePlugin)) {
            LOGGER.warn("Found an unsupported 'parallel' value of SureFire.");
            System.err.println("[VelraDex Jenkins Plugin] - WARNING - Found an unsupported 'parallel' tag of SureFire.");
        }
        return true;
    }

    /**
     * Only the presence of configuration/parallel is checked; its value is ignored.
     */
    private boolean isParallelExist(Element surefirePlugin) throws XPathExpressionException {
        List<Element> forkModeElements = getElements("./configuration/parallel", surefirePlugin);
        return !forkModeElements.isEmpty();
    }

    /**
     * A missing forkMode is valid. "never", in any letter case, fails. "perthread" passes only
     * with a threadCount other than "0". E.g. "once" passes, and "PerThread" with threadCount 4
     * passes.
     */
    private boolean isValidForkMode(Element surefirePlugin) throws XPathExpressionException {
        List<Element> forkModeElements = getElements("./configuration/forkMode", surefirePlugin);
        if (forkModeElements.isEmpty()) {
            return true;
        }
        Element forkMode = forkModeElements.get(0);
        String currentValue = forkMode.getTextContent();
        return (!"perthread".equalsIgnoreCase(currentValue) || isValidPerThreadForkMode(surefirePlugin)) &&
                !"never".equalsIgnoreCase(currentValue);
    }

    /**
     * A missing threadCount makes perthread invalid. The value check is an exact string
     * comparison, so only the text "0" fails.
     */
    private boolean isValidPerThreadForkMode(Element surefirePlugin) throws XPathExpressionException {
        List<Element> threadCountElements = getElements("./configuration/threadCount", surefirePlugin);
        if (threadCountElements.isEmpty()) {
            return false;
        }
        Element threadCountElement = threadCountElements.get(0);
        String currentValue = threadCountElement.getTextContent();
        return !"0".equals(currentValue);
    }

    /**
     * A missing forkCount is valid. Otherwise only the exact text "0" is rejected.
     */
    private boolean isValidForkCount(Element surefirePlugin) throws XPathExpressionException {
        List<Element> forkCountElements = getElements("./configuration/forkCount", surefirePlugin);
        if (forkCountElements.isEmpty()) {
            return true;
        }
        Element forkCount = forkCountElements.get(0);
        String currentValue = forkCount.getTextContent();
        return !"0".equals(currentValue);
    }

    /**
     * Writes with indentation on. The DOM source is whatever parseDocument() returns at this
     * moment: it runs parse() again first and falls back to an EmptyDocument if that fails.
     */
    public void save(String filename) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource domSource = new DOMSource(parseDocument());
        saveInternal(filename, transformer, domSource);
    }

    /**
     * Protected, so a subclass can change how or where the transformed document is written.
     */
    protected void saveInternal(String filename, Transformer transformer, DOMSource domSource) throws Exception {
        StreamResult streamResult = new StreamResult(new File(filename));
        transformer.transform(domSource, streamResult);
    }

    /**
     * Never throws. On a parse failure it installs an EmptyDocument and logs the error, so callers
     * always get the current document back.
     */
    public Document parseDocument() {
        try {
            parse();
        } catch (Exception e) {
            setDocument(new EmptyDocument());
            LOGGER.error("Failed to get XML document. Error:",e);
        }
        return getDocument();
    }

    /**
     * Because the XPath starts with "//", the parent only supplies the document. Every matching
     * plugin in the whole POM is returned.
     */
    public List<Element> getPluginsOccurrencesInPom(String artifactId, Element parent) throws XPathExpressionException {
        String xpath = buildGlobalPluginXPath(artifactId);
        return getElements(xpath, parent);
    }

    /**
     * The artifactId is inserted between single quotes without escaping.
     */
    private String buildGlobalPluginXPath(String artifactId) {
        return String.format("//plugin[artifactId='%s']", artifactId);
    }

    private String buildPluginInPluginManagementXPath(String artifactId) {
        return String.format("/project/build/pluginManagement/plugins/plugin[artifactId='%s']", artifactId);
    }

    private String buildPluginInProfilePluginManagementXPath(String artifactId, Element profile) throws XPathExpressionException {
        return String.format("/project/profiles/profile[id='%s']/build/pluginManagement/plugins/plugin[artifactId='%s']", resolveProfileId(profile), artifactId);
    }

    private String buildPluginInProfileXPath(String artifactId, Element profile) throws XPathExpressionException {
        return String.format("/project/profiles/profile[id='%s']/build/plugins/plugin[artifactId='%s']", resolveProfileId(profile), artifactId);
    }

    /**
     * Ensures the profile has an id child, adding a synthetic one if needed, then looks it up
     * again and returns the text of its first child node. E.g. an id-less profile yields
     * "<prefix>-<hashCode>".
     */
    public String resolveProfileId(Element profile) throws XPathExpressionException {
        String idXpath = "./id";
        List<Element> maybeIdElement = getElements(idXpath, profile);
        if (maybeIdElement.isEmpty()) {
            addSyntheticId(profile);
        }
        return getElements(idXpath, profile).get(0).getFirstChild().getNodeValue();
    }

    /**
     * True when the XPath matches at least one node of any type, not only elements.
     */
    @Override
    public boolean isNodeExist(String xpath, Element parent) throws XPathExpressionException {
        NodeList nodes = getNodeList(xpath, parent);
        return nodes.getLength() > 0;
    }

    /**
     * Adds an element only when the XPath finds nothing. The optional indent text, the new element
     * and the trailing indent are appended at the end of the parent in that order. The new element
     * is added to the returned list, so callers can always take get(0).
     */
    private List<Element> getOrCreateElements(String name, String xpath, Element parent, Text indentBeforeChild, Text indentAfterChild) throws XPathExpressionException {
        List<Element> childElements = getElements(xpath, parent);
        if (childElements.isEmpty()) {
            Element child = getDocument().createElement(name);
            if (indentBeforeChild != null) {
                parent.appendChild(indentBeforeChild);
            }
            parent.appendChild(child);
            childElements.add(child);
            if (indentAfterChild != null) {
                parent.appendChild(indentAfterChild);
            }
        }
        return childElements;
    }

    /**
     * The name also serves as a relative XPath, so it matches direct children with that tag name.
     */
    public List<Element> getOrCreateElements(String nameAndXpath, Element parent, Text indentBeforeChild, Text indentAfterChild) throws XPathExpressionException {
        return getOrCreateElements(nameAndXpath, nameAndXpath, parent, indentBeforeChild, indentAfterChild);
    }

    /**
     * No indent text nodes are added when the element is created.
     */
    public List<Element> getOrCreateElements(String nameAndXpath, Element parent) throws XPathExpressionException {
        return getOrCreateElements(nameAndXpath, parent, null, null);
    }

    /**
     * Ensures a plugins child exists under the given element, such as build, then appends a
     * separately built plugin to every plugins child found. Failures are logged and not rethrown.
     */
    public void appendToPluginsElement(String artifactId, String pluginBodyAsXml, Element parentElement, Text indentBeforeChild, Text indentAfterChild) {
        if(parentElement == null){
            LOGGER.error("Unable to verify that 'plugins' element exists. The parent element is 'null'");
            return;
        }
        try {
            LOGGER.info("Appending '{}' to 'plugins' of '{}' element", artifactId, parentElement.getNodeName());
            List<Element> pluginsElements = getOrCreateElements("plugins", parentElement, indentBeforeChild, indentAfterChild);
            for (Element pluginsElement : pluginsElements) {
                addPluginToPluginsElement(pluginBodyAsXml, pluginsElement);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to verify that 'plugins' element exists in '" + parentElement.getBaseURI() + "'. Error: ", e);
        }
    }

    public void appendToPluginsElement(String artifactId, String pluginBodyAsXml, Element parentElement) {
        appendToPluginsElement(artifactId, pluginBodyAsXml, parentElement, null, null);
    }

    /**
     * Wraps the body in plugin tags at the configured indent and parses it into a DOM element. It
     * then appends three text nodes around it: level 1 before, then level 2 with a newline and
     * level 2 again after, to align with the surrounding POM.
     */
    private void addPluginToPluginsElement(String pluginBodyAsXml, Element pluginsElement) {
        PluginStringBuilder pluginStringBuilder = new PluginStringBuilder(PLUGIN_INDENT_LEVEL, POM_INTENT_STR);
        pluginStringBuilder.openPluginTag();
        pluginStringBuilder.append(pluginBodyAsXml);
        pluginStringBuilder.closePluginTag();

        String xml = pluginStringBuilder.toString();
        Element newElement = createElement(xml);

        LOGGER.debug("Plugin injected to " + pluginsElement.getNodeName());
        pluginsElement.appendChild(getDocument().createTextNode(PomFileUtils.prepareIndentStr(POM_INTENT_STR, "{" + (PLUGIN_INDENT_LEVEL - 2) + "}")));
        pluginsElement.appendChild(newElement);
        pluginsElement.appendChild(getDocument().createTextNode(PomFileUtils.prepareIndentStr(POM_INTENT_STR, "{" + (PLUGIN_INDENT_LEVEL - 1) + "}\n")));
        pluginsElement.appendChild(getDocument().createTextNode(PomFileUtils.prepareIndentStr(POM_INTENT_STR, "{" + (PLUGIN_INDENT_LEVEL - 1) + "}")));
    }

    /**
     * Parses the string with DOCTYPE declarations disallowed. The root is then deep-imported into
     * this POM's document, since nodes from another document cannot be appended here. On any
     * failure it logs and returns null.
     */
    public Element createElement(String xmlAsString) {
        Element element = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            element = factory
                    .newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xmlAsString.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();

            element = (Element) getDocument().importNode(element, true);
        } catch (Exception e) {
            LOGGER.error("Unable to parse string '" + xmlAsString + "' to xml element. Error: ", e);
        }
        return element;
    }

    /**
     * Only the first top-level properties element is read. Its child elements are returned, or an
     * empty list when the POM has none.
     */
    public List<Element> getProperties() throws XPathExpressionException {
        List<Element> propertiesElementList = getElements("properties", getDocumentElement());
        if(propertiesElementList.isEmpty()){
            return new ArrayList<>();
        }
        Element propertiesElement = propertiesElementList.get(0);
        return getChildrenElements(propertiesElement);
    }

    /**
     * An external parent is not copied. Its target filename plus a newline goes to the list file.
     * Otherwise the POM is copied beside itself with the backup extension, replacing an older
     * backup and keeping file attributes.
     */
    public void backup(String workspacePath) throws Exception {
        if(isExternalParent){
            String path = workspacePath == null ? SYNTHETIC_PARENT_POM_PATH_FILE_NAME : PathUtils.join(workspacePath, SYNTHETIC_PARENT_POM_PATH_FILE_NAME);
            TextFileUtils.writeToFile(path, targetFilename + SYNTHETIC_PARENT_POM_LIST_SEPARATOR, false);
        }else {
            String backupFile = getFilename() + BACKUP_EXTENSION;
            LOGGER.info("JenkinsPomFile - creating a back up file: " + backupFile);
            Files.copy(Paths.get(getFilename()), Paths.get(backupFile), StandardCopyOption.REPLACE_EXISTING, COPY_ATTRIBUTES);
        }
    }

    /**
     * Covers every profile under /project/profiles. An XPath error is logged and stops the
     * removal.
     */
    public void removeSyntheticProfileIds() {
        try {
            List<Element> profiles = getElements("/project/profiles/profile", getDocumentElement());
            for (Element profile : profiles) {
                this.removeSyntheticId(profile);
            }
        } catch (XPathExpressionException e) {
            LOGGER.error("Error while trying to remove synthetic profile ids.");
        }
    }

    /**
     * Reads the first id child. It is removed only when its text starts with this instance's UUID
     * prefix, so user ids and ids added by other PomFile instances stay.
     */
    private void removeSyntheticId(Element profile) throws XPathExpressionException {
        Element idElement = getElements("./id", profile).get(0);
        if (idElement.getFirstChild().getNodeValue().startsWith(uniqueIdPrefix)) {
            profile.removeChild(idElement);
        }
    }

    /**
     * Maps each argLine to its plugin through argLine, configuration and plugin. It returns true
     * when any child of that plugin has text exactly equal to a test plugin name, e.g. an
     * artifactId of "maven-surefire-plugin". An XPath error yields false.
     */
    public boolean hasArgsLine() {
        List<Element> elements;
        try {
            elements = getElements("//plugin/configuration/argLine", getDocumentElement());
        } catch (XPathExpressionException e) {
            return false;
        }

        for (Element element : elements) {
            NodeList childNodes = element.getParentNode().getParentNode().getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node item = childNodes.item(i);
                if (TEST_PLUGIN_NAMES.contains(item.getTextContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean parentHasArgLine() {
        return parentHasArgLine;
    }

    /**
     * Builds "<id>prefix-hashCode</id>" through createElement, so the node is imported into this
     * document before it is appended as the last child of the profile.
     */
    private void addSyntheticId(Element profile) {
        Element idElement = createElement(String.format("<id>%s-%s</id>", uniqueIdPrefix, profile.hashCode()));
        profile.appendChild(idElement);
    }

    /**
     * Walks the direct children of the root. A parent element fills parentProject, and groupId,
     * artifactId and version fill project. Missing values are then inherited from the parent. Any
     * exception only logs a warning, leaving the fields partly filled.
     */
    private void collectProjectData() {
        try {
            for (Element element : getElements(ALL_XPATH, getDocumentElement())) {
                if (element.getTagName().equals(PARENT_ELEMENT_NAME)) {
                    populateParentProjectFields(element);
                }
                populateProjectFields(project, element);
            }
            completeProjectInfoOnParent();
        } catch (Exception e) {
            LOGGER.warn("Couldn't resolve pom files '" + this.filename + "' project and parent properties.");
        }
    }

    /**
     * Fills only null fields. E.g. a POM without groupId whose parent has groupId "com.example"
     * ends up with "com.example".
     */
    private void completeProjectInfoOnParent() {
        if (parentProject == null || parentProject.getProject() == null) {
            return;
        }

        if (project.getGroupId() == null) {
            project.setGroupId(parentProject.getProject().getGroupId());
        }
        if (project.getArtifactId() == null) {
            project.setArtifactId(parentProject.getProject().getArtifactId());
        }
        if (project.getVersion() == null) {
            project.setVersion(parentProject.getProject().getVersion());
        }
    }

    /**
     * Creates a new ParentProject each call, so if several parent elements exist the last one
     * wins. relativePath is stored as raw text content.
     */
    private void populateParentProjectFields(Element parentElement) throws XPathExpressionException {
        parentProject = new ParentProject();
        for (Element element : getElements("*", parentElement)) {
            populateProjectFields(parentProject.getProject(), element);
            if (element.getTagName().equals(RELATIVE_PATH_ELEMENT_NAME)) {
                parentProject.setRelativePath(element.getTextContent());
            }
        }
    }

    /**
     * Other tag names are ignored. Values are taken as raw text content without trimming.
     */
    private void populateProjectFields(Project project, Element element) {
        String tagName = element.getTagName();
        switch (tagName) {
            case GROUP_ID_ELEMENT_NAME:
                project.setGroupId(element.getTextContent());
                break;
            case ARTIFACT_ID_ELEMENT_NAME:
                project.setArtifactId(element.getTextContent());
                break;
            case VERSION_ELEMENT_NAME:
                project.setVersion(element.getTextContent());
                break;
        }
    }

    /**
     * Maven coordinates. Lombok generates the accessors, equals, hashCode and toString.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Project {
        private String groupId;
        private String artifactId;
        private String version;
    }

    /**
     * The no-argument constructor creates an empty Project, so populateParentProjectFields can
     * write into it directly. The all-args constructor may leave project null, which
     * completeProjectInfoOnParent guards against.
     */
    @Data
    @AllArgsConstructor
    public static class ParentProject{
        public ParentProject() {
            this.project = new Project();
        }

        private Project project;
        private String relativePath;
    }
}
