/*
 * Grid adapter for picking local photos. addAll replaces the shown files, and getView draws each
 * cell with its tick overlay taken from the SelectImg's isSeleted flag. changeSelection flips that
 * flag for a tapped cell, and getSelected collects the ticked ones in list order. The selection
 * lives in the SelectImg objects rather than in the views, so it survives view recycling.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.SelectImg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册多选：每张图片可勾选，连同之前已选的最多 10 张
 */
public class SelectImgAdapter extends BaseAdapter {
	/**
	 * Upper bound on images already chosen plus new ticks. changeSelection checks it against the
	 * size the caller passes in.
	 */
	private static final int MAX = 10;
	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<SelectImg> list = new ArrayList<SelectImg>();

	public SelectImgAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void addAll(ArrayList<SelectImg> files) {
		list.clear();
		list.addAll(files);
		notifyDataSetChanged();
	}

	public ArrayList<SelectImg> getSelected() {
		ArrayList<SelectImg> selected = new ArrayList<SelectImg>();
		for (SelectImg img : list) {
			if (img.isSeleted) {
				selected.add(img);
			}
		}
		return selected;
	}

	/**
	 * Toggles the image at position; size is how many are chosen so far. Choosing one more past the
	 * limit is refused with false.
	 */
	public boolean changeSelection(View v, int size, int position) {
		// For example, with size 10 an unticked image is refused, but a ticked one can still be
		// unticked, because the limit is checked only when adding.
		SelectImg img = list.get(position);
		if (!img.isSeleted && size >= MAX) {
			return false;
		}
		img.isSeleted = !img.isSeleted;
		v.findViewById(R.id.imgQueue_ok).setVisibility(img.isSeleted ? View.VISIBLE : View.GONE);
		return true;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SelectImg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imgselect, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_Queue);
		SelectImg img = list.get(position);
		// Resets a recycled cell to the placeholder first, so the previous picture does not linger
		// while the new file loads, or stay at all when imageLoader is null.
		image.setImageResource(R.drawable.img_photo);
		if (imageLoader != null) {
			imageLoader.displayImage("file://" + img.sdcardPath, image);
		}
		convertView.findViewById(R.id.imgQueue_ok).setVisibility(img.isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
