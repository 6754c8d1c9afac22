/*
 * Shows one wallpaper item with its banner image, title, artist, description and price, and lets
 * the user like, bookmark, share, buy, download or set it as wallpaper. The item comes in as a
 * parcelable argument and is held in mMediaItem. The like, bookmark and download paths change it
 * in place and write it back through PersistManager. The main button goes through getWall: a free
 * or purchased item is set as wallpaper if its file is on disk, or else downloaded through
 * DownloadManager, whose completion broadcast re-enables the button. Other items go to
 * purchaseItem. Sign-in goes to LoginActivity with a request code, and onActivityResult resumes
 * the purchase or bookmark flow.
 */
package com.galtara.afrocomix;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.MediaItemStat;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.GsonRequest;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class WallMediaItemFragment extends Fragment
{
	/**
	 * Item shown and changed by this screen; read from the "item" argument in onCreate, and its
	 * liked, wishlist and purchased flags drive the menu icons and the button label.
	 */
	private MediaItem mMediaItem;
	private Button mGetMediaItemBt;
	private MenuItem mBookmarkItem;

	private FirebaseAnalytics mFirebaseAnalytics;
	private DownloadManager mDownloadManager;
	/**
	 * Id returned by the last enqueue; the receiver acts only on completion broadcasts carrying
	 * this id, so other downloads are ignored.
	 */
	private long mDownloadReference;
	private ProgressBar mDownloadProgressBar;
	/**
	 * Country read from shared preferences in onCreate and sent URL-encoded with each like; empty
	 * when none is stored.
	 */
	private String mCountry = "";

	/**
	 * Login request codes: RC_SIGN_IN resumes the purchase flow and RC_SIGN_IN_BOOKMARK resumes the
	 * bookmark flow in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 1002;
	private static final int RC_SIGN_IN_BOOKMARK = 1003;

	/**
	 * Stores the item under the "item" key that onCreate reads back, so the fragment must be built
	 * here for getArguments to hold it.
	 */
	public static WallMediaItemFragment newInstance(MediaItem item)
	{
		WallMediaItemFragment fragment = new WallMediaItemFragment();

		Bundle args = new Bundle();
		args.putParcelable("item", item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mMediaItem = getArguments().getParcelable("item");
		// The same string resource names both the preferences file and the key inside it.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.user_country),
				Context.MODE_PRIVATE);
		mCountry = sharedPreferences.getString(getString(R.string.user_country), "");

		// Needed for onCreateOptionsMenu to run and add the bookmark, like and share items.
		setHasOptionsMenu(true);

		// Pairs with the unregister in onDestroy, so a download that completes while the screen
		// is stopped is still seen.
		getActivity().registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().unregisterReceiver(mDownloadReceiver);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_wall_media_item, container, false);

		final ImageView mediaIV = (ImageView) view.findViewById(R.id.mediaIV);
		TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
		TextView artistTV = (TextView) view.findViewById(R.id.artistTV);
		TextView aboutTV = (TextView) view.findViewById(R.id.aboutTV);
		TextView priceTV = (TextView) view.findViewById(R.id.priceTV);

		mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
		mDownloadProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
				PorterDuff.Mode.MULTIPLY);

		mGetMediaItemBt = (Button) view.findViewById(R.id.getMediaItemBt);
		// Label chosen in order: a purchased or free item reads set wallpaper when its file is
		// already on disk and download wallpaper otherwise, and any other item reads get this
		// wall; getWall follows the same branches.
		mGetMediaItemBt.setText(getString((mMediaItem.getPurchased() == 1 || mMediaItem.isFree())
				? (wallpaperFileExists() ? R.string.set_wallpaper : R.string.download_wallpaper)
				: R.string.get_this_wall));

		mGetMediaItemBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getWall();
			}
		});

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Signoria Bold.ttf");
		titleTV.setText(mMediaItem.getTitle().toUpperCase());
		artistTV.setText(mMediaItem.getArtist());
		aboutTV.setText(mMediaItem.getDescription());
		DecimalFormat df = new DecimalFormat("0.00");
		// Two decimals are always shown, e.g. 5 becomes "5.00" and 0.5 becomes "0.50"; free items
		// show "Free" instead.
		priceTV.setText(mMediaItem.isFree() ? "Free" : df.format(mMediaItem.getAfrocoins()));

		// Waits for the first layout so the ImageView has a measured size to request; before
		// layout its height and width read 0.
		mediaIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Path ends with height then width, e.g. a view 600 pixels high and 400 wide
				// requests .../600/400, so the image is fetched at the view's size.
				String url = String.format("http://wallpapers.example/rest/api/get-image%s/%d/%d",
						NRequest.getUrlKey(mMediaItem.getBannerImage()), mediaIV.getHeight(), mediaIV.getWidth());

				Glide.with(getActivity()).load(url).into(mediaIV);

				// Without removal every later layout pass would load the image again.
				mediaIV.getViewTreeObserver().removeOnGlobalLayoutListener(this); // Remove after setting image
			}
		});

		mediaIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes false, so the popup only previews the image and shows no set button.
				WallpaperPopupFragment.newInstance(mMediaItem, false).show(getActivity().getSupportFragmentManager(), "WallpaperPopupFragment");
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.media_item_activity_menu, menu);

		mBookmarkItem = menu.findItem(R.id.bookmark);
		// Icons mirror the item's stored flags; mBookmarkItem is kept so onActivityResult can
		// update it after sign-in.
		mBookmarkItem.setIcon(mMediaItem.getWishList() == 1 ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);

		MenuItem item = menu.findItem(R.id.like);
		item.setIcon(mMediaItem.getLiked() == 1 ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);
	}

	private void message(final String message)
	{
		message(message, R.color.colorAccent);
	}

	/**
	 * Shows a long Snackbar over the activity's main_content view in the given background color;
	 * the cast means the host must be MediaItemsActivity, and nothing is shown once that activity
	 * reports itself destroyed.
	 */
	private void message(final String message, int color)
	{
		if (((MediaItemsActivity) getActivity()).isActivityDestroyed())
		{
			return;
		}
		Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG)
				.setAction("Action", null);

		View sbView = snackbar.getView();
		sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
		snackbar.show();
	}

	/**
	 * Records a like at most once per item: the icon fills at once, the server reply supplies the
	 * new like count, and an error puts the outline icon back.
	 */
	private void likeItem(final MenuItem item)
	{
		if (mMediaItem.getLiked() == 1)
		{ // already liked
			message(getString(R.string.already_liked));

			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
		// The event is logged before the request, so it is counted even when the request later
		// fails.
		mFirebaseAnalytics.logEvent("like", bundle);

		item.setIcon(R.drawable.ic_favorite_white_24dp);
		// E.g. item 42 with country "South Africa" gives like/42?c=South%20Africa.
		String urlAddress = String.format("http://wallpapers.example/rest/api/like/%d?c=%s", mMediaItem.getId(),
				Uri.encode(mCountry));

		GsonRequest<MediaItemStat> gsonRequest = new GsonRequest<>(urlAddress, MediaItemStat.class, null,
				new Response.Listener<MediaItemStat>()
				{
					@Override
					public void onResponse(final MediaItemStat response)
					{
						// The count and liked flag are saved even when the fragment is gone, so
						// the item stays liked the next time it is opened.
						mMediaItem.setLikes(response.getLikes());
						mMediaItem.setLiked(1);
						PersistManager.update(mMediaItem);
						// the user may have left the screen before the answer came
						if (!isAdded()) return;

						item.setIcon(R.drawable.ic_favorite_white_24dp);
						message(getString(R.string.successfully_rated));
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				if (!isAdded()) return;
				item.setIcon(R.drawable.ic_favorite_border_white_24dp);
				message(getString(R.string.rating_failed));
			}
		});

		// Caching is off so each like reaches the server instead of reusing an earlier response.
		gsonRequest.setShouldCache(false);
		MySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest, "LIKE");
	}

	/**
	 * Flips the wishlist flag, so any value but 1 becomes 1, saves it, then adds or removes the
	 * item's wish-list category row and, for a user with a non-empty id, the user wishlist rows
	 * both locally and on the server.
	 */
	private void toggleWishList(final MenuItem item)
	{
		mMediaItem.setWishList(mMediaItem.getWishList() == 1 ? 0 : 1);
		PersistManager.update(mMediaItem);
		item.setIcon(
				mMediaItem.getWishList() == 1 ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);

		boolean addToWishList = mMediaItem.getWishList() == 1;
		message(getString(addToWishList ? R.string.added_wishlist : R.string.removed_wishlist));

		if (addToWishList)
		{
			// save media item to wish list category
			int categoryId = -1;
			PersistManager.create(new MediaItemCategory(mMediaItem.getId(), categoryId));

			// The user id comes from the AppUser stored with local id 1; an empty id skips the
			// per-user record.
			String user = PersistManager.read(1, AppUser.class).getUserId();
			if (!user.isEmpty())
			{
				AppUserWishlist wishlist = new AppUserWishlist();
				wishlist.setUserId(user);
				wishlist.setMediaItemId(mMediaItem.getId());
				PersistManager.create(wishlist);
				// save on web server
				NRequest.addUserWishlist(wishlist);
			}

			Bundle wishlist = new Bundle();
			wishlist.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
			wishlist.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
			wishlist.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, wishlist);
		}
		else
		{
			List<Model> models = PersistManager.readField(new String[] { "mediaItemId", "categoryId" },
					new Object[] { mMediaItem.getId(), -1 }, MediaItemCategory.class); // category id -1 is wish list
			if (!models.isEmpty())
			{
				// remove from local DB
				MediaItemCategory currentWishlist = (MediaItemCategory) models.get(0);
				// Only the first matching row is deleted.
				PersistManager.delete(currentWishlist.getLocalId(), MediaItemCategory.class);
			}

			String user = PersistManager.read(1, AppUser.class).getUserId();
			if (!user.isEmpty())
			{
				// remove locally and on web server
				List<Model> result = PersistManager.readField(new String[] { "mediaItemId", "userId" },
						new Object[] { mMediaItem.getId(), user }, AppUserWishlist.class);

				// Every matching user row is deleted, so duplicates do not outlive the removal.
				for (Model model : result)
				{
					PersistManager.delete(model.getLocalId(), AppUserWishlist.class);
				}

				AppUserWishlist wishlist = new AppUserWishlist();
				wishlist.setUserId(user);
				wishlist.setMediaItemId(mMediaItem.getId());
				NRequest.removeUserWishlist(wishlist);
			}
		}
	}

	/**
	 * Opens the system chooser with a share link, logs a share event and awards share points; the
	 * points are given once the chooser opens, whatever the user picks there.
	 */
	private void shareItem()
	{
		Intent iShare = new Intent();
		iShare.setAction(Intent.ACTION_SEND);
		// The t parameter is the current time in milliseconds, so each shared link differs, e.g.
		// item 7 yields share-item/7?t= followed by that time.
		iShare.putExtra(Intent.EXTRA_TEXT,
				String.format("http://wallpapers.example/rest/api/share-item/%d?t=%d", mMediaItem.getId(), System.currentTimeMillis()));
		iShare.setType("text/plain");
		startActivity(Intent.createChooser(iShare, getResources().getText(R.string.share_to)));

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

		GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
	}

	/**
	 * Bookmarking needs sign-in and otherwise starts login; like and share run without a check.
	 * Handled items return true so the event stops here.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.bookmark:
			{
				if (GeneralUtils.isUserSignedIn())
				{
					toggleWishList(item);
				}
				else
				{
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(i, RC_SIGN_IN_BOOKMARK);
				}

				return true;
			}

			case R.id.like:
			{
				likeItem(item);
				return true;
			}

			case R.id.share:
			{
				shareItem();
				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches test the sign-in state instead of resultCode, so any return from login
		// with a signed-in user resumes the flow.
		if (requestCode == RC_SIGN_IN)
		{
			if (GeneralUtils.isUserSignedIn())
			{
				SharePurchaseDialogFragment dialog = SharePurchaseDialogFragment.newInstance(mMediaItem);
				dialog.show(getActivity().getSupportFragmentManager(), "SharePurchaseDialogFragment");
			}
		}
		else if (requestCode == RC_SIGN_IN_BOOKMARK)
		{
			if (GeneralUtils.isUserSignedIn())
			{
				// refresh menu options
				MediaItem item = PersistManager.read(mMediaItem.getLocalId(), MediaItem.class);
				if (item != null)
				{
					mMediaItem.setWishList(item.getWishList());

					mBookmarkItem
							.setIcon(mMediaItem.getWishList() == 1 ? R.drawable.ic_bookmark_white_24dp
									: R.drawable.ic_bookmark_border_white_24dp);
				}
			}
		}
	}

	/**
	 * Runs on the main button; its branches match the label chosen in onCreateView.
	 */
	public void getWall()
	{
		if (mMediaItem.getPurchased() == 1 || mMediaItem.isFree())
		{
			// just set the wallpaper
			if (wallpaperFileExists())
			{
				setWallpaper();
			}
			else
			{
				downloadWallpaper();
			}

			// mark item selection; category id -2 is used for purchased or selected items
			List<Model> models = PersistManager.readField(new String[] { "mediaItemId", "categoryId" },
					new Object[] { mMediaItem.getId(), -2 }, MediaItemCategory.class);
			// The lookup keeps this path to one -2 row per item, and the purchase is sent to the
			// server only on that first record, and only when signed in.
			if (models.isEmpty())
			{
				int categoryId = -2;
				PersistManager.create(new MediaItemCategory(mMediaItem.getId(), categoryId));

				if (GeneralUtils.isUserSignedIn())
				{
					// save on web server since user is signed in
					((MediaItemsActivity) getActivity()).saveUserPurchase();
				}
			}
		}
		else
		{
			purchaseItem();
		}
	}

	/**
	 * Signed-in users get the purchase dialog at once; others go to login first, and
	 * onActivityResult with RC_SIGN_IN opens the same dialog after a successful sign-in.
	 */
	public void purchaseItem()
	{
		if (GeneralUtils.isUserSignedIn())
		{
			SharePurchaseDialogFragment dialog = SharePurchaseDialogFragment.newInstance(mMediaItem);
			dialog.show(getActivity().getSupportFragmentManager(), "SharePurchaseDialogFragment");
		}
		else
		{
			Intent i = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(i, RC_SIGN_IN);
		}
	}

	/**
	 * Looks up the item's media file name through FileManager; the download saves under that same
	 * name in the app's external AfroComix folder.
	 */
	private boolean wallpaperFileExists()
	{
		File file = FileManager.getFileHandle(mMediaItem.getMediaFileName());
		return file.exists();
	}

	/**
	 * Marks the item purchased in memory, disables the button and shows the spinner, then queues
	 * the download; mDownloadReceiver undoes the lock when the broadcast for mDownloadReference
	 * arrives.
	 */
	public void downloadWallpaper()
	{
		mMediaItem.setPurchased(1);
		mGetMediaItemBt.setEnabled(false);
		mDownloadProgressBar.setVisibility(View.VISIBLE);

		try
		{
			mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

			// Requests the full display size, height then width, e.g. a 1920 by 1080 screen asks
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
			// No completion broadcast follows a failed enqueue, so the button and spinner are
			// restored here.
			Log.e(getClass().getName(), ex.getMessage());
			mDownloadProgressBar.setVisibility(View.GONE);
			mGetMediaItemBt.setEnabled(true);
		}
	}

	/**
	 * Streams the file on disk into WallpaperManager; the try-with-resources closes the stream
	 * either way, and an IOException, a missing file included, is only logged, with no toast or
	 * event.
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
			mFirebaseAnalytics.logEvent("wallpaper_set", bundle);
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), e.getMessage());
		}
	}

	/**
	 * Built with the fragment instance, so it exists before onCreate registers it; a broadcast
	 * without an id reads -1.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (referenceId == mDownloadReference)
			{
				mDownloadProgressBar.setVisibility(View.GONE);
				mGetMediaItemBt.setEnabled(true);
				mGetMediaItemBt.setText(getString(R.string.set_wallpaper)); // switch to SET WALLPAPER functionality
			}
		}
	};
}
