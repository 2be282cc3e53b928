/*
 * Read-only holder of one feedback entry: an int photo value plus an author and a text, set once
 * and exposed through getters.
 */
package mobi.oblevex.app.beans;

public class IgFeedback {

    private int photo;
    /**
     * The "" defaults are always overwritten by the constructor, so a null argument stays null.
     */
    private String author = "";
    private String text = "";

    public IgFeedback(int photo, String author, String text) {
        this.photo = photo;
        this.author = author;
        this.text = text;
    }

    public int getPhoto() {
        return photo;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }
}
