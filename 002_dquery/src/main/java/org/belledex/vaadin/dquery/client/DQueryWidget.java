package org.belledex.vaadin.dquery.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Event.NativePreviewHandler;
import com.google.gwt.user.client.ui.ListBox;
import com.vaadin.client.ui.VOverlay;
import com.vaadin.client.ui.VVerticalLayout;

import java.util.ArrayList;
import java.util.List;

import org.belledex.vaadin.dquery.client.events.QueryEvents;
import org.belledex.vaadin.dquery.enums.TablesJoin;

/**
 * The designer's layout in the browser. A dropped table (a panel styled "table-drop") is moved by its caption;
 * the joins (fromAlias.toAlias.fromFields.toFields.TYPE, fields separated by commas) are drawn as lines between
 * the joined columns, and a click on a line's type offers the other types. Moves, join changes and the end of
 * its initialisation go out as {@link QueryEvents}.
 */
public class DQueryWidget extends VVerticalLayout implements HasValueChangeHandlers<Object[]> {

	private static final String TABLE = "table-drop";

	private List<String> joinedTables = new ArrayList<String>();
	private Element lines = null;
	private Element moved = null;
	private String movedTableId = null;
	private int startX;
	private int startY;
	private int startLeft;
	private int startTop;
	private HandlerRegistration moving = null;

	public DQueryWidget() {
		super();
		addDomHandler(new MouseDownHandler() {

			@Override
			public void onMouseDown(MouseDownEvent event) {
				startMove(event.getNativeEvent());
			}
		}, MouseDownEvent.getType());
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Object[]> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		QueryEvents.fireInitProgress(this, 100);
	}

	public void setJoinedTables(List<String> joinedTables) {
		this.joinedTables = null == joinedTables ? new ArrayList<String>() : joinedTables;
		drawJoins();
	}

	/**
	 * A press on a table's caption, not on its buttons, starts moving the table.
	 */
	private void startMove(NativeEvent event) {
		boolean caption = false;
		for (Element element = Element.as(event.getEventTarget()); null != element
				&& element != getElement(); element = element.getParentElement()) {
			if (element.hasClassName("v-button")) {
				return;
			}
			caption |= element.hasClassName("v-panel-caption");
			if (caption && element.hasClassName(TABLE)) {
				moved = element.getParentElement();
				movedTableId = alias(element);
				startX = event.getClientX();
				startY = event.getClientY();
				startLeft = moved.getOffsetLeft();
				startTop = moved.getOffsetTop();
				event.preventDefault();
				moving = Event.addNativePreviewHandler(new NativePreviewHandler() {

					@Override
					public void onPreviewNativeEvent(NativePreviewEvent preview) {
						move(preview);
					}
				});
				return;
			}
		}
	}

	private void move(NativePreviewEvent preview) {
		NativeEvent event = preview.getNativeEvent();
		int left = Math.max(0, startLeft + event.getClientX() - startX);
		int top = Math.max(0, startTop + event.getClientY() - startY);
		if (Event.ONMOUSEMOVE == preview.getTypeInt()) {
			moved.getStyle().setLeft(left, Unit.PX);
			moved.getStyle().setTop(top, Unit.PX);
			preview.cancel();
			drawJoins();
		} else if (Event.ONMOUSEUP == preview.getTypeInt()) {
			moving.removeHandler();
			if (left != startLeft || top != startTop) {
				QueryEvents.fireTableMoved(this, movedTableId, left, top);
			}
		}
	}

	/**
	 * Draws every join whose tables and columns are on the canvas.
	 */
	public void drawJoins() {
		if (null != lines) {
			lines.removeFromParent();
			lines = null;
		}
		for (String join : joinedTables) {
			String[] joined = join.split("\\.");
			Element from = table(joined[0]);
			Element to = table(joined[1]);
			if (null != from && null != to) {
				Element canvas = from.getParentElement().getParentElement();
				if (null == lines) {
					lines = svg(canvas);
				}
				String[] fromFields = joined[2].split(",");
				String[] toFields = joined[3].split(",");
				for (int index = 0; index < Math.min(fromFields.length, toFields.length); index++) {
					drawJoin(canvas, from, row(from, fromFields[index]), to, row(to, toFields[index]),
							joined[0] + "." + joined[1], joined[4]);
				}
			}
		}
	}

	/**
	 * A line from the side of one table to the facing side of the other, at the height of the joined columns.
	 */
	private void drawJoin(Element canvas, Element from, Element fromRow, Element to, Element toRow,
			String joinedTablesId, String join) {
		if (null != fromRow && null != toRow) {
			int fromLeft = from.getAbsoluteLeft() - canvas.getAbsoluteLeft();
			int toLeft = to.getAbsoluteLeft() - canvas.getAbsoluteLeft();
			boolean rightwards = 2 * fromLeft + from.getOffsetWidth() < 2 * toLeft + to.getOffsetWidth();
			line(lines, rightwards ? fromLeft + from.getOffsetWidth() : fromLeft, middle(canvas, fromRow),
					rightwards ? toLeft : toLeft + to.getOffsetWidth(), middle(canvas, toRow), joinedTablesId, join);
		}
	}

	private static int middle(Element canvas, Element row) {
		return row.getAbsoluteTop() - canvas.getAbsoluteTop() + row.getOffsetHeight() / 2;
	}

	private Element table(String alias) {
		NodeList<Element> tables = find(getElement(), "." + TABLE);
		for (int index = 0; index < tables.getLength(); index++) {
			if (alias.equals(alias(tables.getItem(index)))) {
				return tables.getItem(index);
			}
		}
		return null;
	}

	private static String alias(Element table) {
		return find(table, ".table-drop-label").getItem(0).getInnerText();
	}

	private static Element row(Element table, String column) {
		NodeList<Element> rows = find(table, "tr");
		for (int index = 0; index < rows.getLength(); index++) {
			if (column.equals(rows.getItem(index).getInnerText().trim())) {
				return rows.getItem(index);
			}
		}
		return null;
	}

	/**
	 * Offers the join types at the clicked type of a join; choosing one tells the server.
	 */
	private void showJoins(int left, int top, final String joinedTablesId, String join) {
		final VOverlay menu = new VOverlay(true);
		final ListBox joins = new ListBox();
		for (TablesJoin tablesJoin : TablesJoin.values()) {
			joins.addItem(tablesJoin.toString(), String.valueOf(tablesJoin.getValue()));
		}
		joins.setVisibleItemCount(TablesJoin.values().length);
		joins.setSelectedIndex(TablesJoin.valueOf(join).ordinal());
		joins.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				menu.hide();
				QueryEvents.fireChangeJoinedTables(DQueryWidget.this, joinedTablesId,
						Integer.valueOf(joins.getSelectedValue()));
			}
		});
		menu.setOwner(this);
		menu.setWidget(joins);
		menu.setPopupPosition(left, top);
		menu.show();
	}

	private static native NodeList<Element> find(Element parent, String selector) /*-{
		return parent.querySelectorAll(selector);
	}-*/;

	private static native Element svg(Element canvas) /*-{
		var svg = $doc.createElementNS('http://www.w3.org/2000/svg', 'svg');
		svg.setAttribute('class', 'joins');
		svg.setAttribute('style', 'position: absolute; left: 0; top: 0; width: 100%; height: 100%; z-index: 1; '
				+ 'pointer-events: none');
		canvas.appendChild(svg);
		return svg;
	}-*/;

	private native void line(Element svg, int x1, int y1, int x2, int y2, String joinedTablesId, String join) /*-{
		var widget = this;
		var line = $doc.createElementNS('http://www.w3.org/2000/svg', 'line');
		var text = $doc.createElementNS('http://www.w3.org/2000/svg', 'text');
		line.setAttribute('x1', x1);
		line.setAttribute('y1', y1);
		line.setAttribute('x2', x2);
		line.setAttribute('y2', y2);
		line.setAttribute('style', 'stroke: #197de1; stroke-width: 2');
		text.setAttribute('x', (x1 + x2) / 2);
		text.setAttribute('y', (y1 + y2) / 2 - 4);
		text.setAttribute('text-anchor', 'middle');
		text.setAttribute('style', 'fill: #197de1; font-size: 12px; font-weight: bold; cursor: pointer; '
				+ 'pointer-events: all');
		text.textContent = join;
		text.addEventListener('mousedown', $entry(function(event) {
			event.stopPropagation();
			widget.@org.belledex.vaadin.dquery.client.DQueryWidget::showJoins(IILjava/lang/String;Ljava/lang/String;)(
					event.pageX, event.pageY, joinedTablesId, join);
		}));
		svg.appendChild(line);
		svg.appendChild(text);
	}-*/;
}
