package net.pelbetro.fti;

/**
 * A plain rectangle holder. Whether width and height hold spans or right and bottom edges is up
 * to the user; ScreenSizeSettings keeps edges in them.
 */
public class Rectangle {
	public int left;
	public int top;
	public int width;
	public int height;
}
