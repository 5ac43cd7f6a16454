package eldefen.electronicmusic.populardjs.model;

// A picture of the image list: its title, the picture and the address of its info.
public class Image {
    /**
     * The viewer shows title; tests match SessionData.currentImage.title against it.
     */
    public String title;
    public String image;
    public String imageUrl;
}
