/*
 * Builds a list of ApplicationsGroupData from an XML file, all inside the public constructor.
 * After parsing with external entity and DTD resolution turned off, it reads groups only when the
 * root carries version 1. For each applications_group element it copies id, name, note and
 * enabled, and it collects application references given by id or by name, singly or as lists. A
 * group is kept only with a non-blank name and at least one application reference.
 * getApplicationsGroupDatas exposes the result, and read or parse errors are logged and leave the
 * list empty.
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
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ApplicationsGroupConfig implements Serializable {

    private static final long serialVersionUID = 854891207425678489L;

    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Child element names that the switch matches exactly and case-sensitively; unrecognised
     * children are ignored.
     */
    private static final String APPLICATIONS_GROUP = "applications_group";
    private static final String APPLICATIONS_GROUP_ENABLED = "enabled";
    private static final String APPLICATIONS_GROUP_ID = "id";
    private static final String APPLICATIONS_GROUP_NAME = "name";
    private static final String APPLICATIONS_GROUP_NOTE = "note";
    private static final String APPLICATIONS_GROUP_APPLICATION_ID = "application_id";
    private static final String APPLICATIONS_GROUP_APPLICATION_IDS = "application_ids";
    private static final String APPLICATIONS_GROUP_APPLICATION_NAME = "application_name";
    private static final String APPLICATIONS_GROUP_APPLICATION_NAMES = "application_names";
    /**
     * The root's version attribute, after trimming, must equal this value or no group is read.
     */
    private static final String DATA_VERSION = "version";
    private static final String DATA_VERSION_1 = "1";
    private static final String ERROR_CANNOT_LOAD = "Cannot load applications group configuration, cause: {}";
    /**
     * Feature URIs that disable external general entities, external parameter entities and
     * external DTD loading in the parser.
     */
    private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String XML_FEATURES_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    /**
     * Id lists accept commas, spaces or a mix of both as separators; name lists split on commas
     * only.
     */
    private static final String SPLITTER_COMMAS = ",";
    private static final String SPLITTER_SPACE = " ";

    /**
     * Groups in document order. The list is transient, so Java serialization skips it, and a
     * deserialized instance holds null here because no constructor runs then.
     */
    private transient List<ApplicationsGroupData> applicationsGroupDatas = null;

    /**
     * Gives each constructed instance an empty list, so a failed load still returns an empty,
     * non-null result.
     */
    private ApplicationsGroupConfig() {
        this.applicationsGroupDatas = new ArrayList<>();
    }

    /**
     * Loads configFolder joined with configFile synchronously, using FileReader's default charset;
     * groups are added only once the whole document has parsed.
     */
    public ApplicationsGroupConfig(final String configFolder, final String configFile) {
        this();

        try (FileReader fileReader = new FileReader(Paths.get(configFolder, configFile).toFile())) {
            // The JDK's built-in factory is used regardless of classpath providers; an unsupported
            // feature throws ParserConfigurationException and ends the load through the catch.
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
            // Scans the root attributes for version; if it is absent or blank, dataVersion stays
            // null and the load ends quietly with no groups and no log entry.
            for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {
                final Node node = rootNode.getAttributes().item(index);
                if (Objects.nonNull(node)
                        && StringUtils.equals(node.getNodeName(), DATA_VERSION)
                        && StringUtils.isNotBlank(node.getTextContent())) {
                    dataVersion = StringUtils.stripToEmpty(node.getTextContent());
                }
            }

            if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {
                // Matches applications_group elements anywhere under the root in document order,
                // including nested ones.
                final NodeList nodeList = rootNode.getElementsByTagName(APPLICATIONS_GROUP);
                for (int index = 0; index < nodeList.getLength(); index++) {
                    final Node applicationsGroupNode = nodeList.item(index);
                    // A group element without any children is skipped.
                    if (applicationsGroupNode.getNodeType() == Node.ELEMENT_NODE
                            && applicationsGroupNode.hasChildNodes()) {
                        final ApplicationsGroupData applicationsGroupData = new ApplicationsGroupData();
                        // The id is 0 unless a valid id child sets it; the application list starts
                        // empty so the cases can append to it.
                        applicationsGroupData.setId(0l);
                        applicationsGroupData.setApplicationDatas(new ArrayList<>());

                        final NodeList applicationsGroupNodeList = applicationsGroupNode.getChildNodes();
                        for (int i = 0; i < applicationsGroupNodeList.getLength(); i++) {
                            final Node applicationsGroupChildNode = applicationsGroupNodeList.item(i);
                            // Trimmed text of the child and all its descendants; whitespace
                            // between elements arrives as #text nodes, which hit the default
                            // branch.
                            final String applicationsGroupNodeText = StringUtils.stripToEmpty(applicationsGroupChildNode.getTextContent());

                            // Repeated id, name, note or enabled children overwrite earlier
                            // values, while every application id or name child adds another
                            // reference.
                            switch (applicationsGroupChildNode.getNodeName()) {
                                case APPLICATIONS_GROUP_APPLICATION_ID:
                                    // Digits only: signed or empty text is skipped, and a digit
                                    // run past the long range throws NumberFormatException out of
                                    // the constructor, because the catch does not handle it.
                                    if (StringUtils.isNumeric(applicationsGroupNodeText)) {
                                        final List<ApplicationData> datas = applicationsGroupData.getApplicationDatas();
                                        final ApplicationData applicationData = new ApplicationData();
                                        // The reference carries just the id; its name stays unset.
                                        applicationData.setId(Math.abs(Long.parseLong(applicationsGroupNodeText)));
                                        datas.add(applicationData);
                                        applicationsGroupData.setApplicationDatas(datas);
                                    }
                                    break;

                                case APPLICATIONS_GROUP_APPLICATION_IDS:
                                    // Validation swaps commas for spaces, and parsing swaps spaces
                                    // for commas. For '4 ,5' the check sees '4  5', the split gets
                                    // '4,,5', and merging adjacent separators yields 4 and 5. One
                                    // non-digit character such as '-' drops the whole list, while
                                    // empty text passes the check but adds nothing.
                                    if (StringUtils.isNumericSpace(StringUtils.replace(applicationsGroupNodeText, SPLITTER_COMMAS, SPLITTER_SPACE))) {
                                        final List<ApplicationData> datas = applicationsGroupData.getApplicationDatas();
                                        Arrays.asList(StringUtils.split(StringUtils.replace(
                                                applicationsGroupNodeText, SPLITTER_SPACE, SPLITTER_COMMAS
                                        ), SPLITTER_COMMAS)).stream()
                                                .filter((data) -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                                                .forEach((data) -> {
                                                    final ApplicationData applicationData = new ApplicationData();
                                                    applicationData.setId(Math.abs(Long.parseLong(StringUtils.strip(data))));
                                                    datas.add(applicationData);
                                                });
                                        applicationsGroupData.setApplicationDatas(datas);
                                    }
                                    break;

                                case APPLICATIONS_GROUP_APPLICATION_NAME:
                                    // A blank name adds nothing; otherwise a reference holding
                                    // only the trimmed name is added.
                                    if (StringUtils.isNotBlank(applicationsGroupNodeText)) {
                                        final List<ApplicationData> datas = applicationsGroupData.getApplicationDatas();
                                        final ApplicationData applicationData = new ApplicationData();
                                        applicationData.setName(applicationsGroupNodeText);
                                        datas.add(applicationData);
                                        applicationsGroupData.setApplicationDatas(datas);
                                    }
                                    break;

                                case APPLICATIONS_GROUP_APPLICATION_NAMES:
                                    if (StringUtils.isNotBlank(applicationsGroupNodeText)) {
                                        final List<ApplicationData> datas = applicationsGroupData.getApplicationDatas();
                                        // Only commas split names, so 'App One, App Two' gives two
                                        // names with their inner spaces kept; blank pieces from
                                        // doubled or trailing commas are filtered out.
                                        Arrays.asList(StringUtils.split(applicationsGroupNodeText, SPLITTER_COMMAS)).stream()
                                                .filter((data) -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                                                .forEach((data) -> {
                                                    final ApplicationData applicationData = new ApplicationData();
                                                    applicationData.setName(StringUtils.strip(data));
                                                    datas.add(applicationData);
                                                });
                                        applicationsGroupData.setApplicationDatas(datas);
                                    }
                                    break;

                                case APPLICATIONS_GROUP_ENABLED:
                                    // True only for 'true' ignoring case; anything else, including
                                    // an empty element, sets false.
                                    applicationsGroupData.setEnabled(Boolean.parseBoolean(applicationsGroupNodeText));
                                    break;

                                case APPLICATIONS_GROUP_ID:
                                    // Follows the same digits-only rule as the application ids,
                                    // with the same overflow behaviour.
                                    if (StringUtils.isNumeric(applicationsGroupNodeText)) {
                                        applicationsGroupData.setId(Math.abs(Long.parseLong(applicationsGroupNodeText)));
                                    }
                                    break;

                                case APPLICATIONS_GROUP_NAME:
                                    applicationsGroupData.setName(applicationsGroupNodeText);
                                    break;

                                case APPLICATIONS_GROUP_NOTE:
                                    applicationsGroupData.setNote(applicationsGroupNodeText);
                                    break;

                                default:
                                    break;
                            }
                        }

                        // Groups with a blank name or no application references are discarded
                        // without a log entry.
                        if (StringUtils.isNotBlank(applicationsGroupData.getName())
                                && CollectionUtils.isNotEmpty(applicationsGroupData.getApplicationDatas())) {
                            this.applicationsGroupDatas.add(applicationsGroupData);
                        }
                    }
                }
            }
        } catch (final IOException | SAXException | ParserConfigurationException exception) {
            // Missing or unreadable files, malformed XML and parser setup errors are logged at
            // info level with the message only; construction still completes, with the list as
            // built, which is empty in these cases.
            LOGGER.info(ERROR_CANNOT_LOAD, exception.getMessage());
        }
    }

    /**
     * The internal list is returned directly, so callers that modify it change this object's
     * state.
     */
    public List<ApplicationsGroupData> getApplicationsGroupDatas() {
        return this.applicationsGroupDatas;
    }
}
