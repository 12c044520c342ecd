/*
 * Lays out toggleable tag labels built from a list of BaseData.WholeInfo entries, three per row,
 * and reports the current selection. init stores the list and inflates one item_complain row per
 * entry. states and views grow in step with infos, so index i in all three lists refers to the
 * same entry. Each click flips that entry's state between "false" and "true", restyles the label,
 * and passes the comma-joined names and codes of every selected entry to the registered listener.
 * onMeasure and onLayout share the same three-column grid.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.ArrayList;
import java.util.List;

public class ComplainLineTextView extends ViewGroup{

	private Context context;
	/**
	 * Selection flag for each entry, stored as the strings "true" or "false" and parallel to infos
	 * and views; every entry starts at "false".
	 */
	private List<String> states=new ArrayList<String>();
	private List<BaseData.WholeInfo> infos;
	private List<TextView> views=new ArrayList<TextView>();
	private OnChildViewClickListener listener;

	public ComplainLineTextView(Context context) {
		super(context);
	}

	public ComplainLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComplainLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Call once after construction: generateChildView appends to states, views and the children
	 * without clearing them first.
	 */
	public void init(Context context,List<BaseData.WholeInfo> infos){
		this.context=context;
		this.infos=infos;
		generateChildView();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//根据容器的大小计算出容器内View的大小,容器的测量大小
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		//子View的数量
		int count = getChildCount();

		//记录容器的高度
		int height = 0;
		for (int index=0; index<count; index ++) {
			View child = getChildAt(index);
			//子view不显示的时候,measure将返回0;因此不处理不可见的子控件
			if (child.getVisibility() != GONE) {
				//测量子View,让子View自己计算自己的宽高
				//MeasureSpec.UNSPECIFIED 不对View大小做限制
				//			  由子view自己来决定自己的宽高
				child.measure(0, 0);
				//子View的宽高
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				// Height is rows times the child's height, where rows is ceil((index+1)/3): index
				// 4 gives 5%3 != 0, so 5/3+1 = 2 rows; index 5 gives 6/3 = 2 rows.
				height=(index+1)%3==0?((index+1)/3)*childHeight: ((index+1)/3+1)*childHeight;
			}
		}
		//设置容器布局的宽高
		setMeasuredDimension(sizeWidth, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count=getChildCount();
		int width =r-l;
		int childWidth;
		int childHeight;
		int x=0;
		int y=0;
		int row=0;//当前行
		int lines=0;//当前行中的列(每行三个)
		// Horizontal margin for the left and right columns, chosen by view width: 480 to 719 px
		// gives 10, 720 to 1079 gives 15, and anything else gives 20.
		int space=20;//间隔
		if(width>=480&&width<720){
			space=10;
		}else if(width>=720&&width<1080){
			space=15;
		}else{
			space=20;
		}
		for (int index=0; index<count; index ++) {
			View child = getChildAt(index);
			//子view不显示的时候,measure将返回0;因此不处理不可见的子控件
			if (child.getVisibility() != GONE) {
				childWidth =child.getMeasuredWidth();
				childHeight =child.getMeasuredHeight();
				// y is the bottom edge of the current row, and the child is placed from
				// y-childHeight to y.
				y=childHeight+row*childHeight;
				// lines cycles through 0, 1 and 2. Column 0 sits at the left margin, column 1 is
				// centred, and column 2 is right-aligned inside the margin. A new row starts on
				// column 0 for every child except the first.
				if(0==lines){
					x=space;

					if(index!=0){
						row++;
						y=childHeight+row*childHeight;

					}
					lines++;
				}else if(1==lines){
					x=width/2-childWidth/2;
					lines++;
				}else if(2==lines){
					x=width-childWidth-space;
					lines=0;
				}
				child.layout(x, y-childHeight, x+childWidth, y);
				
			}
		}

	}

	private void generateChildView() {

		LayoutInflater infalter=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<infos.size();i++){
			// Each entry is tracked in states and views even when its name is null or empty, but
			// it is added as a child only when it has text, so indices still line up with infos.
			View view=infalter.inflate(R.layout.item_complain, null);
			final TextView textView=(TextView) view.findViewById(R.id.option_name);
			final String value=infos.get(i).getValName();
			textView.setText(value);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the clicked label's index and flips that entry's state; " √" is
					// appended to the text on select and dropped on deselect.
					for(int i=0;i<views.size();i++){
						if(v==views.get(i)){
							if("true".equals(states.get(i))){
								views.get(i).setBackgroundResource(R.drawable.complain_round_off);
								views.get(i).setTextColor(context.getResources().getColor(R.color.black));
								states.set(i, "false");
								textView.setText(value);
							}else if("false".equals(states.get(i))){
								views.get(i).setBackgroundResource(R.drawable.complain_round_on);
								views.get(i).setTextColor(context.getResources().getColor(R.color.write));
								states.set(i, "true");
								textView.setText(value + " √");
							}
						}
					}
					// The listener receives the whole current selection, not just the clicked
					// entry.
					if(null!=listener)
						listener.onClick(ComplainLineTextView.this.getValue(),ComplainLineTextView.this.getCode());
				}
			});
			states.add("false");
			views.add(textView);
			if(null!=value&&!"".equals(value)){
				addView(view);
			}
				
		}
	}
	
	public void setOnChildViewClickLiner(OnChildViewClickListener listener){
		this.listener=listener;
	}
	
	/**
	 * 获取被选中的标签value
	 * @return 以逗号分隔的被选中标签value
	 */
	public String getValue(){
		// For selected entries 0 and 2 this builds ",a,c", then strips the leading comma to give
		// "a,c"; it returns an empty string when nothing is selected.
		String value="";
		for (int i = 0; i < states.size(); i++) {
			if("true".equals(states.get(i)))
				value=value+","+infos.get(i).getValName();
		}
		if(!"".equals(value))
			value=value.substring(1, value.length());
		return value;
	}
	
	/**
	 * 获取被选中的标签code
	 * @return 以逗号分隔的被选中标签code
	 */
	public String getCode(){
		// Works like getValue but joins getValCode, so both results list the selected entries in
		// the same order.
		String code="";
		for (int i = 0; i < states.size(); i++) {
			if("true".equals(states.get(i)))
				code=code+","+infos.get(i).getValCode();
		}
		if(!"".equals(code))
			code=code.substring(1, code.length());
		return code;
	}

	public interface OnChildViewClickListener{
		public void onClick(String name,String code);
	}

}
