/*
 * Links one media item to one category by their ids, as a plain holder whose two constants equal
 * the field names. The no-argument constructor leaves both ids at 0 until the setters run.
 */
package com.galtara.afrocomix.models;

public class MediaItemCategory extends Model {

    public static final String CATEGORY_ID = "categoryId";
    public static final String MEDIA_ITEM_ID = "mediaItemId";

    private int mediaItemId;
    private int categoryId;

    public MediaItemCategory() {
        // Constructor
    }

    public MediaItemCategory(int mediaItemId, int categoryId) {
        this.mediaItemId = mediaItemId;
        this.categoryId = categoryId;
    }

	public int getMediaItemId() {
        return mediaItemId;
    }

    public void setMediaItemId(int mediaItemId) {
        this.mediaItemId = mediaItemId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

}
