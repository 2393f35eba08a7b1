/*
 * Typed attribute handles for the applications group id and application id of
 * ApplicationsGroupApplicationData, for criteria queries.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;

public abstract class ApplicationsGroupApplicationData_ {
	public static volatile SingularAttribute<ApplicationsGroupApplicationData, Long> applicationsGroupId;
	public static volatile SingularAttribute<ApplicationsGroupApplicationData, Long> applicationId;
}
