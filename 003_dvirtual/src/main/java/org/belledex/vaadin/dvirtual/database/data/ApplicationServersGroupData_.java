/*
 * Typed attribute handles for the application id and servers group id of
 * ApplicationServersGroupData, for criteria queries.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;

public abstract class ApplicationServersGroupData_ {
	public static volatile SingularAttribute<ApplicationServersGroupData, Long> applicationId;
	public static volatile SingularAttribute<ApplicationServersGroupData, Long> serversGroupId;
}
