package com.galtara.afrocomix.reader.ogl2;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.galtara.afrocomix.reader.DrawablePanel;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";

    static final float BRIGHT = 1.0f;
    static final float DIM = 0.5f;

    private DrawablePanel mCurrentDrawablePanel;

    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    private final float[] mTranslationMatrix = new float[16];
    private final float[] mTranslationMatrix1 = new float[16];

    private Quad mQuad;
    private final List<Quad> mQuads = new ArrayList<>();
    private float mDx;
    private float mDx1;
    private float mDy;
    private float mDy1;
    private DrawablePanel mNextQuadDrawablePanel;

    private boolean mBrightnessOn = false;

    public void resetNextQuadDrawablePanel() {
        mNextQuadDrawablePanel = null;
    }

    public DrawablePanel getNextQuadDrawablePanel() {
        return mNextQuadDrawablePanel;
    }

    /**
     * Advances the overlay quad one panel. The first call starts from the current panel and later
     * calls continue from the last one reached. Returns false, leaving mQuad unchanged, when there
     * is no drawable next panel.
     */
    public boolean createNextPanelQuad(){
        // A new overlay quad always starts untranslated.
        mDx1 = 0.0f;
        mDy1 = 0.0f;
        if(mNextQuadDrawablePanel == null){
            mNextQuadDrawablePanel = mCurrentDrawablePanel.getNextPanel();
        }else{
            mNextQuadDrawablePanel = mNextQuadDrawablePanel.getNextPanel();
        }

        if (mNextQuadDrawablePanel == null || mNextQuadDrawablePanel.getDrawLocation() == null ||
                mNextQuadDrawablePanel.getPanelBitmap() == null){
            return false;
        }
        // The next panel must fit fully inside the -1..1 view, with its right edge at most 1 and
        // its bottom at least -1. If it does not, the walk steps back one panel so that a later
        // call retries the same panel, and no quad is built.
        if(mNextQuadDrawablePanel.getOGLDrawLocation().right > 1.0f ||
                mNextQuadDrawablePanel.getOGLDrawLocation().bottom < -1.0f) {
            mNextQuadDrawablePanel = mNextQuadDrawablePanel.getPrevPanel();
            return false;
        }
        destroyQuad();
        mQuad = new Quad(mNextQuadDrawablePanel.getOGLDrawLocation(),
                mNextQuadDrawablePanel.getPanelBitmap(), false);
        return true;
    }

    /**
     * Steps the overlay back one panel. Once the walk has been reset to null this stays null and
     * returns false.
     */
    public boolean createPrevPanelQuad() {
        mDx1 = 0.0f;
        mDy1 = 0.0f;
        if(mNextQuadDrawablePanel != null){
            mNextQuadDrawablePanel = mNextQuadDrawablePanel.getPrevPanel();
        }
        if (mNextQuadDrawablePanel == null || mNextQuadDrawablePanel.getDrawLocation() == null ||
                mNextQuadDrawablePanel.getPanelBitmap() == null){
            return false;
        }
        destroyQuad();
        mQuad = new Quad(mNextQuadDrawablePanel.getOGLDrawLocation(),
                mNextQuadDrawablePanel.getPanelBitmap(), false);
        return true;
    }


    /**
     * calculate width and height and create quad
     * @param panel panel drawn
     */
    private void createQuad(DrawablePanel panel) {
        mDx1 = 0.0f;
        mDy1 = 0.0f;
        if (panel == null || panel.getDrawLocation() == null || panel.getPanelBitmap() == null){
            return;
        }
        float width = panel.getOGLWidth();
        float height = panel.getOGLHeight();
        // Sizes are capped at 2, the full width or height of the -1..1 view.
        if( width > 2.0f )
            width = 2.0f;
        if(height > 2.0f)
            height = 2.0f;
        final float leftX = -1.0f;    //left side starts at -1 on x where 0 is middle
        final float rightX = leftX + width;
        final float topY = 1.0f;      //top starts at 1 on y axis where 0 is middle
        final float bottomY = topY - height;
        // The quad is anchored at the top-left corner (-1, 1). For example, width 1.5 and height
        // 0.8 give left -1, top 1, right 0.5, bottom 0.2.
        RectF pos = new RectF(leftX, topY, rightX, bottomY);
        destroyQuad();
        mQuad = new Quad(pos, panel.getPanelBitmap(), false);
    }

    public void destroyQuad(){
        if(mQuad != null){
            mQuad.destroy();
            mQuad = null;
        }
    }

    public void generateQuad(DrawablePanel panel) {
        createQuad(panel);
    }

    public void generateQuad() {
        if (mCurrentDrawablePanel != null) {
            createQuad(mCurrentDrawablePanel.getNextPanel());
        }
    }

    public void destroyQuads() {
        for(Quad q : mQuads){
            q.destroy();
        }
        mQuads.clear();
    }

    public void generateQuads(DrawablePanel panel) {
        mCurrentDrawablePanel = panel;
        mDx = 0.0f;
        mDy = 0.0f;
        DrawablePanel p = mCurrentDrawablePanel;
        // Stops at the first panel without a draw location, so later panels are not stacked.
        while ( p != null && p.getDrawLocation() != null) {
            mQuads.add(new Quad(p, true));
            p = p.getNextPanel();
        }
        // An existing overlay quad is kept and only built when none exists.
        if(mQuad == null){
            createQuad(mCurrentDrawablePanel);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
        // Set the background frame color
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        // A new surface brings a new GL context. Quads are rebuilt for the current panel and the
        // next-panel walk restarts.
        mQuad = null;
        mQuads.clear();
        mNextQuadDrawablePanel = null;
        generateQuads(mCurrentDrawablePanel);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Stacked panels move by mDx/mDy and the overlay quad moves separately by mDx1/mDy1. Both
        // matrices start from the same MVP.
        Matrix.translateM(mTranslationMatrix, 0, mMVPMatrix, 0, mDx, mDy, 0.0f);
        Matrix.translateM(mTranslationMatrix1, 0, mMVPMatrix, 0, mDx1, mDy1, 0.0f);

        for (Quad q : mQuads){
            // With brightness off, background panels draw at half intensity while the overlay
            // stays full.
            q.draw(mTranslationMatrix, (mBrightnessOn ? BRIGHT : DIM));
        }
        // draw Quad
        if(mQuad != null) {
            mQuad.draw(mTranslationMatrix1, BRIGHT);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        // the projection matrix is the 3D virtual space (cube shape).
        // if an object is outside these bounds it will be clipped
        // near = distance cube starts and
        // far = end of cube, bascially how deep it goes
        Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);

        // set the view (camera pov, where it's looking from)
        //the camera, 1 unit away from origin in z axis positive direction
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        //combine the model and view matrix matrix
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
    }

    /**
     * generate shader with type from basic program template
     * @param type type of shader
     *
     * @param shaderCode OpenGL ES code
     * @return shader
     */
    public static int loadShader(int type, String shaderCode) {
        //create new shader
        int shader = GLES20.glCreateShader(type);
        //source code compilation
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Function to check OpenGl Errors
     * @param glOperation Name of GL Operation
     */
    public static void checkGlError(String glOperation) {
        int error;
        // The throw ends the loop after the first error, so any further queued errors stay unread.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    public float getDx() {
        return mDx;
    }

    public void setDx(float dx) {
        mDx = dx;
    }

    public float getDy() {
        return mDy;
    }

    public void setDy(float dy) {
        mDy = dy;
    }

    public float getDx1() {
        return mDx1;
    }

    public void setDx1(float dx) {
        mDx1 = dx;
    }

    public float getDy1() {
        return mDy1;
    }

    public void setDy1(float dy) {
        mDy1 = dy;
    }

    public void setBrightnessOn(boolean on) {
        mBrightnessOn = on;
    }

}
