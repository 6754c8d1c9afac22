/*
 * Holds one comic panel bitmap with its size, name, display duration and page number. It also
 * links to the previous and next panel, so panels form a doubly linked sequence whose two
 * directions are set independently by the caller. setDrawLocation places the panel in pixels and
 * at once derives the matching OpenGL rectangle, which keeps the two in step. Screen size is read
 * once from the Application.
 */
package com.galtara.afrocomix.reader;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galtara.afrocomix.Application;

public class DrawablePanel
{
    private Bitmap mPanelBitmap;
    private String mName;
    private DrawablePanel mPrevPanel, mNextPanel;
    private int mWidth, mHeight, mPanelPage, mDuration;

    private Rect mRectD;
    private RectF mRectF;

    /**
     * Read once at class load, so a later change in display size is not reflected here or in the
     * ratios below.
     */
    public final static int
            SCREEN_W = Application.getInstance().getDisplayWidth(),
            SCREEN_H = Application.getInstance().getDisplayHeight();

    /**
     * The GL viewport spans 2 units per axis. On a 1080-pixel-wide screen, a 540-pixel panel gives
     * getOGLWidth 1.0, which is half the viewport.
     */
    public final static float
            GL_W_SCREEN_W_RATIO = 2f / SCREEN_W,
            GL_H_SCREEN_H_RATIO = 2f / SCREEN_H;


    public final static int
            SPACE_ALIGNMENT_MIDDLE = 1,
            SPACE_ALIGNMENT_TOPLEFT = 2,
            SPACE_ALIGNMENT_BOTTOMRIGHT = 3;


    /**
     * Width and height come from the bitmap here, so a null bitmap fails at construction. setWidth
     * and setHeight can later change them without touching the bitmap.
     */
    public DrawablePanel(Bitmap panelBitmap, String name, int duration)
    {
        this.mPanelBitmap = panelBitmap;
        this.mName = name;
        this.mWidth = mPanelBitmap.getWidth();
        this.mHeight = mPanelBitmap.getHeight();
        this.mDuration = duration;
    }

    /**
     * Width, height and draw locations remain set after the bitmap is freed, and repeated calls do
     * nothing.
     */
    public void recycle()
    {
        if(mPanelBitmap != null)
        {
            mPanelBitmap.recycle();
            mPanelBitmap = null;
        }
    }

    public int getDuration()
    {
        return mDuration;
    }

    public void setDuration(int duration)
    {
        this.mDuration = duration;
    }

    public Bitmap getPanelBitmap()
    {
        return mPanelBitmap;
    }

    public void setPanelBitmap(Bitmap panelBitmap)
    {
        this.mPanelBitmap = panelBitmap;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public void setNextPanel(DrawablePanel nextPanel)
    {
        this.mNextPanel = nextPanel;
    }

    public void setPrevPanel(DrawablePanel prevPanel)
    {
        this.mPrevPanel = prevPanel;
    }

    public DrawablePanel getNextPanel()
    {
        return mNextPanel;
    }

    public DrawablePanel getPrevPanel()
    {
        return mPrevPanel;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public void setWidth(int width)
    {
        this.mWidth = width;
    }

    public void setHeight(int height)
    {
        this.mHeight = height;
    }

    public int getPanelPage()
    {
        return mPanelPage;
    }

    public void setPanelPage(int panelPage)
    {
        this.mPanelPage = panelPage;
    }

    public Rect getDrawLocation()
    {
        return mRectD;
    }

    public RectF getOGLDrawLocation()
    {
        return mRectF;
    }

    private void setOGLDrawLocation()
    {
        if(mRectD != null)
        {
            mRectF = screenToGL(mRectD);
        }
    }

    public float getOGLWidth()
    {
        return mWidth * GL_W_SCREEN_W_RATIO;
    }

    public float getOGLHeight()
    {
        return mHeight * GL_H_SCREEN_H_RATIO;
    }

    public void setDrawLocation(Rect rectD)
    {
        this.mRectD = rectD;
        setOGLDrawLocation();
    }

    /**
     * Panel size is clamped to the screen, not to the space, so a panel larger than the space
     * overflows it. For MIDDLE, a space with top-left (0,100) measuring 1080x1200 and a panel of
     * 800x600 give offsets 140 and 300, producing Rect(140,400,940,1000). An alignment outside the
     * three constants leaves mRectD unchanged, though the GL rectangle is still recomputed from
     * it.
     */
    public void setDrawLocation(SpaceCoordinates space, int alignment)
    {
        Point topLeft = space.getTopLeft();
        Point bottomRight = space.getBottomRight();

        int sw = space.getWidth(), sh = space.getHeight();
        int lx = 0, ly = 0;
        int pw = this.mWidth,
                ph = this.mHeight;

        if(pw > SCREEN_W)
            pw = SCREEN_W;

        if(ph > SCREEN_H)
            ph = SCREEN_H;


        switch(alignment)
        {
            case SPACE_ALIGNMENT_MIDDLE:

                // Offsets only apply when the panel is smaller than the space; otherwise they stay
                // 0 and the panel is pinned to the space's top-left.
                if(pw < sw)
                    lx = (sw - pw)/2;

                if(ph < sh)
                    ly = (sh - ph)/2;

                lx += topLeft.x;
                ly += topLeft.y;
                mRectD = new Rect(lx, ly, lx + pw, ly + ph);
                break;

            case SPACE_ALIGNMENT_TOPLEFT:

                lx = topLeft.x;
                ly = topLeft.y;
                mRectD = new Rect(lx, ly, lx + pw, ly + ph);
                break;

            case SPACE_ALIGNMENT_BOTTOMRIGHT:

                // Anchored at the bottom-right corner, so a panel wider than the space starts left
                // of it.
                lx = bottomRight.x - pw;
                ly = bottomRight.y - ph;
                mRectD = new Rect(lx, ly, bottomRight.x, bottomRight.y);
                break;
        }


        setOGLDrawLocation();
    }


    // Maps screen pixel coordinates to OpenGL normalized device coordinates (-1..1, y up).
    private RectF screenToGL(Rect rect)
    {
        float left, top, right, bottom;

        // y is flipped because screen y grows downward. With SCREEN_H 1920, top 0 maps to 1 and
        // bottom 1920 maps to -1, so the RectF has top greater than bottom.
        left = -1f + rect.left * GL_W_SCREEN_W_RATIO;
        top = 1f - rect.top * GL_H_SCREEN_H_RATIO;
        right = -1f + rect.right * GL_W_SCREEN_W_RATIO;
        bottom = 1f - rect.bottom * GL_H_SCREEN_H_RATIO;

        return new RectF(left, top, right, bottom);
    }



}
