/*
 * Stores the four corner points of a screen region that DrawablePanel aligns within. Width uses
 * only the top corners and height only the left corners, so bottomRight does not affect either
 * size.
 */
package com.galtara.afrocomix.reader;

import android.graphics.Point;

public class SpaceCoordinates
{
    private Point mBottomLeft, mBottomRight, mTopLeft, mTopRight;

    public SpaceCoordinates(Point bottomLeft, Point bottomRight, Point topLeft, Point topRight)
    {
        this.mBottomLeft = bottomLeft;
        this.mBottomRight = bottomRight;
        this.mTopLeft = topLeft;
        this.mTopRight = topRight;
    }

    public Point getBottomLeft()
    {
        return mBottomLeft;
    }

    public Point getBottomRight()
    {
        return mBottomRight;
    }

    public Point getTopLeft()
    {
        return mTopLeft;
    }

    public Point getTopRight()
    {
        return mTopRight;
    }

    /**
     * Assumes screen y grows downward, so swapped corners give a negative height.
     */
    public int getHeight()
    {
        return mBottomLeft.y - mTopLeft.y;
    }

    public int getWidth()
    {
        return mTopRight.x - mTopLeft.x;
    }

}
