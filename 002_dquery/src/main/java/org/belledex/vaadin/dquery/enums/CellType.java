/*
 * Kinds of cell: check and combo boxes, headers, labels, text fields.
 */
package org.belledex.vaadin.dquery.enums;

public enum CellType {
	CHECK_BOX,
	COMBO_BOX,
	COMBO_BOX_PARAMETER,
	HEADER,
	LABEL,
	LABEL_RIGHT_ALIGNED,
	LABEL_WITH_BUTTONS,
	TEXT_FIELD;
}
