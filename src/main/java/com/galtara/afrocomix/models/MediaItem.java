/*
 * Represents a piece of media such as a wallpaper, video or comic, with display texts, file
 * references, pricing, social counts, reader progress and settings for unlocking comic pages. The
 * integer constants name the media types, and each string constant equals the name of one field.
 * Besides its getters and setters, the class builds a local file name, decides from its price text
 * whether the item is free, copies another item's values through copy, and round-trips through an
 * Android Parcel. The pages list lives only in memory, because neither copy nor the Parcel carries
 * it.
 */
package com.galtara.afrocomix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaItem extends Model implements Parcelable {

    /**
     * Media type codes stored in mediaType. getMediaTypeName gives names only for codes 1 to 3.
     */
    public static final int MEDIA_TYPE_WALLPAPER = 1;

    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final int MEDIA_TYPE_BOOK = 3;

    public static final int MEDIA_TYPE_AUDIO = 4;

    public static final int MEDIA_TYPE_APP = 5;

    public static final String TITLE = "title";
    public static final String REFERENCE_ID = "referenceId";
    public static final String DESCRIPTION = "description";
    public static final String DASHBOARD_IMAGE = "dashboardImage";
    public static final String BANNER_IMAGE = "bannerImage";
    public static final String MEDIA_FILE = "mediaFile";
    public static final String TRAILER_FILE = "trailerFile";
    public static final String PRICE = "price";
    public static final String CURRENCY = "currency";
    public static final String AFROCOINS = "afrocoins";
    public static final String LIKES = "likes";
    public static final String ARTIST_ID = "artistId";
    public static final String ARTIST = "artist";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String WISH_LIST = "wishList";
    public static final String LIKED = "liked";
    public static final String PURCHASED = "purchased";
    public static final String LAST_PAGE_READ = "lastPageRead";
    /**
     * The name of this key constant differs from its value, and the value matches the field
     * freeComicPagesCount.
     */
    public static final String FREE_PAGES_COUNT = "freeComicPagesCount";
    public static final String UNLOCK_POINTS = "unlockPoints";
    public static final String SHARE_PAGE_UNLOCK_COUNT = "sharePageUnlockCount";

    private String title;
    private String referenceId;
    private String description;
    private String dashboardImage;
    private String bannerImage;
    private String mediaFile;
    private String trailerFile;
    /**
     * The price is held as text and is parsed only when isFree is called.
     */
    private String price;
    private String currency;
    /**
     * A double, written with writeDouble, unlike the integer counters.
     */
    private double afrocoins;
    private int likes;
    private int artistId;
    private String artist;
    /**
     * Holds one of the MEDIA_TYPE codes. getMediaFileName uses it for the name prefix and also to
     * choose .mp4 for videos over .jpg.
     */
    private int mediaType;
    /**
     * wishList, liked and purchased are ints that are copied and parceled as given, and this class
     * does not interpret their values.
     */
    private int wishList;
    private int liked;
    private int purchased;
    private int lastPageRead;
    /**
     * Together with unlockPoints and sharePageUnlockCount, this value is copied and parceled, but
     * no logic in this class reads it.
     */
    private int freeComicPagesCount;
    private int unlockPoints;
    private int sharePageUnlockCount;
    /**
     * The comic pages of this item. The list is null until setPages is called, and both copy and
     * parceling leave it out.
     */
    private List<ComicPage> pages;

    //
    // ---------- Constructors ----------
    //

    public MediaItem() {
        // Constructor
    }

    //
    // ---------- Getters & Setters ----------
    //

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDashboardImage() {
        return dashboardImage;
    }

    public void setDashboardImage(String dashboardImage) {
        this.dashboardImage = dashboardImage;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getTrailerFile() {
        return trailerFile;
    }

    public void setTrailerFile(String trailerFile) {
        this.trailerFile = trailerFile;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAfrocoins() {
        return afrocoins;
    }

    public void setAfrocoins(double afrocoins) {
        this.afrocoins = afrocoins;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }


    public int getWishList() {
        return wishList;
    }

    public void setWishList(int wishList) {
        this.wishList = wishList;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public int getLastPageRead() {
        return lastPageRead;
    }

    public void setLastPageRead(int lastPageRead) {
        this.lastPageRead = lastPageRead;
    }

    public List<ComicPage> getPages() {
        return pages;
    }

    public void setPages(List<ComicPage> pages) {
        this.pages = pages;
    }

    public int getFreeComicPagesCount() {
        return freeComicPagesCount;
    }

    public int getUnlockPoints() {
        return unlockPoints;
    }

    public void setUnlockPoints(int unlockPoints) {
        this.unlockPoints = unlockPoints;
    }

    public int getSharePageUnlockCount() {
        return sharePageUnlockCount;
    }

    public void setSharePageUnlockCount(int sharePageUnlockCount) {
        this.sharePageUnlockCount = sharePageUnlockCount;
    }

    public boolean isFree() {
        // Parses the price text as a number, so "0" and "0.00" both count as free. A null price
        // throws NullPointerException, and text that is not a number throws NumberFormatException.
        return (Double.parseDouble(getPrice()) == 0);
    }

    public void setFreeComicPagesCount(int freeComicPagesCount) {
        this.freeComicPagesCount = freeComicPagesCount;
    }

    /**
     * Builds the local file name for this item's media.
     * @return media type name, "-", id and ".mp4" for videos or ".jpg" otherwise
     */
    public String getMediaFileName() {
        // For example, mediaType 2 with id 15 gives Video-15.mp4 and mediaType 1 with id 8 gives
        // Wallpaper-8.jpg. A type without a name, such as MEDIA_TYPE_AUDIO, leaves the prefix
        // empty, so id 7 gives -7.jpg.
        return MediaItem.getMediaTypeName(mediaType)
                + "-"
                + id
                + ((mediaType == MEDIA_TYPE_VIDEO) ? ".mp4" : ".jpg");
    }

    //
    // ---------- Public helpers ----------
    //


    /**
     * Copies the values of the given {@link MediaItem} into this {@link MediaItem}
     * @param from {@link MediaItem} to copy from
     */
    public void copy(MediaItem from) {
        // The inherited identity values are copied first, so this item takes on the other item's
        // id and localId as well as its data.
        this.id = from.id;
        this.localId = from.localId;
        this.createdAt = from.createdAt;

        this.title = from.title;
        this.referenceId = from.referenceId;
        this.description = from.description;
        this.dashboardImage = from.dashboardImage;
        this.bannerImage = from.bannerImage;
        this.mediaFile = from.mediaFile;
        this.trailerFile = from.trailerFile;
        this.price = from.price;
        this.afrocoins = from.afrocoins;
        this.currency = from.currency;

        this.likes = from.likes;
        this.artistId = from.artistId;
        this.artist = from.artist;

        this.mediaType = from.mediaType;
        this.wishList = from.wishList;
        this.liked = from.liked;
        this.purchased = from.purchased;
        // pages is not copied, so this item keeps whatever list it already had.
        this.lastPageRead = from.lastPageRead;
        this.freeComicPagesCount = from.freeComicPagesCount;
        this.unlockPoints = from.unlockPoints;
        this.sharePageUnlockCount = from.sharePageUnlockCount;
    }

    //
    // ---------- Parcelable ----------
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the order the fields are declared in: afrocoins comes
        // before currency, and the three unlock counts come right after it. The Parcel constructor
        // reads in this same order, so both must change together.
        dest.writeString(this.title);
        dest.writeString(this.referenceId);
        dest.writeString(this.description);
        dest.writeString(this.dashboardImage);
        dest.writeString(this.bannerImage);
        dest.writeString(this.mediaFile);
        dest.writeString(this.trailerFile);
        dest.writeString(this.price);
        dest.writeDouble(this.afrocoins);
        dest.writeString(this.currency);
        dest.writeInt(this.sharePageUnlockCount);
        dest.writeInt(this.unlockPoints);
        dest.writeInt(this.freeComicPagesCount);
        dest.writeInt(this.likes);
        dest.writeInt(this.artistId);
        dest.writeString(this.artist);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.wishList);
        dest.writeInt(this.liked);
        dest.writeInt(this.purchased);
        dest.writeInt(this.lastPageRead);
        dest.writeInt(this.id);
        dest.writeInt(this.localId);
        dest.writeInt(this.createdAt);
    }

    //
    // ---------- Private Constructors ----------
    //

    protected MediaItem(Parcel in) {
        // Each read mirrors the write at the same position in writeToParcel, and reading a type
        // out of sequence corrupts every later field. pages stays null.
        this.title = in.readString();
        this.referenceId = in.readString();
        this.description = in.readString();
        this.dashboardImage = in.readString();
        this.bannerImage = in.readString();
        this.mediaFile = in.readString();
        this.trailerFile = in.readString();
        this.price = in.readString();
        this.afrocoins = in.readDouble();
        this.currency = in.readString();
        this.sharePageUnlockCount = in.readInt();
        this.unlockPoints = in.readInt();
        this.freeComicPagesCount = in.readInt();
        this.likes = in.readInt();
        this.artistId = in.readInt();
        this.artist = in.readString();
        this.mediaType = in.readInt();
        this.wishList = in.readInt();
        this.liked = in.readInt();
        this.purchased = in.readInt();
        this.lastPageRead = in.readInt();
        this.id = in.readInt();
        this.localId = in.readInt();
        this.createdAt = in.readInt();
    }

    //
    // ---------- Parcelable Helpers ----------
    //

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {

        @Override
        public MediaItem createFromParcel(Parcel source) {
            // Rebuilds an item by handing the Parcel to the constructor, which reads the fields in
            // writeToParcel order.
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            // Returns an array of size entries, each of them null.
            return new MediaItem[size];
        }
    };

    /**
     * Converts a media type to its name
     *
     * @param id Media type id
     * @return Media type name, or an empty string for other types
     */
    public static final String getMediaTypeName(int id) {
        // Starts empty and is replaced only for codes 1, 2 and 3, so 3 gives Comic.
        // MEDIA_TYPE_AUDIO, MEDIA_TYPE_APP and any unknown code return the empty string.
        String mediaType = "";
        if (id == MediaItem.MEDIA_TYPE_WALLPAPER) {
            mediaType = "Wallpaper";
        } else if (id == MediaItem.MEDIA_TYPE_VIDEO) {
            mediaType = "Video";
        } else if (id == MediaItem.MEDIA_TYPE_BOOK) {
            mediaType = "Comic";
        }
        return mediaType;
    }

}
