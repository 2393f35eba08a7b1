/*
 * Static metamodel for ApplicationsGroupData. Scalar columns appear as singular attributes and the
 * member applications as a list attribute, so criteria queries can name them with compile-time
 * types. The provider assigns these fields when it initializes, and they are null before then.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ApplicationsGroupData.class)
public abstract class ApplicationsGroupData_ {
	public static volatile SingularAttribute<ApplicationsGroupData, Long> id;
	public static volatile SingularAttribute<ApplicationsGroupData, String> name;
	public static volatile SingularAttribute<ApplicationsGroupData, String> note;
	public static volatile SingularAttribute<ApplicationsGroupData, Boolean> sameInstance;
	public static volatile SingularAttribute<ApplicationsGroupData, Boolean> enabled;
	public static volatile ListAttribute<ApplicationsGroupData, ApplicationData> applicationDatas;
}
