/*
 * Loads server groups from an XML file into a list of ServersGroupData, each holding the
 * ServerData entries it lists. All the work runs in the constructor. It opens the file, parses it
 * into a DOM, checks the root's version attribute, and then reads each servers_group element one
 * child at a time, filling a new ServersGroupData. A group is kept only if it ends up with a name
 * and at least one server entry. Callers then read the result through getServersGroupDatas.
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
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServersGroupConfig implements Serializable {

  private static final long serialVersionUID = -26967897442353552L;

  private static final Logger LOGGER = LoggerUtil.getLogger();

  private static final String DATA_VERSION = "version";
  private static final String DATA_VERSION_1 = "1";

  private static final String ERROR_CANNOT_LOAD = "Cannot load servers group configuration, cause: {}";

  /**
   * Passing false for these parser features stops external general entities, external parameter
   * entities and external DTDs from being resolved, so the parser reads only the text of the file
   * itself.
   */
  private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
  private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
  private static final String APACHE_FEATURES_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  private static final String SERVERS_GROUP = "servers_group";
  private static final String SERVERS_GROUP_ENABLED = "enabled";
  private static final String SERVERS_GROUP_ID = "id";
  private static final String SERVERS_GROUP_NAME = "name";
  private static final String SERVERS_GROUP_NOTE = "note";
  private static final String SERVERS_GROUP_SERVER_ID = "server_id";
  private static final String SERVERS_GROUP_SERVER_IDS = "server_ids";
  private static final String SERVERS_GROUP_SERVER_NAME = "server_name";
  private static final String SERVERS_GROUP_SERVER_NAMES = "server_names";

  private static final String SPLITTER_COMMAS = ",";
  private static final String SPLITTER_SPACE = " ";

  /**
   * Transient, so a Java-deserialized instance has null here. After either constructor runs, it is
   * a non-null list, and it is empty if loading failed.
   */
  private transient List<ServersGroupData> serversGroupDatas = null;

  /**
   * Creates the empty list first, so the public constructor can chain to it and still return a
   * usable, empty list when it bails out early.
   */
  private ServersGroupConfig() {
    serversGroupDatas = new ArrayList<>();
  }

  /**
   * Resolves the file as configFolder/configFile through Paths.get. Nothing is thrown for a
   * missing file, malformed XML or the wrong version; the result is just an empty or partial list.
   */
  public ServersGroupConfig(String configFolder, String configFile) {
    this();
    try (FileReader fileReader = new FileReader(Paths.get(configFolder, configFile).toFile())) {
      // Non-validating, with no external lookups, so parsing depends only on the file's contents.
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
      documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
      documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES, false);
      documentBuilderFactory.setFeature(APACHE_FEATURES_LOAD_EXTERNAL_DTD, false);
      documentBuilderFactory.setValidating(false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.parse(new InputSource(fileReader));
      Element rootNode = document.getDocumentElement();
      String dataVersion = null;
      // Scans every root attribute for one named version with non-blank text, and strips that
      // text. For example, version=" 1 " becomes "1" and matches. If the attribute is missing or
      // holds "2", nothing is loaded and no error is logged.
      for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {
        Node node = rootNode.getAttributes().item(index);
        if (Objects.nonNull(node) && StringUtils.equals(node.getNodeName(), DATA_VERSION)
            && StringUtils.isNotBlank(node.getTextContent())) {
          dataVersion = StringUtils.stripToEmpty(node.getTextContent());
        }
      }
      if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {
        // getElementsByTagName finds servers_group elements at any depth under the root, in
        // document order, not only direct children.
        NodeList nodeList = rootNode.getElementsByTagName(SERVERS_GROUP);
        for (int index = 0; index < nodeList.getLength(); index++) {
          Node serversGroupNode = nodeList.item(index);
          // Skips self-closing or empty servers_group elements, because they have no children to
          // read.
          if (serversGroupNode.getNodeType() == Node.ELEMENT_NODE && serversGroupNode.hasChildNodes()) {
            ServersGroupData serversGroupData = new ServersGroupData();
            // The id stays 0 unless a valid id child follows. The server list starts empty so that
            // every server case below can append to it.
            serversGroupData.setId(Long.valueOf(0));
            serversGroupData.setServerDatas(new ArrayList<>());
            NodeList serversGroupNodeList = serversGroupNode.getChildNodes();
            for (int i = 0; i < serversGroupNodeList.getLength(); i++) {
              Node serversGroupChildNode = serversGroupNodeList.item(i);
              // getTextContent includes all nested text, stripped to "" when blank. Whitespace
              // text nodes between elements are named "#text" and fall through to default.
              String serversGroupNodeText = StringUtils.stripToEmpty(serversGroupChildNode.getTextContent());
              switch (serversGroupChildNode.getNodeName()) {
                case SERVERS_GROUP_ENABLED:
                  serversGroupData.setEnabled(Boolean.parseBoolean(serversGroupNodeText));
                  break;
                case SERVERS_GROUP_ID:
                  // isNumeric accepts digits only, so "-3", "12a" or an empty id leaves the id at
                  // 0.
                  if (StringUtils.isNumeric(serversGroupNodeText)) {
                    serversGroupData.setId(Math.abs(Long.parseLong(serversGroupNodeText)));
                  }
                  break;
                case SERVERS_GROUP_NAME:
                  // If name, note, enabled or id appears more than once, the last value wins,
                  // whereas server children keep accumulating.
                  serversGroupData.setName(serversGroupNodeText);
                  break;
                case SERVERS_GROUP_NOTE:
                  serversGroupData.setNote(serversGroupNodeText);
                  break;
                case SERVERS_GROUP_SERVER_ID:
                  // Each server_id adds one ServerData with only its id set. Server entries from
                  // all four server tags pile up in document order.
                  if (StringUtils.isNumeric(serversGroupNodeText)) {
                    List<ServerData> serverDatas = serversGroupData.getServerDatas();
                    ServerData serverData = new ServerData();
                    serverData.setId(Math.abs(Long.parseLong(serversGroupNodeText)));
                    serverDatas.add(serverData);
                    serversGroupData.setServerDatas(serverDatas);
                  }
                  break;
                case SERVERS_GROUP_SERVER_IDS:
                  // Accepts text made only of digits, commas and spaces. For example, "1, 2,3"
                  // becomes "1  2 3" and passes the check. Spaces are then turned into commas,
                  // giving "1,,2,3", and split drops the empty pieces to give ids 1, 2 and 3. Text
                  // such as "1;2" fails the check, and the whole element is ignored.
                  if (StringUtils.isNumericSpace(serversGroupNodeText.replace(SPLITTER_COMMAS, SPLITTER_SPACE))) {
                    List<ServerData> serverDatas = serversGroupData.getServerDatas();
                    Arrays
                        .asList(
                            StringUtils
                                .split(StringUtils.replace(serversGroupNodeText, SPLITTER_SPACE, SPLITTER_COMMAS),
                                    SPLITTER_COMMAS))
                        .stream()
                        .filter(data -> StringUtils.isNumeric(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ServerData serverData = new ServerData();
                          serverData.setId(Math.abs(Long.parseLong(StringUtils.strip(data))));
                          serverDatas.add(serverData);
                        });
                    serversGroupData.setServerDatas(serverDatas);
                  }
                  break;
                case SERVERS_GROUP_SERVER_NAME:
                  // One server_name adds one ServerData that carries only the stripped name.
                  if (StringUtils.isNotBlank(serversGroupNodeText)) {
                    List<ServerData> serverDatas = serversGroupData.getServerDatas();
                    ServerData serverData = new ServerData();
                    serverData.setName(serversGroupNodeText);
                    serverDatas.add(serverData);
                    serversGroupData.setServerDatas(serverDatas);
                  }
                  break;
                case SERVERS_GROUP_SERVER_NAMES:
                  if (StringUtils.isNotBlank(serversGroupNodeText)) {
                    List<ServerData> serverDatas = serversGroupData.getServerDatas();
                    // Splits on commas only, so names may contain spaces. For example, "web a, db
                    // ,," yields "web a" and "db", and the empty pieces are dropped.
                    Arrays.asList(StringUtils.split(serversGroupNodeText, SPLITTER_COMMAS)).stream()
                        .filter(data -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ServerData serverData = new ServerData();
                          serverData.setName(StringUtils.strip(data));
                          serverDatas.add(serverData);
                        });
                    serversGroupData.setServerDatas(serverDatas);
                  }
                  break;
                default:
                  break;
              }
            }
            // A group is kept only if it has a non-blank name and at least one server entry,
            // whether from ids or names. Otherwise it is discarded silently.
            if (StringUtils.isNotBlank(serversGroupData.getName())
                && CollectionUtils.isNotEmpty(serversGroupData.getServerDatas())) {
              serversGroupDatas.add(serversGroupData);
            }
          }
        }
      }
    } catch (IOException | SAXException | ParserConfigurationException exception) {
      // Logged at info level and not rethrown, so the caller always gets an object.
      LOGGER.info(ERROR_CANNOT_LOAD, exception.getMessage());
    }
  }

  /**
   * Returns the internal list itself, so changes made by a caller are seen by every other holder
   * of this config.
   */
  public List<ServersGroupData> getServersGroupDatas() {
    return serversGroupDatas;
  }
}
