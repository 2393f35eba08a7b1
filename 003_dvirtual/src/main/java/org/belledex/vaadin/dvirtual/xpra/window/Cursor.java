/*
 * Holds a cursor's x/y position, its image string and the name of that image's encoding as a
 * serializable value; the private fields are set only by the constructor, and the getters just
 * read them back.
 */
package org.belledex.vaadin.dvirtual.xpra.window;

import java.io.Serializable;

public class Cursor implements Serializable
{
    /**
     * Fixing this ID keeps serialized cursors readable after the class changes, rather than
     * letting Java derive an ID from the class structure.
     */
    private static final long serialVersionUID = 5582628338223276729L;

    private int x = 0;
    private int y = 0;
    private String image = null;
    private String pictureEncodingType = null;

    public Cursor(int x, int y, String image, String pictureEncodingType) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.pictureEncodingType = pictureEncodingType;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return y;
    }

    public String getImage() {
        return image;
    }

    public String getPictureEncodingType() {
        return pictureEncodingType;
    }
}
