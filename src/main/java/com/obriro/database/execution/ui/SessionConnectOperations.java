/*
 * Operations for acquiring, releasing and checking a session connection.
 */
package com.obriro.database.execution.ui;

public interface SessionConnectOperations {

	void acquireConnection();
	
	void releaseConnection();

	boolean isConnected();
	
	boolean canConnect();
}
