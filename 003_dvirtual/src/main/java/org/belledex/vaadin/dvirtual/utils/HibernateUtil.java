/*
 * Lazily builds and caches a Hibernate SessionFactory from a properties file in a given folder.
 * getSessionFactory reads the file, builds a service registry from its settings, registers the 13
 * annotated entity classes and builds the factory. The factory is reused until it is closed; the
 * next call after that builds a new one. A failed build leaves the cache null, so every later call
 * tries again and re-reads the file.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;

import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupServerData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.SessionFactoryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;

public class HibernateUtil implements Serializable {

	private static final long serialVersionUID = 6448848617637360336L;
	
	private static final Logger LOGGER = LoggerUtil.getLogger();
	
	private static final String ERROR_CANNOT_LOAD = "Cannot load database configuration, cause: {}";
	private static final String ERROR_CANNOT_START = "Cannot start database service, cause: {}";
	
	private String configFile = null;
	private String configFolder = null;
	
	private SessionFactory sessionFactory = null;

	public HibernateUtil(final String configFolder, final String configFile) {
		this.configFolder = configFolder;
		this.configFile = configFile;
	}

	/**
	 * A missing or unreadable file is only logged and yields empty Properties. The registry is
	 * then built without any of the file's settings.
	 */
	private Properties getProperties() {
		Properties properties = new Properties();
		// Paths.get joins the folder and the file name, so both must be non-null. A
		// NullPointerException here is not caught.
		try (FileReader fileReader = new FileReader(Paths.get(configFolder, configFile).toFile())) {
			properties.load(fileReader);
		} catch (IOException exception) {
			LOGGER.error(ERROR_CANNOT_LOAD, exception.getMessage());
		}
		return properties;
	}

	private static ServiceRegistry configureServiceRegistry(Properties properties) {
		StandardServiceRegistryBuilder standardServiceRegistryBuilder = new StandardServiceRegistryBuilder();
		standardServiceRegistryBuilder.applySettings(properties);
		return standardServiceRegistryBuilder.build();
	}

	/**
	 * Only a ServiceException is caught and turned into null. Other failures propagate to the
	 * caller of the public getSessionFactory.
	 */
	private static SessionFactory getSessionFactory(ServiceRegistry serviceRegistry) {
		try {
			// An entity must be listed here to be mapped. A class left out is unknown to sessions
			// from this factory.
			MetadataSources metadataSources = new MetadataSources(serviceRegistry);
			metadataSources.addAnnotatedClass(ApplicationData.class);
			metadataSources.addAnnotatedClass(ApplicationServersGroupData.class);
			metadataSources.addAnnotatedClass(ApplicationsGroupApplicationData.class);
			metadataSources.addAnnotatedClass(ApplicationsGroupData.class);
			metadataSources.addAnnotatedClass(IconData.class);
			metadataSources.addAnnotatedClass(ServerData.class);
			metadataSources.addAnnotatedClass(ServersGroupData.class);
			metadataSources.addAnnotatedClass(ServersGroupServerData.class);
			metadataSources.addAnnotatedClass(UserApplicationData.class);
			metadataSources.addAnnotatedClass(UserApplicationsGroupData.class);
			metadataSources.addAnnotatedClass(UserData.class);
			metadataSources.addAnnotatedClass(UserSessionApplicationData.class);
			metadataSources.addAnnotatedClass(UserSessionData.class);
			MetadataBuilder metadataBuilder = metadataSources.getMetadataBuilder();
			Metadata metadata = metadataBuilder.build();
			SessionFactoryBuilder sessionFactoryBuilder = metadata.getSessionFactoryBuilder();
			return sessionFactoryBuilder.build();
		} catch (ServiceException exception) {
			LOGGER.error(ERROR_CANNOT_START, exception.getMessage());
			return null;
		}
	}
	
	/**
	 * Rebuilds when nothing is cached or the cached factory was closed. The registry is destroyed
	 * only when the build returned null, because a built factory goes on using it.
	 */
	public SessionFactory getSessionFactory() {
		if (Objects.isNull(sessionFactory) || sessionFactory.isClosed()) {
			Properties properties = getProperties();
			ServiceRegistry serviceRegistry = configureServiceRegistry(properties);
			sessionFactory = getSessionFactory(serviceRegistry);
			if (Objects.isNull(sessionFactory)) {
				StandardServiceRegistryBuilder.destroy(serviceRegistry);
			}
		}
		return sessionFactory;
	}
	
	/**
	 * This is not a cheap flag read. The first call, or any call after a failure or a close,
	 * triggers a full build.
	 */
	public boolean isInitialized() {
		return Objects.nonNull(getSessionFactory());
	}

}
