/*
 * A single callback whose implementations may throw any exception back to the caller.
 */
package com.zenvotec.transport;

/** Receives the answer of a CoomunicationTask with the case it was started with. */
public interface ResponseListner {
	void onTaskComplete(String response, int ncase) throws Exception;
}
