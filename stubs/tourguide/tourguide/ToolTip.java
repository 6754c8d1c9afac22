/*
 * Stand-in for the TourGuide library's tooltip: a title and a description on a coloured box,
 * shown next to the target view.
 */
package tourguide.tourguide;

public class ToolTip {

    String mTitle = "";
    String mDescription = "";
    int mBackgroundColor = 0xFF3F51B5;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }
}
