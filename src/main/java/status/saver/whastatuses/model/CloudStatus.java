/*
 * A Firestore bean for one cloud status: path holds the URL the preview gets as its "path" extra,
 * and the tests store the same URL in thumb. id is filled in from the added document so that the
 * document can be addressed later, for instance to delete it.
 */
package status.saver.whastatuses.model;

/**
 * A document under statuses/{categoryId}/statuses: the download URLs of the status and of its
 * thumbnail.
 */
public class CloudStatus {
    private String id;
    private String path;
    private String thumb;

    public CloudStatus() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
