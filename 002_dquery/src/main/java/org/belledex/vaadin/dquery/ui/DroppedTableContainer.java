package org.belledex.vaadin.dquery.ui;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Panel;

import java.text.MessageFormat;

import org.belledex.vaadin.dquery.base.ui.DroppedTable;

/**
 * The canvas: a drop target over a panel with an absolute layout that holds the dropped tables at their positions.
 */
public class DroppedTableContainer extends DragAndDropWrapper {

	private static final long serialVersionUID = -5209786542281380474L;

	private static final String TABLE_POSITION = "left: {0}px; top: {1}px;";

	private final AbsoluteLayout container;

	public DroppedTableContainer() {
		this(new AbsoluteLayout());
	}

	private DroppedTableContainer(AbsoluteLayout container) {
		super(new Panel(container));
		this.container = container;
		container.setSizeFull();
		getCompositionRoot().setHeight(360f, Unit.PIXELS);
		setWidth(100f, Unit.PERCENTAGE);
	}

	public AbsoluteLayout getContainer() {
		return container;
	}

	/**
	 * Places the table at its position ({@link DroppedTable#setTablePosition}), or moves it there when it is on
	 * the canvas already.
	 */
	public void addTable(DroppedTable droppedTable) {
		String position = MessageFormat.format(TABLE_POSITION, String.valueOf(droppedTable.getLeft()),
				String.valueOf(droppedTable.getTop()));
		if (container == droppedTable.getParent()) {
			container.getPosition(droppedTable).setCSSString(position);
		} else {
			container.addComponent(droppedTable, position);
		}
	}
}
