/*
 * Connects the browser widget to the server component. In one direction, the widget's value-change
 * events are decoded into calls on the server RPC. In the other, each state change passes the join
 * list to the widget, and after each layout the widget redraws its join lines.
 */
package org.belledex.vaadin.dquery.client;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.PostLayoutListener;
import com.vaadin.client.ui.orderedlayout.VerticalLayoutConnector;
import com.vaadin.shared.ui.Connect;

import org.belledex.vaadin.dquery.DQuery;
import org.belledex.vaadin.dquery.client.events.QueryEvents;
import org.belledex.vaadin.dquery.client.rpc.QueryServerRpc;
import org.belledex.vaadin.dquery.client.state.QueryState;

/**
 * The client side of {@link DQuery}: hands the widget's {@link QueryEvents} on to {@link QueryServerRpc} and
 * the joins of {@link QueryState} to the widget, which draws them after each layout.
 */
@Connect(DQuery.class)
public class DQueryConnector extends VerticalLayoutConnector implements PostLayoutListener {

	@Override
	public void init() {
		super.init();
		// The RPC proxy is obtained once and reused by the handler for every event.
		final QueryServerRpc rpc = getRpcProxy(QueryServerRpc.class);
		getWidget().addValueChangeHandler(new ValueChangeHandler<Object[]>() {

			@Override
			public void onValueChange(ValueChangeEvent<Object[]> event) {
				Object[] value = event.getValue();
				// Element 0 is the event code and the remaining elements are its arguments, cast
				// to the types each code expects. Unknown codes are ignored.
				switch ((Integer) value[0]) {
				case QueryEvents.INIT_PROGRESS:
					rpc.initProgress((Integer) value[1]);
					break;
				case QueryEvents.CHANGE_JOINED_TABLES:
					rpc.changeJoinedTables((String) value[1], (Integer) value[2]);
					break;
				case QueryEvents.TABLE_MOVED:
					rpc.tableMoved((String) value[1], (Integer) value[2], (Integer) value[3]);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public DQueryWidget getWidget() {
		return (DQueryWidget) super.getWidget();
	}

	@Override
	public QueryState getState() {
		return (QueryState) super.getState();
	}

	@Override
	public void onStateChanged(StateChangeEvent stateChangeEvent) {
		super.onStateChanged(stateChangeEvent);
		// The widget receives the join list again on every state change, whichever property
		// changed, and redraws the joins.
		getWidget().setJoinedTables(getState().getJoinedTables());
	}

	@Override
	public void postLayout() {
		// Tables may have moved or resized during layout, so the lines are recomputed from the
		// current positions.
		getWidget().drawJoins();
	}
}
