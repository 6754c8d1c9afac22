/*
 * Represents a content category that also carries paging and loading state on the client, and it
 * can be sorted and written to and read from an Android Parcel. The category values (title, order,
 * flags, image) sit beside uiState, loading, allLoaded and page, which track how much of the
 * category's content has been fetched. incrementPage and resetPage move the page counter, and
 * getFetchIndex turns that counter into an item index by multiplying it by
 * NetConstants.FETCH_COUNT. copy refreshes the category values from another instance but keeps
 * this instance's paging and loading state. Two categories are equal when their ids match, and
 * they sort by displayOrder.
 */
package com.galtara.afrocomix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtara.afrocomix.network.NetConstants;

/**
 * Category model
 */
public class Category extends Model implements Comparable<Category>, Parcelable {

    public static final String TITLE = "title";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String PUBLISHED = "published";
    public static final String GENRE_CATEGORY = "genreCategory";
    public static final String SKIT_CATEGORY = "skitCategory";
    public static final String CATEGORY_IMAGE = "categoryImage";

    public static final int UI_STATE_MIN = 0;
    public static final int UI_STATE_MAX = 1;

    private String title;
    private int displayOrder;
    private int published;
    private int genreCategory;
    private int skitCategory;
    private String categoryImage = "";
    /**
     * Starts at UI_STATE_MAX, and setUiState stores any int without checking it against
     * UI_STATE_MIN and UI_STATE_MAX.
     */
    private int uiState = UI_STATE_MAX;
    private boolean loading;
    private boolean allLoaded;
    /**
     * A zero-based page counter read by getFetchIndex. It is not written to the Parcel, so a
     * restored instance starts again at page 0.
     */
    private int page = 0;

    //
    // ---------- Constructors ----------
    //

    public Category() {
        // Constructor
    }

    /**
     * Reads the values in exactly the order that writeToParcel writes them, and changing one side
     * without the other shifts every later read. Field initializers run first, so page stays 0 and
     * the parceled value then replaces uiState.
     */
    protected Category(Parcel in) {
        title = in.readString();
        displayOrder = in.readInt();
        published = in.readInt();
        genreCategory = in.readInt();
        skitCategory = in.readInt();
        categoryImage = in.readString();
        uiState = in.readInt();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        loading = in.readByte() != 0;
        allLoaded = in.readByte() != 0;
        id = in.readInt();
        localId = in.readInt();
        createdAt = in.readInt();
    }

    //
    // ---------- Setters & Getters ----------
    //

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public int getUiState() {
        return uiState;
    }

    public void setUiState(int uiState) {
        this.uiState = uiState;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setAllLoaded(boolean loaded) {
        this.allLoaded = loaded;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public int getGenreCategory() {
        return genreCategory;
    }

    public void setGenreCategory(int genreCategory) {
        this.genreCategory = genreCategory;
    }

    public int getSkitCategory() {
        return skitCategory;
    }

    public void setSkitCategory(int skitCategory) {
        this.skitCategory = skitCategory;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    //
    // ---------- Helpers ----------
    //

    public void incrementPage() {
        page++;
    }

    public void resetPage() {
        page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }

    // Pages hold 10 items each
    public int getFetchIndex() {
        // Gives the index of the first item on the current page, so page 3 gives 3 * FETCH_COUNT,
        // and after resetPage it gives 0.
        return page * NetConstants.FETCH_COUNT;
    }

    /**
     * Copies id, localId, createdAt and the six category values from the given category, but
     * leaves uiState, loading, allLoaded and page as they are, so a fetch already under way keeps
     * its position when the category is refreshed.
     */
    public void copy(Category category) {
        this.id = category.id;
        this.localId = category.localId;
        this.createdAt = category.createdAt;

        this.title = category.title;
        this.displayOrder = category.displayOrder;
        this.published = category.published;
        this.genreCategory = category.genreCategory;
        this.skitCategory = category.skitCategory;
        this.categoryImage = category.categoryImage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two categories are equal when their ids match, even if their titles or other values
        // differ. A null argument or one that is not a Category gives false.
        return (obj instanceof Category) && (((Category) obj).getId() == this.id);
    }

    //
    // ---------- Comparable interface ----------
    //

    @Override
    public int compareTo(Category other) {
        // A lower displayOrder sorts first, so 2 compared with 5 gives -3, and equal orders give
        // 0.
        return this.displayOrder - other.displayOrder;
    }

    //
    // ---------- Parcelable interface ----------
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uiState and both loading flags are parceled along with the category values, so a
        // restored copy keeps its UI state but not its page.
        dest.writeString(title);
        dest.writeInt(displayOrder);
        dest.writeInt(published);
        dest.writeInt(genreCategory);
        dest.writeInt(skitCategory);
        dest.writeString(categoryImage);
        dest.writeInt(uiState);
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeByte((byte) (allLoaded ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(localId);
        dest.writeInt(createdAt);
    }

    //
    // ---------- Parcelable helpers ----------
    //

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        /**
         * Creates a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable#writeToParcel(Parcel, int).
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
