/*
 * Loads application definitions from an XML file into a list of ApplicationData objects, all
 * inside the public constructor. The constructor opens the file and parses it with external
 * entities and DTD loading switched off. It reads entries only when the root's version attribute
 * is 1, then walks each application element and maps every known child element onto the data
 * object, turning server group ids and names into ServersGroupData references. Only entries with a
 * non-blank name and at least one server group reference are kept. getApplicationDatas returns the
 * result, and load failures are logged and leave the list empty.
 */
package org.belledex.vaadin.dvirtual.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ApplicationConfig implements Serializable {

    private static final long serialVersionUID = -2997412210413696025L;

    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Element and attribute names recognised in the XML; the switch below matches child names
     * exactly and case-sensitively, and any other child is ignored.
     */
    private static final String APPLICATION = "application";
    private static final String APPLICATION_COMMAND = "command";
    private static final String APPLICATION_ENABLED = "enabled";
    private static final String APPLICATION_ID = "id";
    private static final String APPLICATION_NAME = "name";
    private static final String APPLICATION_NOTE = "note";
    private static final String APPLICATION_ONE_INSTANCE = "one_instance";
    private static final String APPLICATION_SERVER_AUTO_SELECT = "server_auto_select";
    private static final String APPLICATION_SERVERS_GROUP_ID = "servers_group_id";
    private static final String APPLICATION_SERVERS_GROUP_IDS = "servers_group_ids";
    private static final String APPLICATION_SERVERS_GROUP_NAME = "servers_group_name";
    private static final String APPLICATION_SERVERS_GROUP_NAMES = "servers_group_names";
    /**
     * Entries are read only from a root element whose version attribute, after stripping, equals
     * exactly this value.
     */
    private static final String DATA_VERSION = "version";
    private static final String DATA_VERSION_1 = "1";
    private static final String ERROR_CANNOT_LOAD = "Cannot load application configuration, cause: {}";
    /**
     * Parser feature URIs passed to setFeature with false to stop resolving external general
     * entities, external parameter entities and external DTDs.
     */
    private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String XML_FEATURES_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    /**
     * Separators for the plural fields: id lists may use commas, spaces or both, while name lists
     * are split on commas only.
     */
    private static final String SPLITTER_COMMAS = ",";
    private static final String SPLITTER_SPACE = " ";

    /**
     * Collected applications in document order. Being transient, the list is not written by Java
     * serialization, and a deserialized instance holds null here because no constructor runs then.
     */
    private transient List<ApplicationData> applicationDatas = null;

    /**
     * Gives every constructed instance an empty list, so a failed load still yields an empty,
     * non-null result from the getter.
     */
    private ApplicationConfig() {
        this.applicationDatas = new ArrayList<>();
    }

    /**
     * Reads configFolder joined with configFile synchronously, decoding it with FileReader's
     * default charset; entries are added only after the whole document has been parsed.
     */
    public ApplicationConfig(final String configFolder, final String configFile) {
        this();

        try (FileReader fileReader = new FileReader(Paths.get(configFolder, configFile).toFile())) {
            // newDefaultInstance uses the JDK's built-in parser regardless of any factory
            // configured on the classpath; an unsupported feature makes setFeature throw
            // ParserConfigurationException, which ends loading through the catch below.
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
            // no external entities or DTDs are resolved while parsing
            documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
            documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES, false);
            documentBuilderFactory.setFeature(XML_FEATURES_LOAD_EXTERNAL_DTD, false);
            documentBuilderFactory.setValidating(false);

            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            final Document document = documentBuilder.parse(new InputSource(fileReader));
            final Element rootNode = document.getDocumentElement();
            String dataVersion = null;
            // Scans the root's attributes for version; if it is missing or blank, dataVersion
            // stays null, the check below fails, and nothing is loaded, with no log entry.
            for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {
                final Node node = rootNode.getAttributes().item(index);
                if (Objects.nonNull(node)
                        && StringUtils.equals(node.getNodeName(), DATA_VERSION)
                        && StringUtils.isNotBlank(node.getTextContent())) {
                    dataVersion = StringUtils.stripToEmpty(node.getTextContent());
                }
            }

            if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {
                // getElementsByTagName matches application elements at any depth below the root,
                // in document order, not only direct children.
                final NodeList nodeList = rootNode.getElementsByTagName(APPLICATION);
                for (int index = 0; index < nodeList.getLength(); index++) {
                    final Node applicationNode = nodeList.item(index);
                    // An application element without children, whether self-closing or empty, is
                    // skipped.
                    if (applicationNode.getNodeType() == Node.ELEMENT_NODE
                            && applicationNode.hasChildNodes()) {
                        final ApplicationData applicationData = new ApplicationData();
                        // The id defaults to 0 when no valid id child appears; the group list
                        // starts empty so the cases below can append to it.
                        applicationData.setId(0l);
                        applicationData.setServersGroupDatas(new ArrayList<>());

                        final NodeList applicationChildNodeList = applicationNode.getChildNodes();
                        for (int i = 0; i < applicationChildNodeList.getLength(); i++) {
                            final Node applicationChildNode = applicationChildNodeList.item(i);
                            // Trimmed text of the child and all its descendants; whitespace
                            // between elements arrives as #text nodes, which fall to the default
                            // branch.
                            final String applicationNodeText = StringUtils.stripToEmpty(applicationChildNode.getTextContent());

                            // A repeated scalar child such as name, note or command overwrites the
                            // earlier value, while each server group id or name child adds another
                            // reference.
                            switch (applicationChildNode.getNodeName()) {
                                case APPLICATION_COMMAND:
                                    applicationData.setCommand(applicationNodeText);
                                    break;

                                case APPLICATION_ENABLED:
                                    // parseBoolean is true only for 'true' in any letter case; any
                                    // other text, including an empty element, gives false.
                                    applicationData.setEnabled(Boolean.parseBoolean(applicationNodeText));
                                    break;

                                case APPLICATION_ONE_INSTANCE:
                                    // isNumeric accepts digits only, so signed values and empty
                                    // text are ignored. A digit run beyond the int range makes
                                    // parseInt throw NumberFormatException, which the catch clause
                                    // does not cover, so it propagates out of the constructor.
                                    if (StringUtils.isNumeric(applicationNodeText)) {
                                        applicationData.setOneInstance(Math.abs(Integer.parseInt(applicationNodeText)));
                                    }
                                    break;

                                case APPLICATION_ID:
                                    // Uses the same digits-only check; a value past the long range
                                    // throws NumberFormatException out of the constructor.
                                    if (StringUtils.isNumeric(applicationNodeText)) {
                                        applicationData.setId(Math.abs(Long.parseLong(applicationNodeText)));
                                    }
                                    break;

                                case APPLICATION_NAME:
                                    applicationData.setName(applicationNodeText);
                                    break;

                                case APPLICATION_NOTE:
                                    applicationData.setNote(applicationNodeText);
                                    break;

                                case APPLICATION_SERVER_AUTO_SELECT:
                                    // Follows the same rule as enabled: only 'true' in any case
                                    // sets the flag.
                                    applicationData.setServerAutoSelect(Boolean.parseBoolean(applicationNodeText));
                                    break;

                                case APPLICATION_SERVERS_GROUP_ID:
                                    // Adds a reference that holds only an id; its name is left
                                    // unset.
                                    if (StringUtils.isNumeric(applicationNodeText)) {
                                        final List<ServersGroupData> datas = applicationData.getServersGroupDatas();
                                        final ServersGroupData serversGroupData = new ServersGroupData();
                                        serversGroupData.setId(Math.abs(Long.parseLong(applicationNodeText)));
                                        datas.add(serversGroupData);
                                        applicationData.setServersGroupDatas(datas);
                                    }
                                    break;

                                case APPLICATION_SERVERS_GROUP_IDS:
                                    // Commas become spaces only to validate that the text is
                                    // digits and spaces; the split below then turns spaces into
                                    // commas. For example, '1, 2,3' validates as '1  2 3', becomes
                                    // '1,,2,3', and split, which merges adjacent separators,
                                    // yields 1, 2 and 3. A single other character, such as a minus
                                    // sign, rejects the whole list.
                                    if (StringUtils.isNumericSpace(StringUtils.replace(applicationNodeText, SPLITTER_COMMAS, SPLITTER_SPACE))) {
                                        final List<ServersGroupData> datas = applicationData.getServersGroupDatas();
                                        Arrays.asList(StringUtils.split(StringUtils.replace(
                                                applicationNodeText, SPLITTER_SPACE, SPLITTER_COMMAS
                                        ), SPLITTER_COMMAS)).stream()
                                                .filter((data) -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                                                .forEach((data) -> {
                                                    final ServersGroupData serversGroupData = new ServersGroupData();
                                                    serversGroupData.setId(Math.abs(Long.parseLong(StringUtils.strip(data))));
                                                    datas.add(serversGroupData);
                                                });
                                        applicationData.setServersGroupDatas(datas);
                                    }
                                    break;

                                case APPLICATION_SERVERS_GROUP_NAME:
                                    // A blank name adds nothing; otherwise a reference holding
                                    // only the trimmed name is appended.
                                    if (StringUtils.isNotBlank(applicationNodeText)) {
                                        final List<ServersGroupData> datas = applicationData.getServersGroupDatas();
                                        final ServersGroupData serversGroupData = new ServersGroupData();
                                        serversGroupData.setName(applicationNodeText);
                                        datas.add(serversGroupData);
                                        applicationData.setServersGroupDatas(datas);
                                    }
                                    break;

                                case APPLICATION_SERVERS_GROUP_NAMES:
                                    if (StringUtils.isNotBlank(applicationNodeText)) {
                                        final List<ServersGroupData> datas = applicationData.getServersGroupDatas();
                                        // Names are split on commas only, so spaces inside a name
                                        // are kept; each piece is trimmed, and blank pieces from
                                        // 'a,,b' or a trailing comma are dropped.
                                        Arrays.asList(StringUtils.split(applicationNodeText, SPLITTER_COMMAS)).stream()
                                                .filter((data) -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                                                .forEach((data) -> {
                                                    final ServersGroupData serversGroupData = new ServersGroupData();
                                                    serversGroupData.setName(StringUtils.strip(data));
                                                    datas.add(serversGroupData);
                                                });
                                        applicationData.setServersGroupDatas(datas);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                        // An application is kept only with a non-blank name and at least one
                        // server group reference; otherwise it is dropped silently, even if it has
                        // an id.
                        if (StringUtils.isNotBlank(applicationData.getName())
                                && CollectionUtils.isNotEmpty(applicationData.getServersGroupDatas())) {
                            this.applicationDatas.add(applicationData);
                        }
                    }
                }
            }
        } catch (final IOException | SAXException | ParserConfigurationException exception) {
            // An unreadable file, malformed XML or an unsupported parser feature is logged at info
            // level with only its message; the list stays as built, which is empty when the file
            // cannot be opened or parsed.
            LOGGER.info(ERROR_CANNOT_LOAD, exception.getMessage());
        }
    }

    /**
     * Returns the internal list itself, so changes callers make to it alter this configuration.
     */
    public List<ApplicationData> getApplicationDatas() {
        return this.applicationDatas;
    }
}
