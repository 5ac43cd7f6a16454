package eldefen.electronicmusic.populardjs.model;

// A video of a category as the backend serves it (GET /categories/{id}).
public class Video {
    public String _id;
    public String title;
    public String url;
    public String thumbnail;
    /**
     * Start-up orders stored and trending videos by this, most viewed first.
     */
    public int numViews;
    public int numLikes;
    public int numShares;
}
