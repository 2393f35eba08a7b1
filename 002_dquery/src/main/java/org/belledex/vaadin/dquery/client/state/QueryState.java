/*
 * Shared state for the dQuery layout. It extends the vertical layout state with an init progress
 * value, a list of invisible header row numbers and a list of joined table strings.
 */
package org.belledex.vaadin.dquery.client.state;

import com.vaadin.shared.ui.orderedlayout.VerticalLayoutState;

import java.util.List;

public class QueryState extends VerticalLayoutState {

	private static final long serialVersionUID = 6542530547468212312L;

	/**
	 * Stays -1 until a progress value is set. Both lists start as null rather than empty, so
	 * readers must check for null.
	 */
	private int initProgress = -1;
	private List<Integer> invisibleHeaderRows = null;
	private List<String> joinedTables = null;

	public QueryState() {
		super();
	}

	public int getInitProgress() {
		return initProgress;
	}

	public void setInitProgress(int initProgress) {
		this.initProgress = initProgress;
	}

	public List<Integer> getInvisibleHeaderRows() {
		return invisibleHeaderRows;
	}

	public void setInvisibleHeaderRows(List<Integer> invisibleHeaderRows) {
		this.invisibleHeaderRows = invisibleHeaderRows;
	}

	public List<String> getJoinedTables() {
		return joinedTables;
	}

	public void setJoinedTables(List<String> joinedTables) {
		this.joinedTables = joinedTables;
	}

}
