/*
 * Serializable holder for a request type plus start and end indexes.
 */
package com.rallerel.mglive.data.template;

import java.io.Serializable;

public class RequestData implements Serializable {
	public String type;
	public int startIndex;
	public int endIndex;
}
