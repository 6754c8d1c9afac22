/*
 * Stand-in for the TourGuide library's pointer: a dot drawn over the middle of the target view.
 */
package tourguide.tourguide;

public class Pointer {

    int mColor = 0xFFFFFFFF;
}
