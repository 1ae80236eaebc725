/*
 * Holds one circular's fields, filled through setters and read by CircularsAdapter, which chooses
 * the display from type: "1" shows a thumbnail and opens the gallery, "2" opens fileUrl.
 */
package app.circulars;

public class CircularItem {
    /**
     * Passed unchanged, as one string, to the image gallery screen.
     */
    private String images;
    private String subtitle;
    private String thumbnailUrl;
    private String title;
    private String fileUrl;
    private String type;

    public String getType() {
        return type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImages() {
        return images;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
