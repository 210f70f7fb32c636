/*
 * A serializable value that holds a bookmark's title, text, chapter, percent, index and maxCol,
 * read and written through getters and setters. The four-argument constructor sets title, text,
 * chapter and percent, while index and maxCol stay 0 until they are set.
 */
package dk.norvovia.util;

import java.io.Serializable;

public class Bookmark implements Serializable {

    /**
     * A fixed id lets stored bookmarks be read after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String bookmarkText;
    private int chapter;
    private float index;
    private float maxCol;
    private float percent;

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public Bookmark() {}

    public Bookmark(String t, String bt, int ch, float p) {
        this.title = t;
        this.bookmarkText = bt;
        this.chapter = ch;
        this.percent = p;
    }

    public float getIndex() {
        return index;
    }

    public void setIndex(float index) {
        this.index = index;
    }

    public float getMaxCol() {
        return maxCol;
    }

    public void setMaxCol(float maxCol) {
        this.maxCol = maxCol;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float p) {
        this.percent = p;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookmarkText() {
        return bookmarkText;
    }

    public void setBookmarkText(String bookmarkText) {
        this.bookmarkText = bookmarkText;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }
}
