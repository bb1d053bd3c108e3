package net.pelbetro.fti;

/**
 * A plain rectangle holder: the left, top, right and bottom edges.
 */
public class Rectangle {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
