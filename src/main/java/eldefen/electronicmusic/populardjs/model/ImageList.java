package eldefen.electronicmusic.populardjs.model;

import java.util.ArrayList;

// The "photoset" of the image list.
public class ImageList {
    /**
     * Served order is kept: start-up stores images in this order.
     */
    public ArrayList<Image> photo;
}
