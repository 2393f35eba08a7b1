/*
 * Loads a list of server entries from an XML file at configFolder/configFile into ServerData
 * objects. After the same version check as the other loaders, each server element anywhere under
 * the root becomes one ServerData, filled from its direct child elements by name. Entries with a
 * non-blank address and name are kept in document order. A read or parse failure is logged at info
 * level and leaves the list empty, because the private constructor creates the list before the
 * file is opened. getServerDatas hands out that list.
 */
package org.belledex.vaadin.dvirtual.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerConfig implements Serializable {

	private static final long serialVersionUID = 5455925136042508191L;

	private static final Logger LOGGER = LoggerUtil.getLogger();

	private static final String DATA_VERSION = "version";
	private static final String DATA_VERSION_1 = "1";
	private static final String ERROR_CANNOT_LOAD = "Cannot load server configuration, cause: {}";
	private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
	private static final String SERVER = "server";
	private static final String SERVER_ADDRESS = "address";
	private static final String SERVER_ENABLED = "enabled";
	private static final String SERVER_ID = "id";
	private static final String SERVER_MAX_USERS = "max_users";
	private static final String SERVER_NAME = "name";
	private static final String SERVER_NOTE = "note";
	private static final String SERVER_SSH_PORT = "ssh_port";
	private static final String SERVER_XPRA_MAX_PORT = "xpra_max_port";
	private static final String SERVER_XPRA_MIN_PORT = "xpra_min_port";

	/**
	 * Transient, so the list is not written when the object is serialized.
	 */
	private transient List<ServerData> serverDatas = null;

	/**
	 * Creates the empty list that the public constructor fills; chaining to it keeps the list
	 * non-null even when loading fails.
	 */
	private ServerConfig() {

		super();

		this.serverDatas = new ArrayList<>();
	}

	public ServerConfig(final String configFolder, final String configFile) {

		this();

		final Path serverPath = Paths.get(configFolder, configFile);

		try (final FileReader fileReader = new FileReader(serverPath.toFile())) {

			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();

			/*
			 * SECURITY
			 * 
			 * Disable external entities!
			 */

			documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
			documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES, false);

			documentBuilderFactory.setValidating(false);

			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			final Document document = documentBuilder.parse(new InputSource(fileReader));

			final Element rootNode = document.getDocumentElement();

			// DATA VERSION

			String dataVersion = null;

			for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {

				final Node node = rootNode.getAttributes().item(index);

				if (Objects.nonNull(node) && StringUtils.equals(node.getNodeName(), DATA_VERSION)
						&& StringUtils.isNotBlank(node.getTextContent())) {

					dataVersion = StringUtils.stripToEmpty(node.getTextContent());
				}
			}

			if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {

				// Matches server elements at any depth, in document order, and each match produces
				// at most one entry.
				final NodeList nodeList = rootNode.getElementsByTagName(SERVER);

				for (int index = 0; index < nodeList.getLength(); index++) {

					final Node serverNode = nodeList.item(index);

					// An empty element such as <server/> is skipped; getElementsByTagName returns
					// only elements, so the type check passes for every match.
					if (serverNode.getNodeType() == Node.ELEMENT_NODE && serverNode.hasChildNodes()) {

						final ServerData serverData = new ServerData();

						// The id stays 0 when the id child is missing or not numeric.
						serverData.setId(0L);

						final NodeList serverChildNodeList = serverNode.getChildNodes();

						// Only direct children are read; whitespace text nodes between them are
						// named #text, match no case and are ignored. A repeated child tag
						// overwrites the earlier value.
						for (int i = 0; i < serverChildNodeList.getLength(); i++) {

							final Node serverChildNode = serverChildNodeList.item(i);

							// Text is stripped before use, so " 22 " is read as 22 and a
							// whitespace-only child gives an empty string.
							final String serverNodeText = StringUtils.stripToEmpty(serverChildNode.getTextContent());

							switch (serverChildNode.getNodeName()) {

							case SERVER_ADDRESS:

								serverData.setAddress(serverNodeText);
								break;

							case SERVER_ENABLED:

								// parseBoolean gives true only for true ignoring case; any other
								// text, or an empty element, sets false.
								serverData.setEnabled(Boolean.parseBoolean(serverNodeText));
								break;

							case SERVER_ID:

								// StringUtils.isNumeric accepts digits only, so a sign or empty
								// text fails and the setter is not called. For example, 8080 is
								// stored, while -80 and an empty element are skipped.
								if (StringUtils.isNumeric(serverNodeText)) {

									serverData.setId(Math.abs(Long.parseLong(serverNodeText)));
								}
								break;

							case SERVER_MAX_USERS:

								if (StringUtils.isNumeric(serverNodeText)) {

									serverData.setMaxUsers(Math.abs(Integer.parseInt(serverNodeText)));
								}
								break;

							case SERVER_NAME:

								serverData.setName(serverNodeText);
								break;

							case SERVER_NOTE:

								serverData.setNote(serverNodeText);
								break;

							case SERVER_SSH_PORT:

								if (StringUtils.isNumeric(serverNodeText)) {

									serverData.setSshPort(Math.abs(Integer.parseInt(serverNodeText)));
								}
								break;

							case SERVER_XPRA_MAX_PORT:

								if (StringUtils.isNumeric(serverNodeText)) {

									serverData.setXpraMaxPort(Math.abs(Integer.parseInt(serverNodeText)));
								}

								break;

							case SERVER_XPRA_MIN_PORT:

								if (StringUtils.isNumeric(serverNodeText)) {

									serverData.setXpraMinPort(Math.abs(Integer.parseInt(serverNodeText)));
								}
								break;
							}
						}

						// Entries without a non-blank address or name are dropped; since the text
						// was stripped, whitespace-only counts as blank.
						if (StringUtils.isNotBlank(serverData.getAddress()) && StringUtils.isNotBlank(serverData.getName())) {

							this.serverDatas.add(serverData);
						}
					}
				}
			}

		} catch (IOException | SAXException | ParserConfigurationException exception) {

			// Logged at info level; parsing fails before any entry is added, so the list stays
			// empty.
			LOGGER.info(ERROR_CANNOT_LOAD, exception.getMessage());
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller are seen through this object.
	 */
	public List<ServerData> getServerDatas() {

		return this.serverDatas;
	}
}
