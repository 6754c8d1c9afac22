/*
 * Shows a wallpaper's media image in a dialog sized by the wall_popup_height dimension and, when
 * opened with SET_WALL true, adds a button that sets it as the device wallpaper. That button uses
 * the file on disk if present and otherwise queues a DownloadManager download. A broadcast
 * receiver, registered only in that mode, waits for the matching completion, then sets the
 * wallpaper and closes the dialog. The receiver is registered in onCreateDialog and released in
 * onDestroy.
 */
package com.galtara.afrocomix;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.network.NRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WallpaperPopupFragment extends DialogFragment
{
	/**
	 * Argument keys written by newInstance and read in onCreate.
	 */
	public static final String MEDIA_ITEM = "MEDIA_ITEM";
	public static final String SET_WALL = "SET_WALL";

	private MediaItem mMediaItem;
	/**
	 * True adds the set-wallpaper button and the download receiver; false gives a preview only.
	 */
	private boolean mSetWall;

	private DownloadManager mDownloadManager;
	/**
	 * Id of the last queued download, compared with each completion broadcast.
	 */
	private long mDownloadReference;
	private ProgressBar mDownloadProgressBar;
	private Button mSetWallBt;
	/**
	 * Null unless the dialog was built in set mode, which is why onDestroy checks it before
	 * unregistering.
	 */
	private BroadcastReceiver mDownloadReceiver;

	public static WallpaperPopupFragment newInstance(MediaItem mediaItem, boolean showWall)
	{
		WallpaperPopupFragment fragment = new WallpaperPopupFragment();
		Bundle args = new Bundle();
		args.putParcelable(MEDIA_ITEM, mediaItem);
		args.putBoolean(SET_WALL, showWall);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMediaItem = getArguments().getParcelable(MEDIA_ITEM);
		mSetWall = getArguments().getBoolean(SET_WALL);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mDownloadReceiver != null)
		{
			getActivity().unregisterReceiver(mDownloadReceiver);
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_wallpaper_popup, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		Button closeBt = (Button) view.findViewById(R.id.closeBt);

		if (mSetWall)
		{
			// Matches only the queued id; on completion it unlocks the button, applies the
			// wallpaper and closes the dialog, so no second tap is needed.
			mDownloadReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					if (referenceId == mDownloadReference)
					{
						mDownloadProgressBar.setVisibility(View.GONE);
						mSetWallBt.setEnabled(true);

						setWallpaper();
						dismiss();
					}
				}
			};
			getActivity().registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

			mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
			mDownloadProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
					PorterDuff.Mode.MULTIPLY);

			// The set button and progress bar are assigned only in this branch, so every path that
			// touches them starts from this button.
			mSetWallBt = (Button) view.findViewById(R.id.setWallBt);
			mSetWallBt.setVisibility(View.VISIBLE);
			mSetWallBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (wallpaperFileExists())
					{
						setWallpaper();
					}
					else
					{
						downloadWallpaper();
					}
				}
			});
		}

		// A square request, e.g. a 300 pixel dimension loads .../300/300, and it uses the media
		// file rather than the banner image.
		int screenSize = getActivity().getResources().getDimensionPixelSize(R.dimen.wall_popup_height);
		String url = String.format("http://wallpapers.example/rest/api/get-image%s/%d/%d",
				NRequest.getUrlKey(mMediaItem.getMediaFile()), screenSize, screenSize);
		// Glide is bound to this fragment, so the load follows the dialog's lifecycle.
		Glide.with(this).load(url).into(imageView);
		closeBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		dialogBuilder.setView(view);
		return dialogBuilder.create();
	}

	private boolean wallpaperFileExists()
	{
		File file = FileManager.getFileHandle(mMediaItem.getMediaFileName());
		return file.exists();
	}

	/**
	 * Reached only from the set button, so the views it touches are assigned; the purchased flag
	 * is set on the in-memory copy read from the arguments.
	 */
	public void downloadWallpaper()
	{
		mMediaItem.setPurchased(1);
		mSetWallBt.setEnabled(false);
		mDownloadProgressBar.setVisibility(View.VISIBLE);

		try
		{
			mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

			// Same full-screen size as the item screen, height then width, e.g. 1920 by 1080 asks
			// for .../1920/1080.
			String urlAddress = String.format("http://wallpapers.example/rest/api/get-image%s/%d/%d",
					NRequest.getUrlKey(mMediaItem.getMediaFile()), Application.getInstance().getDisplayHeight(), Application.getInstance().getDisplayWidth());

			Uri uri = Uri.parse(urlAddress);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(mMediaItem.getTitle());
			request.setDescription(mMediaItem.getDescription());
			request.setDestinationInExternalFilesDir(getActivity(), "AfroComix",
					mMediaItem.getMediaFileName());
			mDownloadReference = mDownloadManager.enqueue(request);
		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), ex.getMessage());
			// No completion broadcast follows a failed enqueue, so the button and spinner are
			// restored here.
			mDownloadProgressBar.setVisibility(View.GONE);
			mSetWallBt.setEnabled(true);
		}
	}

	/**
	 * Opens the file in a try-with-resources so the stream is closed after WallpaperManager reads
	 * it; an IOException is only logged and shows no toast.
	 */
	private void setWallpaper()
	{
		final File file = FileManager.getFileHandle(mMediaItem.getMediaFileName());
		final WallpaperManager wm = WallpaperManager.getInstance(getActivity().getApplicationContext());
		try (FileInputStream stream = new FileInputStream(file))
		{
			wm.setStream(stream);
			Toast.makeText(getActivity(), getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();

			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), e.getMessage());
		}
	}
}
