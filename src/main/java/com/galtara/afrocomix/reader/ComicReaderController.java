package com.galtara.afrocomix.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.ReaderActivity;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.ComicPanel;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class ComicReaderController
{
    private static final String TAG = "ComicReaderController";
    private static final int PAGE_BUFFER_SIZE = 3;
    private static final int MAX_FETCH_IMAGE_TASK = 4;
    private static final int EMPTY_W_DELTA = 10;
    private static final int EMPTY_H_DELTA = 10;

    private UpdateRenderer mUpdateRenderer;
    private boolean mFlipped;
    // currentPageIdx refers to index of the page under consideration. This page would be the same
    // as the next page once the last panel of the mCurrentPagePanels is done reading
    private int mCurrentPageIdx;
    /**
     * Equals mCurrentPageIdx on the last page.
     */
    private int mNextPageIdx;
    // previousPageIdx refers to previous page index
    private int mPreviousPageIdx;
    // holds an index representing the current panel displayed for a given page
    private int mCurrentPanelIdx;
    // panel id for the currently displayed panel
    private int mCurrentPanelId;
    private ReaderActivity mReader;
    // comic mReaderMode describes the current selected mReaderMode - auto or swipe loading. User can toggle mReaderMode on the fly
    private ReaderMode mReaderMode;
    // mFlipDirection describes the chosen direction to flip next - forward or backward
    private Direction mFlipDirection;
    // duration of time before panel must be replaced with the next panel
    private int mDuration;
    private MediaItem mComic;
    // track last navigation direction
    private Direction mLastNavigationDirection;
    private String mComicPanelImageName;
    private Bitmap mComicPanelImage;
    private boolean mContinueReading;
    private boolean mStopped = false;
    private boolean mFadeOutPageControls = true;

    private final List<FetchImageTask> mFetchImageTaskList = new ArrayList<FetchImageTask>();
    private final List<FetchImageWork> mImagesToFetchQueue = new ArrayList<FetchImageWork>();
    private final List<Integer> mPagesBeingFetchedDetails = new ArrayList<Integer>();

    private SparseArray<Model> mCurrentPagePanelsMap;
    private List<Model> mCurrentPagePanels;
    private List<Model> mComicPages;

    private SpaceCoordinates mScreenSpaceCoordinates;

    private AutoReader mAutoReader;
    private TimerHandler mAutoReaderTimerHandler = null;

    public ComicReaderController(ReaderActivity reader, int comicPageId, ReaderMode mode, boolean continueReading)
    {
        mReader = reader;
        mReaderMode = mode;
        mFlipDirection = Direction.FORWARD;
        mContinueReading = continueReading;
        mCurrentPanelIdx = -1;

        int displayHeight = Application.getInstance().getDisplayHeight();
        int displayWidth = Application.getInstance().getDisplayWidth();
        // Arguments run bottom-left, bottom-right, top-left, top-right, with y growing downwards:
        // the top edge is y 0 and the bottom edge is the display height. The layout code relies on
        // this order.
        mScreenSpaceCoordinates = new SpaceCoordinates (new Point(0, displayHeight), new Point(displayWidth, displayHeight),
                                                        new Point(0, 0), new Point(displayWidth, 0));
        fetchComicDetails(comicPageId);
    }

    public ComicReaderController(ReaderActivity reader, int comicPageId, ReaderMode mode, int currentPanelIdx)
    {
        this(reader, comicPageId, mode, false);
        // This overrides the -1 set by the delegated constructor. startReading resumes from this
        // index when it is above 0.
        mCurrentPanelIdx = currentPanelIdx;
    }

    private void startReading()
    {
        Log.d(TAG, "Starting the reader in reader mode " + mReaderMode);

        mUpdateRenderer = new UpdateRenderer();
        mUpdateRenderer.start();

        mAutoReader = new AutoReader();
        // The auto reader ticks once a second after a one second delay, and display durations
        // count in these ticks.
        mAutoReaderTimerHandler = new TimerHandler(mAutoReader, 1000L, 1000L);
        mAutoReaderTimerHandler.start();

        if (mReaderMode == ReaderMode.MANUAL)
        {
            // An index of 0 or -1 starts at the first panel, while a higher one is shown through
            // lastReadComicPagePanel. Only manual mode positions the panel here; in auto mode the
            // first timer tick does it.
            if (mCurrentPanelIdx <= 0)
            {
                firstComicPagePanel();
            }
            else
            {
                lastReadComicPagePanel();
            }
        }
    }

    /**
     * Fetch details for the comicPage and other required comic page information
     * @param comicPageId
     */
    private void fetchComicDetails(int comicPageId)
    {
        ComicPage comicPage = PersistManager.read(comicPageId, ComicPage.class);
        mComic = (MediaItem) PersistManager.readField(new String[] {"id", "mediaType"}, new Object[] {comicPage.getComicId(), MediaItem.MEDIA_TYPE_BOOK}, MediaItem.class).get(0);
        mComicPages = PersistManager.readField("comicId", mComic.getId(), "displayOrder", " ASC", ComicPage.class);

        for (int x = 0; x < mComicPages.size(); x++)
        {
            // If no page matches, mCurrentPageIdx keeps its default 0.
            if (mComicPages.get(x).getLocalId() == comicPage.getLocalId())
            {
                mCurrentPageIdx = x;
                // On the last page the next index equals the current one.
                mNextPageIdx = mCurrentPageIdx + 1 < mComicPages.size() ? mCurrentPageIdx + 1 : mCurrentPageIdx;
                break;
            }
        }

        // The image workers are running before the page fetch begins queueing images.
        for (int x = 0; x < MAX_FETCH_IMAGE_TASK; x++)
        {
            FetchImageTask task = new FetchImageTask();
            task.start();
            mFetchImageTaskList.add(task);
        }
        initPages();
    }

    private void initPages()
    {
        new HandlerThread("FetchComicPageDetails", Process.THREAD_PRIORITY_BACKGROUND)
        {
            public void run()
            {
                // Pages from the current one up to PAGE_BUFFER_SIZE (3) after it are loaded,
                // clamped to the last index. With 10 pages and the current one at 8, that is pages
                // 8 and 9. Only the current and next pages get images queued; the rest only have
                // their panel lists stored.
                int startIdx = mCurrentPageIdx;
                int endIdx = mCurrentPageIdx + PAGE_BUFFER_SIZE;

                // totalPages holds the last valid index, one less than the page count.
                int totalPages = mComicPages.size() - 1;
                if (endIdx > totalPages)
                {
                    endIdx = totalPages; // we don't want to try to access an index greater than the last index
                }

                fetchComicPageDetails(startIdx, endIdx);
            }
        }.start();
    }

    /**
     * Iterate over contiguous pages starting from startIdx to endIdx, for each page, get the details for the page such as
     * panels and their respective information which includes the image
     * @param startIdx - the index of the first page to be fetched
     * @param endIdx - the index of the last page to be fetched
     */
    private void fetchComicPageDetails(int startIdx, int endIdx)
    {
        for (int idx = startIdx; idx <= endIdx; idx++)
        {
            Log.d(TAG, "Fetching comic page details of page " + (idx + 1));

            ComicPage currentPage = (ComicPage) mComicPages.get(idx);
            List<Model> pagePanelList = PersistManager.readField("comicPageId", currentPage.getId(), "displayOrder", " ASC", ComicPanel.class);
            // the page panels aren't stored locally, so fetch the details of the panels from the remote server
            if (pagePanelList.isEmpty())
            {
                // show the user something is happening while the current page is fetched from the remote server
                if (idx == mCurrentPageIdx)
                {
                    // The progress bar is only shown once reading has started, that is, for page
                    // changes rather than the first load.
                    if (mAutoReader != null)
                    {
                        mReader.displayProgressBar();
                    }
                }

                // panel images are only fetched right away for the current and next pages
                boolean fetchPagePanelImage = (idx == mCurrentPageIdx) || (idx == mNextPageIdx);
                boolean pageUpdated = false;
                // Another thread has this page's server fetch in progress. This polls once a
                // second until its entry leaves the list.
                while (mPagesBeingFetchedDetails.contains(currentPage.getLocalId()))
                {
                    Log.d(TAG, "Waiting fetching of page details to finish");
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        Log.d(TAG, e.getMessage());
                    }
                    pageUpdated = true;
                }
                // panels for the page may have been fetched from the server by another thread so just read from database without
                // fetching again from the server
                if (pageUpdated)
                {
                    pagePanelList = PersistManager.readField("comicPageId", currentPage.getId(), "displayOrder", " ASC", ComicPanel.class);
                }
                else
                {
                    pagePanelList = fetchPagePanelsAndTheirDetailsFromServer(currentPage, fetchPagePanelImage);
                }
            }

            // The fetch above can take long. Once stop() has run, this leaves without touching
            // state or starting the reader.
            if (mStopped)
            {
                return;
            }

            // comic page panel details and images are only processed for the current and next pages
            if ((idx == mCurrentPageIdx) || (idx == mNextPageIdx))
            {
                // The last page read is only recorded when the page has panels, so a failed fetch
                // does not move it.
                if ((idx == mCurrentPageIdx) && !pagePanelList.isEmpty())
                {
                    // keep track of last page read/displayed
                    mComic.setLastPageRead(currentPage.getLocalId());
                    PersistManager.update(mComic);
                }
                for (int panelIdx = 0; panelIdx < pagePanelList.size(); panelIdx++)
                {
                    ComicPanel comicPanel = (ComicPanel) pagePanelList.get(panelIdx);
                    // enqueue the image to be downloaded if it isn't already downloaded when it's page is scheduled to be read
                    assignFetchImageTask(comicPanel.getPanelImage(), getPanelImageName(comicPanel), FileManager.Directory.APP_DIR);

                    // Resuming only happens on the first load, before startReading has created the
                    // auto reader, and only when the reader was opened to continue reading. Later
                    // page fetches never move the panel index this way.
                    if ((idx == mCurrentPageIdx) && mContinueReading && (mAutoReader == null))
                    {
                        if (currentPage.getLastPanelRead() == comicPanel.getLocalId())
                        {
                            if (mReaderMode == ReaderMode.MANUAL)
                            {
                                mCurrentPanelIdx = panelIdx;
                                Log.d(TAG, "Set mCurrentPanelIdx = " + mCurrentPanelIdx);
                            }
                            else
                            {
                                // In auto mode the index is set one before the last panel read,
                                // because the first timer tick resolves FORWARD and increments it
                                // back onto that panel. When the last panel read is the first one,
                                // this gives -1, which FORWARD turns into 0. Manual mode resumes
                                // through NO_DIRECTION, which shows the index unchanged.
                                mCurrentPanelIdx = panelIdx - 1;
                                Log.d(TAG, "Set mCurrentPanelIdx = " + mCurrentPanelIdx);
                            }
                        }
                    }
                }
                if (idx == mCurrentPageIdx) // create a sparse array identifying panels for thisPage by panel id
                {
                    // This map is replaced together with mCurrentPagePanels. getCurrentPanel and
                    // updateRenderer look panels up here by local id.
                    mCurrentPagePanelsMap = new SparseArray<Model>();
                    for (Model comicPanel : pagePanelList)
                    {
                        mCurrentPagePanelsMap.put(comicPanel.getLocalId(), (ComicPanel) comicPanel);
                    }
                    mCurrentPagePanels = pagePanelList;
                }
                // The reader starts once, on the first load of the current page. Afterwards
                // mAutoReader is set, and page changes only refresh the panel lists.
                if ((mAutoReader == null) && (idx == mCurrentPageIdx) && !mStopped)
                {
                    startReading(); // start reader
                }
            }
            Log.d(TAG, "Finished fetching comic page details of page " + (idx + 1));
        }
    }

    /**
     * Resolves the next panel to be displayed on the screen - used for page browsing forward or backward
     * @param direction
     */
    private void resolveComicPanel(Direction direction)
    {
        mLastNavigationDirection = direction;
        if (isCurrentPageDetailsNotFetched())
        {
            return;
        }

        boolean finishedReading = false;
        if (direction == Direction.FORWARD)
        {
            // -1 means no panel has been shown yet, and either direction then starts at the first
            // panel.
            if (mCurrentPanelIdx == -1)
            {
                setToFirstPanel();
            }
            else if (mCurrentPanelIdx < (mCurrentPagePanels.size() - 1))
            {
                mCurrentPanelIdx++;
            }
            else if (mCurrentPanelIdx == (mCurrentPagePanels.size() - 1))
            {
                // move on to the next page
                resolveCurrentPage(Direction.FORWARD);
                if (isCurrentPageDetailsNotFetched())
                {
                    return;
                }
                // The page index only stays the same when already on the last page, so the comic
                // is finished.
                if (mCurrentPageIdx != mPreviousPageIdx)
                {
                    setToFirstPanel(); // page changes set currentPanelIdx to 0
                }
                else
                {
                    finishedReading = true;
                }
            }
        }
        else if (direction == Direction.BACKWARD)
        {
            // Going back from the first panel of the first page is ignored.
            if ((mCurrentPanelIdx == 0) && (mCurrentPageIdx == 0))
            {
                return; // ignore the request it's invalid
            }
            else if (mCurrentPanelIdx == -1)
            {
                setToFirstPanel();
            }
            else if (mCurrentPanelIdx > 0)
            {
                mCurrentPanelIdx--;
            }
            else if (mCurrentPanelIdx == 0)
            {
                // move back to the previous page
                resolveCurrentPage(Direction.BACKWARD);
                if (isCurrentPageDetailsNotFetched())
                {
                    return;
                }
                setToLastPanel(); // page changes set currentPanelIdx to max
            }
        }
        else if (direction == Direction.NO_DIRECTION)
        {
            // if the panel index lies beyond the current page, move on to the next page
            int panelIdxOverflow = mCurrentPanelIdx - (mCurrentPagePanels.size() - 1);
            // Overflow counts how far the index runs past this page's last panel. With 5 panels
            // (last index 4) and mCurrentPanelIdx 6, overflow is 2, so the reader moves to the
            // next page and shows its panel at index 1. Index 5 would map to index 0. A zero or
            // negative overflow keeps the index on this page as it is.
            if (panelIdxOverflow > 0)
            {
                resolveCurrentPage(Direction.FORWARD);
                if (isCurrentPageDetailsNotFetched())
                {
                    return;
                }
                if (mCurrentPageIdx != mPreviousPageIdx)
                {
                    setToNthPanel(panelIdxOverflow - 1);
                }
                else
                {
                    // The page index did not move, so this was already the last page and the
                    // overflow ends the comic.
                    finishedReading = true;
                }
            }
        }

        if (finishedReading)
        {
            Log.d(TAG, "Finished reading comic");
            GeneralUtils.awardUserPoints(Constants.FINISHED_ISSUE_POINTS);
            mReader.runOnUiThread(new Runnable() {
                public void run() {
                    mReader.finish();
                }
            });
            return;
        }

        ComicPanel currentPanel = (ComicPanel) mCurrentPagePanels.get(mCurrentPanelIdx);
        mDuration = currentPanel.getDisplayDuration();

        setCurrentPanelId(currentPanel.getLocalId());
        mUpdateRenderer.update();
        if (mFlipped)
        {
            mFlipped = !mFlipped;
        }

        // since panel to be displayed is set, also update page record to reflect the last panel read
        ComicPage currentPage = (ComicPage) mComicPages.get(mCurrentPageIdx);
        // This record is what a later resume matches in fetchComicPageDetails.
        currentPage.setLastPanelRead(currentPanel.getLocalId());
        PersistManager.update(currentPage);
        Log.d(TAG, "Updating comic's last page read with last panel read " + currentPage.getLastPanelRead());
    }

    /**
     * Show a toast notification to user if panel details couldn't be fetched for the current page
     * @return
     */
    private boolean isCurrentPageDetailsNotFetched()
    {
        // An empty list means the server fetch failed, was cut short by stop(), or the page has no
        // panels. Any of these ends reading.
        if (mCurrentPagePanels.isEmpty())
        {
            // The finish is posted only while not yet stopped, and stop() itself runs on the UI
            // thread as part of it.
            if (!mStopped)
            {
                mReader.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        stop();
                        mReader.hideProgressBar();
                        mReader.finish();
                        Toast.makeText(mReader.getApplicationContext(), "Couldn't fetch comic page details. Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Moves the current page one page in the given direction and, if the page changed, fetches the details of the new
     * current and next pages
     * @param direction
     */
    private void resolveCurrentPage(Direction direction)
    {
        // Callers compare against this to tell whether the page actually moved.
        mPreviousPageIdx = mCurrentPageIdx;
        if (direction == Direction.FORWARD)
        {
            if (mCurrentPageIdx < mComicPages.size() - 1)
            {
                mCurrentPageIdx++;
            }
        }
        else if (direction == Direction.BACKWARD)
        {
            if (mCurrentPageIdx > 0)
            {
                mCurrentPageIdx--;
            }
        }

        mNextPageIdx = (mCurrentPageIdx + 1 < mComicPages.size()) ? mCurrentPageIdx + 1 : mCurrentPageIdx;

        // The new current page is fetched on this thread, so mCurrentPagePanels is replaced before
        // the caller indexes into it. The next page is prefetched in the background. At either end
        // of the comic the index stays put and nothing is fetched.
        if (mCurrentPageIdx != mPreviousPageIdx)
        {
            fetchComicPageDetails(mCurrentPageIdx, mCurrentPageIdx);
            new HandlerThread("FetchComicPageDetails", Process.THREAD_PRIORITY_BACKGROUND)
            {
                public void run()
                {
                    fetchComicPageDetails(mNextPageIdx, mNextPageIdx);
                }
            }.start();
        }
    }

    private void setCurrentPanelId(int localId)
    {
        mCurrentPanelId = localId;
    }

    private void setToFirstPanel()
    {
        mCurrentPanelIdx = 0;
    }

    private void setToNthPanel(int nth)
    {
        mCurrentPanelIdx = nth;
    }

    private void setToLastPanel()
    {
        mCurrentPanelIdx = mCurrentPagePanels.size() -1;
    }

    public ComicPanel getCurrentPanel()
    {
        // This returns null if mCurrentPanelId is not a panel of the current page.
        return (ComicPanel) mCurrentPagePanelsMap.get(mCurrentPanelId);
    }

    public int getCurrentPanelIdx()
    {
        return mCurrentPanelIdx;
    }

    public int getCurrentPageIdx()
    {
        return mCurrentPageIdx;
    }

    public ComicPage getCurrentComicPage()
    {
        return (ComicPage) mComicPages.get(mCurrentPageIdx);
    }

    /**
     * Lays out the panel within the given coordinates and fills any remaining space with its neighbouring panels.
     * panelForm is the panel's alignment in the coordinates: SPACE_ALIGNMENT_MIDDLE shares the remaining space
     * between the previous and next panels, SPACE_ALIGNMENT_TOPLEFT fills it with the next panels and
     * SPACE_ALIGNMENT_BOTTOMRIGHT fills it with the previous panels
     */
    public void setDrawablePanelLocation(DrawablePanel panel, SpaceCoordinates coordinates, int panelForm)
    {
        // A null panel ends the recursion at either end of the chain. Recursion also stops once
        // the leftover strip is no more than EMPTY_H_DELTA or EMPTY_W_DELTA (10 px).
        if (panel == null)
        {
            return;
        }

        int difference;
        if (panelForm == DrawablePanel.SPACE_ALIGNMENT_MIDDLE)
        {
            panel.setDrawLocation(coordinates, panelForm);
            // the panel is centred, so half of the free space lies on either side of it
            int heightDifference = (coordinates.getHeight() - panel.getHeight()) / 2;
            int widthDifference = (coordinates.getWidth() - panel.getWidth()) / 2;

            // With 1000 px of height and an 800 px panel, each side gets 100 px: the top strip
            // goes to the previous panel and the bottom strip to the next. Width is only shared
            // out when the height leaves 10 px or less per side.
            if (heightDifference > EMPTY_H_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x,
                        coordinates.getTopLeft().y + heightDifference), new Point(coordinates.getBottomRight().x,
                        coordinates.getTopRight().y + heightDifference), new Point(coordinates.getTopLeft().x,
                        coordinates.getTopLeft().y), new Point(coordinates.getTopRight().x, coordinates
                        .getTopRight().y));
                setDrawablePanelLocation(panel.getPrevPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);

                sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x, coordinates
                        .getBottomLeft().y), new Point(coordinates.getBottomRight().x, coordinates
                        .getBottomRight().y), new Point(coordinates.getBottomLeft().x, coordinates
                        .getBottomLeft().y - heightDifference), new Point(coordinates.getBottomRight().x, coordinates
                        .getBottomRight().y - heightDifference));
                setDrawablePanelLocation(panel.getNextPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
            }
            else if (widthDifference > EMPTY_W_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x,
                        coordinates.getBottomLeft().y), new Point(coordinates.getBottomLeft().x
                        + widthDifference, coordinates.getBottomRight().y), new Point(coordinates
                        .getTopLeft().x, coordinates.getTopLeft().y), new Point(coordinates.getTopLeft().x
                        + widthDifference, coordinates.getTopRight().y));
                setDrawablePanelLocation(panel.getPrevPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);

                sl = new SpaceCoordinates(new Point(coordinates.getBottomRight().x - widthDifference, coordinates
                        .getBottomLeft().y), new Point(coordinates.getBottomRight().x, coordinates
                        .getBottomRight().y), new Point(coordinates.getTopRight().x - widthDifference, coordinates
                        .getTopLeft().y), new Point(coordinates.getTopRight().x, coordinates
                        .getTopRight().y));
                setDrawablePanelLocation(panel.getNextPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
            }
        }
        else if (panelForm == DrawablePanel.SPACE_ALIGNMENT_TOPLEFT)
        {
            panel.setDrawLocation(coordinates, panelForm); //  coordinates here contains draw coordinates for the panel

            // Top-left hands the leftover to the next panel. It gets a strip of height difference
            // along the bottom edge, or else a strip of width difference along the right edge. For
            // example, 1000 px of space and a 700 px panel leave a 300 px bottom strip.
            difference = coordinates.getHeight() - panel.getHeight();
            if (difference > EMPTY_H_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x,
                        coordinates.getBottomLeft().y), new Point(coordinates.getBottomRight().x, coordinates
                        .getBottomRight().y), new Point(coordinates.getBottomLeft().x, coordinates
                        .getBottomLeft().y - difference), new Point(coordinates.getBottomRight().x, coordinates
                        .getBottomRight().y - difference));
                setDrawablePanelLocation(panel.getNextPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
            }
            else if ((difference = (coordinates.getWidth() - panel.getWidth())) > EMPTY_W_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomRight().x
                        - difference, coordinates.getBottomLeft().y), new Point(coordinates.getBottomRight().x,
                        coordinates.getBottomRight().y), new Point(coordinates.getTopRight().x - difference,
                        coordinates.getTopLeft().y), new Point(coordinates.getTopRight().x,
                        coordinates.getTopRight().y));
                setDrawablePanelLocation(panel.getNextPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
            }
        }
        else if (panelForm == DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT)
        {
            panel.setDrawLocation(coordinates, panelForm);

            // Bottom-right mirrors top-left for the previous panel, using a strip along the top
            // edge or else along the left edge.
            difference = coordinates.getHeight() - panel.getHeight();
            if (difference > EMPTY_H_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x,
                        coordinates.getTopLeft().y + difference), new Point(coordinates.getBottomRight().x,
                        coordinates.getTopRight().y + difference), new Point(coordinates.getTopLeft().x,
                        coordinates.getTopLeft().y), new Point(coordinates.getTopRight().x, coordinates
                        .getTopRight().y));
                setDrawablePanelLocation(panel.getPrevPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);
            }
            else if ((difference = (coordinates.getWidth() - panel.getWidth())) > EMPTY_W_DELTA)
            {
                SpaceCoordinates sl = new SpaceCoordinates(new Point(coordinates.getBottomLeft().x,
                        coordinates.getBottomLeft().y), new Point(coordinates.getBottomLeft().x
                        + difference, coordinates.getBottomRight().y), new Point(coordinates
                        .getTopLeft().x, coordinates.getTopLeft().y), new Point(coordinates.getTopLeft().x
                        + difference, coordinates.getTopRight().y));
                setDrawablePanelLocation(panel.getPrevPanel(), sl, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);
            }
        }
    }

    private DrawablePanel buildDrawablePanel()
    {
        // if the panelImage couldn't be fetched from local storage or remote server there is no need to build
        // a DrawablePanel because we're not going to draw anything
        if (mComicPanelImage == null)
        {
            return null;
        }

        DrawablePanel thisPanel = new DrawablePanel(mComicPanelImage, mComicPanelImageName, getCurrentPanel().getDisplayDuration());
        thisPanel.setPanelPage(mCurrentPageIdx); // thisPanel refers to the panel currently displayed by the consuming activity

        List<Model> nextPanels = new ArrayList<Model>();
        nextPanels.addAll(mCurrentPagePanels);
        // retrieve the next page panels
        if ((mCurrentPageIdx + 1) < mComicPages.size())
        {
            List<Model> nextPagePanels = PersistManager.readField("comicPageId", mComicPages.get(mNextPageIdx).getId(), "displayOrder", " ASC", ComicPanel.class);
            nextPanels.addAll(nextPagePanels);
        }

        // nextPanels holds this page's panels followed by the next page's, so an index past this
        // page continues on the next one. With 3 panels on this page and mCurrentPanelIdx 2, the
        // chain takes indices 3 to 6, all from the next page. At most 4 panels follow the current
        // one, and fewer near the end of the list.
        int nextPanelIdx = mCurrentPanelIdx + 1; // holds the index of the panel next to mCurrentPanel in nextPanels
        int limit = nextPanelIdx + 4;
        limit = (limit > nextPanels.size()) ? nextPanels.size() : limit;
        DrawablePanel prevPanel = thisPanel; // refers to the previous panel to be displayed by the consuming activity
        for (int idx = nextPanelIdx; idx < limit; idx++)
        {
            ComicPanel otherPanel = (ComicPanel) nextPanels.get(idx);
            String otherName = getPanelImageName(otherPanel);
            Bitmap otherImage;
            // Image names are built from page id and local id, so an equal name means the same
            // panel. Its bitmap is reused instead of being decoded again.
            if (prevPanel.getName().equals(otherName))
            {
                otherImage = prevPanel.getPanelBitmap();
            }
            else
            {
                otherImage = getPanelImageToDisplay(otherPanel.getPanelImage(), otherName, FileManager.Directory.APP_DIR, false);
            }
            // loadActively is false here, so nothing is fetched from the network. The chain ends
            // at the first panel whose image is not yet on disk.
            if (otherImage == null) // otherImage isn't available locally, so we'll stop building here
            {
                break;
            }

            DrawablePanel otherDrawablePanel = new DrawablePanel(otherImage, otherName, otherPanel.getDisplayDuration());
            // Any panel not on the current page is tagged as the following page, since nextPanels
            // only holds the current and next pages.
            otherDrawablePanel.setPanelPage(otherPanel.getComicPageId() == mComicPages.get(mCurrentPageIdx).getId() ? mCurrentPageIdx : mCurrentPageIdx + 1);
            prevPanel.setNextPanel(otherDrawablePanel);
            otherDrawablePanel.setPrevPanel(prevPanel);

            prevPanel = otherDrawablePanel;
        }
        return thisPanel;
    }

    /**
     * Determine the panels to display on the next frame of the current panel displayed.
     */
    private void updateRenderer()
    {
        ComicPanel comicPanel = (ComicPanel) mCurrentPagePanelsMap.get(mCurrentPanelId);
        mComicPanelImageName = getPanelImageName(comicPanel);
        mComicPanelImage = getPanelImageToDisplay(comicPanel.getPanelImage(), mComicPanelImageName, FileManager.Directory.APP_DIR, true);
        
        if (mReader.isGL2Supported())
        {
            // This returns null exactly when mComicPanelImage is null, which the check below
            // relies on before using thisPanel.
            DrawablePanel thisPanel = buildDrawablePanel();

            // skip redrawing if mComicPanelImage is null
            if (mComicPanelImage != null)
            {
                // at this point just find the available spaces not filled by drawables and use the already constructed
                // drawables to fill this space
                setDrawablePanelLocation(thisPanel, mScreenSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);

                DrawablePanel towardsNextPanel = thisPanel.getNextPanel();
                if (towardsNextPanel != null)
                {
                    // The location from the first pass is kept before the next panel is laid out
                    // again against the full screen. That second layout reassigns its and its
                    // followers' rects, which the loops below shift. If there was no earlier
                    // location, the first pass left no room for it, and each rect is moved right
                    // by this panel's right edge. With this panel ending at x 1080, a rect
                    // spanning 0..1080 becomes 1080..2160. Otherwise each rect is offset by the
                    // old location's top-left corner.
                    Rect oldDrawLocation = towardsNextPanel.getDrawLocation();
                    setDrawablePanelLocation(towardsNextPanel, mScreenSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
                    Rect drawLocation;
                    if (oldDrawLocation == null)
                    {
                        for (; towardsNextPanel != null; towardsNextPanel = towardsNextPanel.getNextPanel())
                        {
                            drawLocation = towardsNextPanel.getDrawLocation();
                            if (drawLocation == null)
                            {
                                break;
                            }
                            drawLocation.left = drawLocation.left + thisPanel.getDrawLocation().right;
                            drawLocation.right = drawLocation.right + thisPanel.getDrawLocation().right;
                            towardsNextPanel.setDrawLocation(drawLocation);
                        }
                    }
                    else
                    {
                        for (; towardsNextPanel != null; towardsNextPanel = towardsNextPanel.getNextPanel())
                        {
                            drawLocation = towardsNextPanel.getDrawLocation();
                            if (drawLocation == null)
                            {
                                break;
                            }

                            drawLocation.left += oldDrawLocation.left;
                            drawLocation.right += oldDrawLocation.left;
                            drawLocation.top += oldDrawLocation.top;
                            drawLocation.bottom += oldDrawLocation.top;
                            towardsNextPanel.setDrawLocation(drawLocation);
                        }
                    }
                }
    
                mReader.hideProgressBar();
                mReader.setPanelImage(thisPanel);
            }
        }
        else
        {
            mReader.hideProgressBar();
            mReader.setPanelImage(mComicPanelImage);
        }

        // This resumes the countdown paused by update(). The display duration was set when the
        // panel was resolved.
        mAutoReader.proceed(); // a panel has been read and the next image can now be displayed
        // Page info appears on reaching a page's first panel, but not when arriving there by
        // moving backward.
        if ((mCurrentPanelIdx == 0) && (mLastNavigationDirection != Direction.BACKWARD))
        {
            mReader.showPageInfo("Page " + (mCurrentPageIdx + 1) +" of " + mComicPages.size());
        }

        if (mFadeOutPageControls)
        {
            mFadeOutPageControls = false;
            mReader.fadeOutPageControls();
        }
    }

    public void previousComicPagePanel()
    {
        mFlipped = true;
        mFlipDirection = Direction.BACKWARD;
        handleUserNavigation();
    }

    public void nextComicPagePanel()
    {
        mFlipped = true;
        mFlipDirection = Direction.FORWARD;
        handleUserNavigation();
    }

    public void firstComicPagePanel()
    {
        if (mReaderMode == ReaderMode.MANUAL)
        {
            mFlipped = true;
            setToFirstPanel();
            mFlipDirection = Direction.NO_DIRECTION;
            handleUserNavigation();
        }
    }

    public void nThComicPagePanel(int nth)
    {
        mFlipped = true;
        setToNthPanel(nth);
        mFlipDirection = Direction.NO_DIRECTION;
        handleUserNavigation();
    }

    public void lastReadComicPagePanel()
    {
        if (mReaderMode == ReaderMode.MANUAL)
        {
            mFlipped = true;
            mFlipDirection = Direction.NO_DIRECTION;
            handleUserNavigation();
        }
    }

    public void lastComicPagePanel()
    {
        if (mReaderMode == ReaderMode.MANUAL)
        {
            mFlipped = true;
            setToLastPanel();
            mFlipDirection = Direction.NO_DIRECTION;
            handleUserNavigation();
        }
    }

    public void handleUserNavigation()
    {
        new HandlerThread("UserNavigationHandler", Process.THREAD_PRIORITY_BACKGROUND)
        {
            public void run()
            {
                resolveComicPanel(mFlipDirection);
            }
        }.start();
    }

    public void toggleReaderMode()
    {
        if (mReaderMode == ReaderMode.AUTO)
        {
            mReaderMode = ReaderMode.MANUAL;
        }
        else if (mReaderMode == ReaderMode.MANUAL)
        {
            mReaderMode = ReaderMode.AUTO;
        }
        mReader.toggleReadModeButton(mReaderMode.toString());
    }

    public ReaderMode getReaderMode()
    {
        return mReaderMode;
    }

    public void stop()
    {
        // Threads only see their flags on their next poll, so each stops within one sleep, up to 2
        // s for an idle FetchImageTask.
        for (int x = 0; x < mFetchImageTaskList.size(); x++)
        {
            mFetchImageTaskList.get(x).shutDown();
        }
        if (mUpdateRenderer != null)
        {
            mUpdateRenderer.shutDown();
        }
        if (mAutoReaderTimerHandler != null)
        {
            mAutoReaderTimerHandler.shutDown();
        }

        mStopped = true;
        Log.d(TAG, "Reader stopped");
    }

    public void resetAutoReaderDuration()
    {
        mDuration = 0;
    }

    public void setAutoReaderDuration(int duration)
    {
        mDuration = duration;
    }

    /**
     * Fetch the list of comic panels for the comic page from the server
     * @param comicPage
     * @param includeImage - flag indicating whether comic panel images are to be queued for fetching along with the panels list
     *
     * @return List<Model> containing the comic panels fetched from the server
     */
    private List<Model> fetchPagePanelsAndTheirDetailsFromServer (ComicPage comicPage, boolean includeImage)
    {
        // Marking the page as in flight makes fetchComicPageDetails on other threads wait and then
        // read from the database. Every return below removes the mark.
        synchronized(mPagesBeingFetchedDetails)
        {
            mPagesBeingFetchedDetails.add(comicPage.getLocalId());
        }

        List<Model> comicPanelList = new ArrayList<Model>();
        List<ComicPanel> pagePanels = fetchPanelsFromServer(comicPage.getId());

        // abort further processing if the reader was stopped while fetching
        if (mStopped)
        {
            synchronized(mPagesBeingFetchedDetails)
            {
                mPagesBeingFetchedDetails.remove(Integer.valueOf(comicPage.getLocalId()));
            }
            // The empty list is treated by callers as a page whose details couldn't be fetched.
            return comicPanelList;
        }

        if (pagePanels != null)
        {
            for (ComicPanel panel : pagePanels)
            {
                PersistManager.create(panel);
                comicPanelList.add(panel);
                if (includeImage)
                {
                    assignFetchImageTask(panel.getPanelImage(), getPanelImageName(panel), FileManager.Directory.APP_DIR);
                }
            }
        }
        synchronized(mPagesBeingFetchedDetails)
        {
            mPagesBeingFetchedDetails.remove(Integer.valueOf(comicPage.getLocalId()));
        }
        return comicPanelList;
    }

    public List<ComicPanel> fetchPanelsFromServer(int comicPageId)
    {
        String url = NRequest.getRequest(String.format("http://reader-api.example/rest/api/comic-panels/%d", comicPageId));
        // The response string is parsed as a JSON array of panels. A null response gives null,
        // which the caller turns into an empty list.
        if (url != null)
        {
            Type listType = new TypeToken<ArrayList<ComicPanel>>(){}.getType();
            return (List<ComicPanel>) new Gson().fromJson(url, listType);

        }
        return null;
    }

    /**
     * Place image to be fetched onto the FetchImageTask queue, unless the same image is already queued
     * @param imageUrl
     * @param persistName
     */
    private void assignFetchImageTask(String imageUrl, String persistName, FileManager.Directory dir)
    {
        FetchImageWork fetchImageWork = new FetchImageWork(imageUrl, dir, persistName);
        // Duplicates are detected by image URL alone; see FetchImageWork.equals.
        if (!mImagesToFetchQueue.contains(fetchImageWork))
        {
            synchronized(mImagesToFetchQueue)
            {
                mImagesToFetchQueue.add(fetchImageWork);
            }
        }
    }

    private Bitmap getPanelImageToDisplay(String imageUrl, String persistName, FileManager.Directory dir, boolean loadActively)
    {
        File panelImageFile = getPersistedImage(persistName, dir);
        Bitmap bitmap = null;
        // if panel image doesn't exist locally fetch it from remote server and persist the resulting image
        if (!panelImageFile.exists() && loadActively)
        {
            mReader.displayProgressBar();
            FetchImageWork fetchImageWork = new FetchImageWork(imageUrl, dir, persistName);
            // if the FetchImageWork for the current panel is queued but not first in line, take it off the queue
            // so the image is fetched directly below
            if (mImagesToFetchQueue.contains(fetchImageWork))
            {
                if (mImagesToFetchQueue.indexOf(fetchImageWork) != 0)
                {
                    synchronized(mImagesToFetchQueue)
                    {
                        mImagesToFetchQueue.remove(fetchImageWork);
                    }
                }
            }

            // wait for the panel image to be fetched by one of the running FetchImageTask
            while (mImagesToFetchQueue.contains(fetchImageWork))
            {
                Log.d(TAG, "Waiting FetchImageTask to finish fetching image to display");
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    Log.d(TAG, e.getMessage());
                }
            }
            // now just verify the image always and display
            panelImageFile = getPersistedImage(persistName, dir);
            if (!panelImageFile.exists())
            {
                // These decoded bytes are only the result if saving fails. Once the file is
                // written, the decode below replaces this bitmap with one read from the file.
                byte[] imageBytes = fetchImage(imageUrl);
                if (imageBytes != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
                // write external storage
                saveImageToFile(imageBytes, persistName, dir);
            }
        }
        // This is also reached when loadActively is false. In that case only an image already on
        // disk is returned, and null means it isn't stored locally yet.
        if (panelImageFile.exists())
        {
            bitmap = BitmapFactory.decodeFile(panelImageFile.getPath());
        }
        return bitmap;
    }

    /**
     * Class responsible for maintaining the timing logic for auto reading panels. When auto reading is on, panels are
     * moved forward in time and display, this class works with sibling UpdateRenderer to synchronize the auto reading
     * process
     */
    public class AutoReader extends TimerTask
    {
        boolean mIsPaused = false; // auto reader isn't done reading the current panel
        boolean mIsPausedIndefinitely = false; // auto reader had to pause till external event stops it being so

        public boolean isPausedIndefinitely()
        {
            return mIsPausedIndefinitely;
        }
        
        public void pauseIndefinitely()
        {
            mIsPausedIndefinitely = true;
        }
        
        public void cancelPauseIndefinitely()
        {
            mIsPausedIndefinitely = false;
        }

        public boolean isPaused()
        {
            return mIsPaused;
        }
        public void pause()
        {
            mIsPaused = true;
        }

        public void proceed()
        {
            mIsPaused = false;
        }

        public void run()
        {
            // This runs on the TimerHandler thread once a second. Forward is forced so that a
            // direction left by manual navigation doesn't carry into auto reading.
            if (mReaderMode == ReaderMode.AUTO && !mIsPaused && !mIsPausedIndefinitely)
            {
                if (mFlipDirection != Direction.FORWARD)
                {
                    mFlipDirection = Direction.FORWARD;
                }
                // controller only decides to forward the current panel to the framework for rendering if auto reader
                // isn't paused and the current duration gets to zero
                if (mDuration == 0)
                {
                    if (mReader.isGL2Supported())
                    {
                        mReader.animateToNextPanel();
                        // wait until the animation to the next panel is complete
                        while (!mReader.isPanelAnimationComplete())
                        {
                            try
                            {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    resolveComicPanel(mFlipDirection);
                }
                // handle decrements to duration after animation to next has executed
                if (mDuration -1 >= 0)
                {
                    mDuration--;
                }
                else if ((mDuration -1) < 0) // mDuration is now negative so overflow
                {
                    mDuration = 0;
                }
            }
        }
    }

    /**
     * This thread refreshes the reader's display whenever a new panel has been resolved
     */
    private class UpdateRenderer extends HandlerThread
    {
        private boolean mUpdate = false;
        private boolean mShutDown = false;

        public UpdateRenderer()
        {
            super("UpdateRenderer", Process.THREAD_PRIORITY_BACKGROUND);
            // A daemon thread does not keep the process alive.
            setDaemon(true);
        }

        public void run()
        {
            while (!mShutDown)
            {
                // Requests coalesce, so several update() calls within one 20 ms poll cause a
                // single render. The flag is cleared before rendering, so an update that arrives
                // mid-render triggers another pass.
                if (mUpdate)
                {
                    mUpdate = false;
                    updateRenderer();
                }
                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    Log.d(TAG, e.getMessage());
                }
            }
            Log.d(TAG, "UpdateRenderer stopped");
        }

        public void update()
        {
            // Pausing the auto reader stops the countdown while the renderer loads and displays
            // the panel. updateRenderer calls proceed() once the panel is shown.
            mUpdate = true;
            mAutoReader.pause();
        }

        public void shutDown()
        {
            mShutDown = true;
        }
    }

    /**
     * This thread is responsible for fetching the images for the panels from the server
     */
    private class FetchImageTask extends HandlerThread
    {
        boolean mIsShutDown = false;
        FetchImageWork mFetchImageWork = null;

        public FetchImageTask()
        {
            super("FetchImageTask", Process.THREAD_PRIORITY_BACKGROUND);
            setDaemon(true);
        }

        public void shutDown()
        {
            mIsShutDown = true;
        }

        public void run()
        {
            while (!mIsShutDown)
            {
                // Work is taken from the head under the lock, but the download runs outside it, so
                // other tasks and producers are not blocked meanwhile.
                synchronized (mImagesToFetchQueue)
                {
                    if (!mImagesToFetchQueue.isEmpty())
                    {
                        mFetchImageWork = (FetchImageWork) mImagesToFetchQueue.get(0);
                        mImagesToFetchQueue.remove(mFetchImageWork);
                        Log.d(TAG, "FetchImageTask: Fetching image with image url " + mFetchImageWork.mImageUrl + " ...");
                    }
                    else
                    {
                        mFetchImageWork = null;
                    }
                }
                if (mFetchImageWork != null)
                {
                    File file = getPersistedImage(mFetchImageWork.mRelativePath, mFetchImageWork.mDir);
                    // An image already on disk is not fetched again, so re-queueing a stored image
                    // costs only this check.
                    if (!file.exists())
                    {
                        byte[] imageBytes = fetchImage(mFetchImageWork.mImageUrl);
                        if (!(saveImageToFile(imageBytes, mFetchImageWork.mRelativePath, mFetchImageWork.mDir)))
                        {
                            Log.d(TAG, "FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " wasn't persisted locally. Error saving to file or image wasn't fetched successfully.");
                        }
                        else
                        {
                            Log.d(TAG, "FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " was successfully fetched and saved locally.");
                        }
                    }
                    else
                    {
                        Log.d(TAG, "FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " exists locally. Fetch aborted!");
                    }
                }
                else // nothing to fetch, wait for two seconds before polling the queue again
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
            Log.d(TAG, "FetchImageTask stopped");

            // Every task clears the shared queue when it exits, so no queued work survives stop().
            synchronized(mImagesToFetchQueue)
            {
                mImagesToFetchQueue.clear();
            }
        }
    }

    public class FetchImageWork
    {
        String mImageUrl;
        String mRelativePath;
        FileManager.Directory mDir;
        
        public FetchImageWork(String imageUrl, FileManager.Directory dir, String relativePath)
        {
            mImageUrl = imageUrl;
            mRelativePath = relativePath;
            mDir = dir;
        }
        
        /**
         * Equality and hash use only the image URL. Works with the same URL but a different file
         * name or directory therefore count as duplicates. contains, indexOf and remove on
         * mImagesToFetchQueue depend on this. The hash is 291 plus the URL's hash, or 291 for a
         * null URL.
         */
        @Override
        public int hashCode()
        {
            int hash = 291;
            hash = hash + (null == mImageUrl ? 0 : mImageUrl.hashCode());
            return hash;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof FetchImageWork)
            {
                FetchImageWork other = (FetchImageWork) obj;
                return mImageUrl.equals(other.mImageUrl);
            }
            else
            {
                return false;
            }
        }
    }

    private byte[] fetchImage(String imageUrl)
    {
        String params = NRequest.getUrlKey(imageUrl);
        // The image is requested at the display height and width.
        return NRequest.fetchImage(String.format("http://reader-api.example/rest/api/get-image%s/%d/%d", params, Application.getInstance().getDisplayHeight(), Application.getInstance().getDisplayWidth()), 0);
    }

    private File getPersistedImage(String persistName, FileManager.Directory dir)
    {
        return FileManager.getFileHandle(persistName, dir);
    }

    private boolean saveImageToFile(byte[] bitmap, String persistName, FileManager.Directory dir)
    {
        if (bitmap != null)
        {
            return FileManager.writeToFile(FileManager.getFileHandle(persistName, dir), bitmap);
        }
        return false;
    }

    private String getPanelImageName(ComicPanel comicPanel)
    {
        // Comic page id 12 and local id 5 give Panel-12-5.jpg.
        return "Panel-" + comicPanel.getComicPageId() + "-" + comicPanel.getLocalId() + ".jpg";
    }

    public enum Direction
    {
        FORWARD, BACKWARD, NO_DIRECTION
    }

    public enum ReaderMode
    {
        /**
         * MANUAL displays as SWIPE; toString supplies the mode button label.
         */
        AUTO("AUTO"), MANUAL("SWIPE");

        String name;

        ReaderMode(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    public MediaItem getComic()
    {
        return mComic;
    }

    public AutoReader getAutoReader()
    {
        return mAutoReader;
    }

    public void pauseAutoReader()
    {
        if (mAutoReader != null)
        {
            mAutoReader.pauseIndefinitely();
        }
    }

    public void resumeAutoReader()
    {
        if (mAutoReader != null)
        {
            mAutoReader.cancelPauseIndefinitely();
        }
    }

    /**
     * A version of HandlerThread that runs its action periodically
     */
    private class TimerHandler extends HandlerThread
    {
        private Runnable toRun = null;
        private long delay = 0;
        private long period = 0;
        private boolean shutDown = false;
        public TimerHandler(Runnable toRun, long delay, long period)
        {
            super("TimerHandler", Process.THREAD_PRIORITY_BACKGROUND);
            setDaemon(true);

            this.toRun = toRun;
            this.delay = delay;
            this.period = period;
        }

        public void run()
        {
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
                Log.d(TAG, e.getMessage());
            }
            // The period is slept after each run, so the effective interval is the period plus the
            // run time. An interrupt only cuts a sleep short; only shutDown() ends the loop.
            while (!shutDown)
            {
                toRun.run();
                try
                {
                    Thread.sleep(period);
                }
                catch (InterruptedException e)
                {
                    Log.d(TAG, e.getMessage());
                }
            }
        }

        public void shutDown()
        {
            shutDown = true;
        }
    }
}
