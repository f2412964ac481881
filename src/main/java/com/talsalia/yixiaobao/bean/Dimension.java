/*
 * Mutable width and height pair held as two public ints.
 */
package com.talsalia.yixiaobao.bean;

public class Dimension {
	public int mWidth;
	public int mHeight;
}
