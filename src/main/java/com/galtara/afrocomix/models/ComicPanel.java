/*
 * Describes one panel within a comic page: its image, the id of the page it belongs to, its
 * position among that page's panels, and a display duration. The fields are plain mutable values
 * with getters and setters, and each string constant equals the name of one field.
 */
package com.galtara.afrocomix.models;

public class ComicPanel extends Model {

    public static final String PANEL_IMAGE = "panelImage";
    public static final String COMIC_PAGE_ID = "comicPageId";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String DISPLAY_DURATION = "displayDuration";

    private String panelImage;
    private int comicPageId;
    private int displayOrder;
    /**
     * An integer whose unit this class does not state, and it defaults to 0.
     */
    private int displayDuration;

    public int getComicPageId() {
        return comicPageId;
    }

    public void setComicPageId(int comicPageId) {
        this.comicPageId = comicPageId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }

    public String getPanelImage() {
        return panelImage;
    }

    public void setPanelImage(String panelImage) {
        this.panelImage = panelImage;
    }
}
