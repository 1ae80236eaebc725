/*
 * A serializable value holder for one content row, filled through setters and read by the adapter.
 * Every field is a String, so codes such as type "1" are compared as text, and the meaning of
 * several fields changes with the row's type.
 */
package elvetia;

import java.io.Serializable;

public class ElveTiaItem implements Serializable {
    private String imageUrl;
    private String baseUrl;
    private String title;
    /**
     * What this holds depends on the type: a gallery key, a cached document name, a video code, a
     * link URL, or a path appended to baseUrl.
     */
    private String fileName;
    /**
     * Read only for type 3 rows, where "1" and "2" choose the player.
     */
    private String videoType;
    /**
     * For document rows, the adapter uses this as the download URL.
     */
    private String folder;
    private String subject;
    private String chapter;
    /**
     * The adapter compares this with equals against "1" to "5", so a null value throws there.
     */
    private String type;

    public String getType() {
        return type;
    }

    public String getChapter() {
        return chapter;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSubject() {
        return subject;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIndex(int index) {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaceholder(String placeholder) {
    }

    public void setReserved(String reserved) {
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
