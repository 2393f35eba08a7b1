/*
 * Static metamodel for IconData, where the image bytes are typed as a byte array attribute next to
 * the id and name handles.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(IconData.class)
public abstract class IconData_ {
	public static volatile SingularAttribute<IconData, Long> id;
	public static volatile SingularAttribute<IconData, String> name;
	public static volatile SingularAttribute<IconData, byte[]> icon;
}
