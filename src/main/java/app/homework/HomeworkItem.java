/*
 * Plain holder of one homework entry's text fields, filled through setters and read by the list
 * adapter. The adapter treats type as a code ("1" to "4") that picks the thumbnail behavior. It
 * also treats media as an image set, a file name, a video reference or a link, depending on that
 * code.
 */
package app.homework;

public class HomeworkItem {

    private String thumbnailUrl;
    /**
     * Every field starts null. The adapter reads attachmentPath and type with equals, so it
     * expects both to be set before a row is bound.
     */
    private String date, description, subject, downloadUrl, media, attachmentPath, remarks, type;

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public String getMedia() {
        return media;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDate() {
        return date;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
