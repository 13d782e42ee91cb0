/*
 * Holds one picture as the single text field big, the element of DynamicData's images list.
 */
package com.rallerel.mglive.data.discovery;

import java.io.Serializable;

/**
 * One picture of a post.
 */
public class DynamicImag implements Serializable {

	private String big;

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}
}
