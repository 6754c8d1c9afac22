package com.galtara.afrocomix;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SkitWallActivity extends AppCompatActivity {
    // The key for holding an instance of a Skit object
    public static final String MEDIA_ITEM = "MEDIA_ITEM";

    // Reference to the media item
    private MediaItem mMediaItem;

    // Buttons shown
    private Button mSetWallBt;
    private Button mDownloadBt;
    private Button mShareBt;

    // Close button and download progress bar
    private ImageButton mCloseBt;
    private ProgressBar mDownloadProgressBar;

    // Reference to the wallpaper download manager
    private DownloadManager mDownloadManager;
    private long mDownloadReference;
    private BroadcastReceiver mDownloadReceiver;

    // Shows whether the download content will be set or not.
    private boolean mSetWall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skit_wall);

        // Get the media item passed to the activity
        mMediaItem = (MediaItem) getIntent().getParcelableExtra(MEDIA_ITEM);
        // Get references to the views in the activity
        mCloseBt = (ImageButton) findViewById(R.id.closeBt);
        // The buttons
        mShareBt = (Button) findViewById(R.id.shareWallBt);
        mDownloadBt = (Button) findViewById(R.id.downloadWallBt);
        mSetWallBt = (Button) findViewById(R.id.setWallBt);

        // The image presented to the user
        ImageView image = (ImageView) findViewById(R.id.imageView);
        String imageUrl = String.format(
                "http://media.example/rest/api/get-image%s/%d/%d",
                NRequest.getUrlKey(mMediaItem.getMediaFile()),
                Application.getInstance().getDisplayHeight(), Application.getInstance().getDisplayWidth());
        Glide
                .with(this)
                .load(imageUrl)
                .into(image);
        // The download progress bar
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        mDownloadProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Add onclick handlers for the buttons above
        mCloseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Share media item when the share button is clicked
        mShareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                        "http://media.example/rest/api/share-item/%d?t=%d",
                        mMediaItem.getId(), System.currentTimeMillis()));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));

                // Add 5 user points for sharing the file
                GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
            }
        });

        // Link to the set wallpaper and download buttons
        mSetWallBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallpaperFileExists()) {
                    // Simply set the wallpaper when the file exists
                    setWallpaper();
                } else {
                    // Download wallpaper and set onsuccess
                    mSetWall = true;
                    downloadWallpaper();
                }
            }
        });

        // Download the wallpaper unless it already exists
        mDownloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallpaperFileExists()) {
                    Toast.makeText(SkitWallActivity.this, "File already downloaded", Toast.LENGTH_SHORT).show();
                } else {
                    mSetWall = false;
                    downloadWallpaper();
                }
            }
        });

        // Receive download complete intents
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If download reference is equal to the downloadreference of this download, then allow
                // the user to set the wallpaper for this skit item, and set it when that was asked
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == mDownloadReference) {
                    mSetWallBt.setEnabled(true);
                    mDownloadBt.setEnabled(true);
                    if (mSetWall) {
                        setWallpaper();
                    }
                }
                mDownloadProgressBar.setVisibility(View.GONE);
            }
        };
        // Add a download complete filter for the receiver
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
    }

    // Whether the wallpaper file has already been downloaded
    private boolean wallpaperFileExists() {
        File file = FileManager.getFileHandle(mMediaItem.getMediaFileName());
        return file.exists();
    }

    // Download the skit wallpaper from the server
    public void downloadWallpaper() {
        mMediaItem.setPurchased(1);
        mSetWallBt.setEnabled(false);
        mDownloadBt.setEnabled(false);
        mDownloadProgressBar.setVisibility(View.VISIBLE);
        try {
            // Download wallpaper from the url
            mDownloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            String imageUrl = String.format(
                    "http://media.example/rest/api/get-image%s/%d/%d",
                    NRequest.getUrlKey(mMediaItem.getMediaFile()),
                    Application.getInstance().getDisplayHeight(), Application.getInstance().getDisplayWidth());
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
            request.setTitle(mMediaItem.getTitle());
            request.setDescription(mMediaItem.getDescription());
            request.setDestinationInExternalFilesDir(this, "AfroComix", mMediaItem.getMediaFileName());

            mDownloadReference = mDownloadManager.enqueue(request);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
            mSetWallBt.setEnabled(true);
            mDownloadBt.setEnabled(true);
            mDownloadProgressBar.setVisibility(View.GONE);
        }
    }

    // Set wallpaper from a downloaded wallpaper
    private void setWallpaper() {
        File file = FileManager.getFileHandle(mMediaItem.getMediaFileName());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try (FileInputStream stream = new FileInputStream(file)) {
            wallpaperManager.setStream(stream);

            // Notify the user of the wallpaper change
            Toast.makeText(this, getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();

            // Details of the wallpaper that was set
            Bundle bundle = new Bundle();
            bundle.putString("item_id", String.valueOf(mMediaItem.getId()));
            bundle.putString("item_name", mMediaItem.getTitle());
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }
}
