/*
 * Loads users from an XML file, together with the applications and application groups linked to
 * each user. The constructor does all the work. It parses the file, checks that the root's version
 * attribute is "1", and reads each user element child by child into a UserData. While it does so,
 * it adds UserApplicationData and UserApplicationsGroupData links to two shared lists, each link
 * pointing at that user. Users without a username are left out of the user list. A parse, I/O or
 * number-format failure empties all three lists. The three getters expose the lists that result.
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

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UserConfig implements Serializable {

  private static final long serialVersionUID = 854891207425678489L;

  private static final Logger LOGGER = LoggerUtil.getLogger();

  private static final String DATA_VERSION = "version";
  private static final String DATA_VERSION_1 = "1";

  private static final String ERROR_CANNOT_LOAD = "Cannot load user configuration, cause: {}";

  /**
   * With these parser features set to false, external general and parameter entities and external
   * DTDs are not fetched, so only the file's own text is parsed.
   */
  private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
  private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
  private static final String APACHE_FEATURES_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  private static final String SPLITTER_COMMAS = ",";
  private static final String SPLITTER_SPACE = " ";

  private static final String USER = "user";
  private static final String USER_ADMINISTRATOR = "administrator";
  private static final String USER_APPLICATION_ID = "application_id";
  private static final String USER_APPLICATION_IDS = "application_ids";
  private static final String USER_APPLICATION_NAME = "application_name";
  private static final String USER_APPLICATION_NAMES = "application_names";
  private static final String USER_APPLICATIONS_GROUP_ID = "applications_group_id";
  private static final String USER_APPLICATIONS_GROUP_IDS = "applications_group_ids";
  private static final String USER_APPLICATIONS_GROUP_NAME = "applications_group_name";
  private static final String USER_APPLICATIONS_GROUP_NAMES = "applications_group_names";
  private static final String USER_DOWNLOAD = "download";
  private static final String USER_ENABLED = "enabled";
  private static final String USER_FULL_NAME = "full_name";
  private static final String USER_FULL_SCREEN = "full_screen";
  private static final String USER_ID = "id";
  private static final String USER_MAX_APPLICATIONS = "max_applications";
  private static final String USERNAME = "username";
  private static final String USER_SCREENSHOT = "screenshot";
  private static final String USER_UPLOAD = "upload";

  /**
   * The three lists are transient and are null after Java deserialization. After construction they
   * are non-null. The two link lists span all users in the file, and each entry refers back to its
   * user object.
   */
  private transient List<UserApplicationData> userApplicationDatas = null;
  private transient List<UserApplicationsGroupData> userApplicationsGroupDatas = null;
  private transient List<UserData> userDatas = null;

  /**
   * Creates all three lists up front so that the public constructor can chain to it, and so that
   * the catch block can clear the lists without null checks.
   */
  private UserConfig() {
    userDatas = new ArrayList<>();
    userApplicationDatas = new ArrayList<>();
    userApplicationsGroupDatas = new ArrayList<>();
  }

  /**
   * Resolves configFolder/configFile through Paths.get. Failures are logged instead of thrown, and
   * they leave all three lists empty.
   */
  public UserConfig(String configFolder, String configFile) {
    this();
    try (FileReader fileReader = new FileReader(Paths.get(configFolder, configFile).toFile())) {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
      documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
      documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES, false);
      documentBuilderFactory.setFeature(APACHE_FEATURES_LOAD_EXTERNAL_DTD, false);
      // Non-validating, with external lookups off, so the result depends only on the file's
      // contents.
      documentBuilderFactory.setValidating(false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.parse(new InputSource(fileReader));
      Element rootNode = document.getDocumentElement();
      String dataVersion = null;
      // Only a root attribute named version with non-blank text counts, and it is stripped. For
      // example, " 1 " matches "1". If the attribute is missing or holds another value, all lists
      // stay empty and nothing is logged.
      for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {
        Node node = rootNode.getAttributes().item(index);
        if (Objects.nonNull(node) && StringUtils.equals(node.getNodeName(), DATA_VERSION)
            && StringUtils.isNotBlank(node.getTextContent())) {
          dataVersion = StringUtils.stripToEmpty(node.getTextContent());
        }
      }
      if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {
        // getElementsByTagName collects user elements at any depth under the root, in document
        // order.
        NodeList nodeList = rootNode.getElementsByTagName(USER);
        for (int index = 0; index < nodeList.getLength(); index++) {
          Node userGroupNode = nodeList.item(index);
          // Empty user elements have nothing to read and are skipped.
          if (userGroupNode.getNodeType() == Node.ELEMENT_NODE && userGroupNode.hasChildNodes()) {
            UserData userData = new UserData();
            // The id defaults to 0 and changes only if an id child with digits only is found.
            userData.setId(Long.valueOf(0));
            NodeList userNodeList = userGroupNode.getChildNodes();
            for (int i = 0; i < userNodeList.getLength(); i++) {
              Node userChildNode = userNodeList.item(i);
              // This is the stripped text of the whole child subtree. Whitespace text nodes
              // between elements are named "#text" and reach default.
              String userNodeText = StringUtils.stripToEmpty(userChildNode.getTextContent());
              switch (userChildNode.getNodeName()) {
                case USER_ADMINISTRATOR:
                  // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                  // text, including "yes" or "1", sets false.
                  userData.setAdministrator(Boolean.parseBoolean(userNodeText));
                  break;
                case USER_APPLICATION_ID:
                  // isNumeric rejects signs and blanks, so "-4" or "" adds no link. A digit string
                  // too large for a long throws NumberFormatException, and the catch block then
                  // wipes every list.
                  if (StringUtils.isNumeric(userNodeText)) {
                    ApplicationData applicationData = new ApplicationData();
                    applicationData.setId(Math.abs(Long.parseLong(userNodeText)));
                    // The link holds the same userData object that is still being filled. Fields
                    // read later in this element, such as an id placed after application_id, are
                    // therefore visible through the link.
                    userApplicationDatas
                        .add(
                            new UserApplicationData(Long.valueOf(0), userData, applicationData));
                  }
                  break;
                case USER_APPLICATION_IDS:
                  // Accepts only digits, commas and spaces. For example, "7, 8 9" becomes "7,,8,9"
                  // after spaces turn into commas, and splitting yields links to applications 7, 8
                  // and 9. Any other character, such as "7;8", makes the whole element be ignored.
                  if (StringUtils.isNumericSpace(StringUtils.replace(userNodeText, SPLITTER_COMMAS, SPLITTER_SPACE))) {
                    Arrays
                        .asList(StringUtils
                            .split(StringUtils.replace(userNodeText, SPLITTER_SPACE, SPLITTER_COMMAS), SPLITTER_COMMAS))
                        .stream()
                        .filter(data -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ApplicationData applicationData = new ApplicationData();
                          applicationData.setId(Math.abs(Long.parseLong(StringUtils.strip(data))));
                          userApplicationDatas.add(
                              new UserApplicationData(Long.valueOf(0), userData,
                                  applicationData));
                        });
                  }
                  break;
                case USER_APPLICATION_NAME:
                  // Adds one link to an application identified only by its stripped name.
                  if (StringUtils.isNotBlank(userNodeText)) {
                    ApplicationData applicationData = new ApplicationData();
                    applicationData.setName(userNodeText);
                    userApplicationDatas
                        .add(
                            new UserApplicationData(Long.valueOf(0), userData, applicationData));
                  }
                  break;
                case USER_APPLICATION_NAMES:
                  if (StringUtils.isNotBlank(userNodeText)) {
                    // Splits on commas alone, so names may keep inner spaces. For example, "
                    // Office Suite ,Mail," yields "Office Suite" and "Mail".
                    Arrays.asList(StringUtils.split(userNodeText, SPLITTER_COMMAS)).stream()
                        .filter(data -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ApplicationData applicationData = new ApplicationData();
                          applicationData.setName(StringUtils.strip(data));
                          userApplicationDatas
                              .add(
                                  new UserApplicationData(Long.valueOf(0), userData,
                                      applicationData));
                        });
                  }
                  break;
                case USER_APPLICATIONS_GROUP_ID:
                  // Mirrors application_id, but the link goes to an applications group and lands
                  // in the group-link list.
                  if (StringUtils.isNumeric(userNodeText)) {
                    ApplicationsGroupData applicationsGroupData = new ApplicationsGroupData();
                    applicationsGroupData.setId(Math.abs(Long.parseLong(userNodeText)));
                    userApplicationsGroupDatas
                        .add(
                            new UserApplicationsGroupData(Long.valueOf(0), userData,
                                applicationsGroupData));
                  }
                  break;
                case USER_APPLICATIONS_GROUP_IDS:
                  // Uses the same comma-and-space parsing as application_ids. For example, "3,4"
                  // adds links to groups 3 and 4.
                  if (StringUtils.isNumericSpace(StringUtils.replace(userNodeText, SPLITTER_COMMAS, SPLITTER_SPACE))) {
                    Arrays
                        .asList(StringUtils
                            .split(StringUtils.replace(userNodeText, SPLITTER_SPACE, SPLITTER_COMMAS), SPLITTER_COMMAS))
                        .stream()
                        .filter(data -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ApplicationsGroupData applicationsGroupData = new ApplicationsGroupData();
                          applicationsGroupData.setId(Math.abs(Long.parseLong(StringUtils.strip(data))));
                          userApplicationsGroupDatas.add(
                              new UserApplicationsGroupData(Long.valueOf(0), userData,
                                  applicationsGroupData));
                        });
                  }
                  break;
                case USER_APPLICATIONS_GROUP_NAME:
                  // Adds one link to an applications group known only by its stripped name.
                  if (StringUtils.isNotBlank(userNodeText)) {
                    ApplicationsGroupData applicationsGroupData = new ApplicationsGroupData();
                    applicationsGroupData.setName(userNodeText);
                    userApplicationsGroupDatas
                        .add(
                            new UserApplicationsGroupData(Long.valueOf(0), userData,
                                applicationsGroupData));
                  }
                  break;
                case USER_APPLICATIONS_GROUP_NAMES:
                  // Splits on commas only and drops blank pieces, as application_names does.
                  if (StringUtils.isNotBlank(userNodeText)) {
                    Arrays.asList(StringUtils.split(userNodeText, SPLITTER_COMMAS)).stream()
                        .filter(data -> StringUtils.isNotEmpty(StringUtils.stripToEmpty(data)))
                        .forEach(data -> {
                          ApplicationsGroupData applicationsGroupData = new ApplicationsGroupData();
                          applicationsGroupData.setName(StringUtils.strip(data));
                          userApplicationsGroupDatas.add(
                              new UserApplicationsGroupData(Long.valueOf(0), userData,
                                  applicationsGroupData));
                        });
                  }
                  break;
                case USER_DOWNLOAD:
                  userData.setDownload(Boolean.parseBoolean(userNodeText));
                  break;
                case USER_ENABLED:
                  userData.setEnabled(Boolean.parseBoolean(userNodeText));
                  break;
                case USER_FULL_NAME:
                  // For full_name, username and other text fields, a repeated child overwrites the
                  // earlier value, whereas the link cases keep accumulating.
                  userData.setFullName(userNodeText);
                  break;
                case USER_FULL_SCREEN:
                  userData.setFullScreen(Boolean.parseBoolean(userNodeText));
                  break;
                case USER_ID:
                  if (StringUtils.isNumeric(userNodeText)) {
                    // Text that is not digits only keeps the default id of 0.
                    userData.setId(Math.abs(Long.parseLong(userNodeText)));
                  }
                  break;
                case USER_MAX_APPLICATIONS:
                  if (StringUtils.isNumeric(userNodeText)) {
                    // Integer.parseInt overflows for values above 2147483647. For example,
                    // "3000000000" passes isNumeric but throws NumberFormatException, and the
                    // catch block then clears all three lists.
                    userData.setMaxApplications(Math.abs(Integer.parseInt(userNodeText)));
                  }
                  break;
                case USERNAME:
                  userData.setUserName(userNodeText);
                  break;
                case USER_SCREENSHOT:
                  userData.setScreenshot(Boolean.parseBoolean(userNodeText));
                  break;
                case USER_UPLOAD:
                  userData.setUpload(Boolean.parseBoolean(userNodeText));
                  break;
                default:
                  break;
              }
            }
            // Only users with a non-blank username go into userDatas. Links created while reading
            // a user that is left out stay in the two link lists.
            if (StringUtils.isNotBlank(userData.getUserName())) {
              userDatas.add(userData);
            }
          }
        }
      }
    } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException exception) {
      // Clears all three lists so that a failure part way through exposes no half-loaded set, then
      // logs the message at info level without rethrowing.
      userDatas.clear();
      userApplicationDatas.clear();
      userApplicationsGroupDatas.clear();
      LOGGER.info(ERROR_CANNOT_LOAD, exception.getMessage());
    }
  }

  /**
   * Returns the internal list itself, not a copy, so changes made by a caller are shared.
   */
  public List<UserApplicationData> getUserApplicationDatas() {
    return userApplicationDatas;
  }

  public List<UserApplicationsGroupData> getUserApplicationsGroupDatas() {
    return userApplicationsGroupDatas;
  }

  /**
   * Holds only users that had a non-blank username, in document order. The list is the same
   * instance for every call.
   */
  public List<UserData> getUserDatas() {
    return userDatas;
  }
}
