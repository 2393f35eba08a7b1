/*
 * Declares the server calls the client makes for init progress, joined-table changes and table
 * moves.
 */
package org.belledex.vaadin.dquery.client.rpc;

import com.vaadin.shared.communication.ServerRpc;

public interface QueryServerRpc extends ServerRpc {
	public void initProgress(Integer initProgress);
	
	public void changeJoinedTables(String joinedTablesId, Integer joinedFieldsIndex);
	
	public void tableMoved(String movedTableId, Integer left, Integer top);
	
}
