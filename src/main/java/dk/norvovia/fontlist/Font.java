/*
 * Holds a font's display name, asset path and list position, fixed at construction. It is
 * Serializable, so ObjectSerializer can store it as a preference string and read it back.
 */
package dk.norvovia.fontlist;

import java.io.Serializable;

/**
 * A font under the assets folder: its name, its asset path (such as "fonts/Tiresias.ttf") and its
 * position in the font listing.
 */
public class Font implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String path;
    private int id;

    public Font(String name, String path, int id) {
        this.name = name;
        this.path = path;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }
}
