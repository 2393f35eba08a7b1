/*
 * Reads a username and password from an XML file at configFolder/configFile, using the same
 * parsing without external entities and the same version check as the main configuration loader.
 * Only a root version attribute of 1 lets the two values be read, each from the first password or
 * username element anywhere under the root. Values are stripped to null, so missing and blank
 * elements both leave null, and isInitialized is true only when both values are non-blank. A read
 * or parse failure calls reset and is not logged.
 */
package org.belledex.vaadin.dvirtual.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DVirtualSetupConfig implements Serializable {

	private static final long serialVersionUID = 8083994766554353176L;

	private static final int FIRST_ELEMENT = 0;
	private static final int NO_ELEMENTS = 0;
	/**
	 * Tag names of the two credential elements, searched at any depth under the root.
	 */
	private static final String PAZZWORD = "password";
	private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
	private static final String UZERNAME = "username";
	private static final String DATA_VERSION = "version";
	private static final String DATA_VERSION_1 = "1";

	private String password = null;
	private String username = null;

	public DVirtualSetupConfig(final String configFolder, final String configFile) {

		super();

		final Path setuppPath = Paths.get(configFolder, configFile);

		try (final FileReader fileReader = new FileReader(setuppPath.toFile())) {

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

			final Document doc = documentBuilder.parse(new InputSource(fileReader));

			final Element rootNode = doc.getDocumentElement();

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

				if (rootNode.getElementsByTagName(PAZZWORD).getLength() != NO_ELEMENTS) {

					// stripToNull makes an empty or whitespace-only element store null, while " x
					// " stores x.
					setPassword(StringUtils.stripToNull(rootNode.getElementsByTagName(PAZZWORD).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(UZERNAME).getLength() != NO_ELEMENTS) {

					setUsername(StringUtils.stripToNull(rootNode.getElementsByTagName(UZERNAME).item(FIRST_ELEMENT).getTextContent()));
				}
			}

		} catch (IOException | SAXException | ParserConfigurationException exception) {

			// Clears both values, so a failed load always reads as uninitialized.
			reset();
		}
	}

	/**
	 * Checks the fields directly; a value set to an empty string through a setter also counts as
	 * missing.
	 */
	public boolean isInitialized() {

		return StringUtils.isNotBlank(password) && StringUtils.isNotBlank(username);
	}

	/**
	 * Sets both values to null; after this, isInitialized returns false until both setters receive
	 * non-blank text.
	 */
	public void reset() {

		setPassword(null);
		setUsername(null);
	}

	public String getPassword() {

		return this.password;
	}

	public void setPassword(final String password) {

		this.password = password;
	}

	public String getUsername() {

		return this.username;
	}

	public void setUsername(final String username) {

		this.username = username;
	}

}
