/*
 * Read-only review with a star rating, author and text; the constructor overwrites the
 * empty-string defaults, so null arguments stay null.
 */
package mobi.oblevex.app.beans;

public class Review {

    private float stars;
    private String author = "";
    private String text = "";

    public Review(float stars, String author, String text) {
        this.stars = stars;
        this.author = author;
        this.text = text;
    }

    public float getStars() {
        return stars;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }
}
