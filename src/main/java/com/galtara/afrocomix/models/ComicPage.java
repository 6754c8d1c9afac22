/*
 * Describes one page of a comic: its image, the comic it belongs to, how many panels it has, its
 * position, and the reader's progress and unlock state. It is a plain holder of mutable fields,
 * and each string constant equals the name of one field.
 */
package com.galtara.afrocomix.models;

public class ComicPage extends Model {

    public static final String COMIC_PAGE_IMAGE = "comicPageImage";
    public static final String COMIC_ID = "comicId";
    public static final String PANEL_COUNT = "panelCount";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String LAST_PANEL_READ = "lastPanelRead";
    public static final String UNLOCKED = "unlocked";

    private String comicPageImage;
    private int comicId;
    private int panelCount;
    private int displayOrder;
    /**
     * False until it is set, so a page built without calling setUnlocked reads as locked.
     */
    private boolean unlocked;
    private int lastPanelRead;
    /**
     * Unlike the other fields, this one has no matching key constant, and like lastPanelRead it
     * defaults to 0.
     */
    private int lastPageRead;

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getComicPageImage() {
        return comicPageImage;
    }

    public void setComicPageImage(String comicPageImage) {
        this.comicPageImage = comicPageImage;
    }

    public int getPanelCount() {
        return panelCount;
    }

    public void setPanelCount(int panelCount) {
        this.panelCount = panelCount;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getLastPanelRead() {
        return lastPanelRead;
    }

    public void setLastPanelRead(int lastPanelRead) {
        this.lastPanelRead = lastPanelRead;
    }

    public int getLastPageRead() {
        return lastPageRead;
    }

    public void setLastPageRead(int lastPageRead) {
        this.lastPageRead = lastPageRead;
    }
}
