/*
 * Multi-picks images from the device's media store, with at most ten in total. The caller passes
 * how many images are already chosen as "count", and that number is added to the adapter's
 * selection both for the limit check and in the confirm label. Images are shown in a grid through
 * Universal Image Loader, configured here with a disk cache on external storage. The confirm
 * button returns the chosen file paths as the "all_path" string array with RESULT_OK.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.meldaria.freight.shipper.adapter.SelectImgAdapter;
import com.meldaria.freight.shipper.utlis.SingtonMode;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.SelectImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SelectImgActivity extends Activity {

	private Handler handler;
	private GridView gridGallery;

	private SelectImgAdapter adapter;

	private ImageLoader imageLoader;

	private TextView imgNoMedia;

	HashMap<String, String> thumbnailList = new HashMap<String, String>();

	ContentResolver cr;

	private ArrayList<SelectImg> selected;

	private RelativeLayout select_back;

	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imgselect);
		Intent intent = getIntent();
		// Defaults to 0 when the caller sends no count, so the label starts at "确定0/10".
		count = intent.getIntExtra("count", 0);
		cr = getContentResolver();

		SingtonMode.newSingtonMode().getMyLruCache().clearMap();

		initImageLoader();
		init();
	}

	private void initImageLoader() {
		// Any failure while configuring the loader is swallowed and leaves imageLoader null, which
		// init then passes to the adapter and the scroll listener.
		try {
			String CACHE_DIR = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();

			File cacheDir = StorageUtils.getOwnCacheDirectory(
					getBaseContext(), CACHE_DIR);

			// EXACTLY scaling with RGB_565 (2 bytes per pixel instead of 4) keeps grid thumbnails
			// small in memory, and the weak memory cache lets them be reclaimed.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					getBaseContext())
					.defaultDisplayImageOptions(defaultOptions)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
		}
	}

	private void init() {

		handler = new Handler();
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		select_back = (RelativeLayout) findViewById(R.id.select_back);
		gridGallery.setFastScrollEnabled(true);
		adapter = new SelectImgAdapter(getApplicationContext(), imageLoader);
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader,
				true, true);
		gridGallery.setOnScrollListener(listener);
		gridGallery.setAdapter(adapter);
		imgNoMedia = (TextView) findViewById(R.id.image_ok);
		imgNoMedia.setText("确定" + count + "/10");
		imgNoMedia.setOnClickListener(mOkClickListener);
		gridGallery.setOnItemClickListener(mItemMulClickListener);

		select_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// handler was created on the main thread, so the posted Runnable, including the
		// media-store query in getGalleryPhotos, runs on the main thread; this thread only posts
		// it. Its looper is quit before loop() is called, so loop() returns at once and the thread
		// ends.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(getGalleryPhotos());
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();

	}

	private ArrayList<SelectImg> getGalleryPhotos() {
		ArrayList<SelectImg> galleryList = new ArrayList<SelectImg>();

		try {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };

			// Rows arrive sorted by _ID ascending; the reverse at the end puts the highest ID
			// first, e.g. IDs 5, 9, 12 are listed as 12, 9, 5.
			Cursor imagecursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media._ID);
			// A null or empty cursor gives an empty list; an exception while reading keeps the
			// items read so far.
			if (imagecursor != null && imagecursor.getCount() > 0) {

				while (imagecursor.moveToNext()) {
					SelectImg item = new SelectImg();
					int dataColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);

					// id holds the column index of _ID, not the row's ID value.
					int id = imagecursor
							.getColumnIndex(MediaStore.Images.Media._ID);

					item.sdcardPath = imagecursor.getString(dataColumnIndex);
					item.thumbPath = thumbnailList.get(id);

					galleryList.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList);
		return galleryList;
	}

	View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only this screen's selection is returned, in the adapter's order; the earlier picks
			// counted by count are not included.
			selected = adapter.getSelected();

			String[] allPath = new String[selected.size()];

			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = ((SelectImg) selected.get(i)).sdcardPath;
			}

			Intent data = new Intent().putExtra("all_path", allPath);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// The limit check passes the current selection plus count, e.g. with count 3 and 4
			// selected here, size 7 goes to changeSelection; after an accepted change the label is
			// recomputed the same way, e.g. "确定8/10".
			selected = adapter.getSelected();
			int size = selected.size();
			size = size + count;
			boolean result = adapter.changeSelection(v, size, position);

			if (result) {
				selected = adapter.getSelected();
				size = selected.size();
				size = size + count;
				imgNoMedia.setText("确定" + size + "/10");
			} else {
				ToastManager.makeText(SelectImgActivity.this, "对不起,已超出选择数目",
						3).show();
			}
		}
	};

}
