/*
 * Builds pager pages for periodical items. Each getView call inflates one page showing the fixed
 * banner image and appends it to viewList, and the size of viewList alone sets the page count. The
 * constructor adds the first page. Each setList call reorders the given list in place by its
 * one-based indexNo, then adds one more page. The pager attaches and detaches these same stored
 * views by position.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.PeriodicalVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 期刊适配器
 */
public class PeriodicalAdapter extends PagerAdapter {

	private Context context;
	private List<PeriodicalVo.Periodical> list;
	private List<View> viewList = new ArrayList<View>();

	public PeriodicalAdapter(Context context) {
		this.context = context;
		getView();
	}

	/**
	 * 获取数据
	 * @param lists
	 */
	public void setList(List<PeriodicalVo.Periodical> lists){
		this.list = lists;
		// Cycle sort: element i is swapped into slot indexNo-1 until slot i holds its own item.
		// For example, indexNo "2","1" swaps once and becomes "1","2".
		for (int i=0; i<list.size();i++){
			if (list.get(i).getIndexNo()!=null){
				int num =Integer.parseInt(list.get(i).getIndexNo())-1;
				// isPlaced ends the loop when the target slot already holds its own item, so a
				// duplicate indexNo cannot keep swapping.
				while (num != i && !isPlaced(num)){
					PeriodicalVo.Periodical p = list.get(i);
					list.set(i,list.get(num));
					list.set(num,p);
					if (list.get(i).getIndexNo()==null){
						break;
					}
					num =Integer.parseInt(list.get(i).getIndexNo())-1;
				}
			}else{
				// The first element without an indexNo ends sorting, and all later elements keep
				// their positions.
				break;
			}
		}

		getView();
	}
	private boolean isPlaced(int num){
		String indexNo = list.get(num).getIndexNo();
		return indexNo != null && Integer.parseInt(indexNo)-1 == num;
	}

	/**
	 * 设置图片
	 */
	private void getView(){
		View view = LayoutInflater.from(context).inflate(R.layout.item_periodical, null);
		ImageView image = (ImageView)view.findViewById(R.id.periodical_image);
		image.setImageResource(R.drawable.banner);
		viewList.add(view);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in viewList, so instantiateItem can add it again for the same position.
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

}
