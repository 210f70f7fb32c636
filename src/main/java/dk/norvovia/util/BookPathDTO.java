/*
 * Holds a book's id, file path, title, author and image bytes in public fields; the constructor
 * without an id sets it to -1.
 */
package dk.norvovia.util;

public class BookPathDTO {
    public int id;
    public String path;
    public String author;
    public String title;
    public byte[] image;

    public BookPathDTO(int id, String path, String title, String author, byte[] image) {
        this.id = id;
        this.path = path;
        this.author = author;
        this.title = title;
        this.image = image;
    }

    public BookPathDTO(String path, String title, String author, byte[] image) {
        id = -1;
        this.path = path;
        this.author = author;
        this.title = title;
        this.image = image;
    }

}
