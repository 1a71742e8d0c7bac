package sah.photo.video.music.cameravoicephototranslator.model;

/**
 * One sort option of the favourites spinner: its label, the column and order passed to
 * DBHelper.getAllFavorites, and the arrow shown ("up" or "down").
 */
public class SortByType {
    private String displayText;
    private String sortBy;
    private String sortOrder;
    private String sortImage;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortImage() {
        return sortImage;
    }

    public void setSortImage(String sortImage) {
        this.sortImage = sortImage;
    }
}
