/*
 * Maps a type string to a drawable resource id for a car or goods picture, using the part after
 * the first underscore as a number. The car lookup appears twice, once applying the result to an
 * ImageView and once only returning it, and both overloads carry identical cases, so they must be
 * changed together. Blank or "common" input falls back to the common drawable, as does any number
 * without a case. Other non-numeric text makes Integer.parseInt throw NumberFormatException, which
 * nothing here catches.
 */
package com.meldaria.freight.shipper.utlis;

import android.widget.ImageView;

import com.meldaria.freight.shipper.R;

public class ImageResourceUtils {
	/**
	 * Sets the chosen car drawable on imageView and also returns its id; imageView must not be
	 * null, since every path calls setImageResource on it.
	 */
	public static int setCarImage(ImageView imageView,String typedata){
		// The default is assigned first, so the early returns and the switch default all yield
		// car_common.
		int imageId = R.drawable.car_common;
    	if(typedata == null || "".equals(typedata)){
    		imageView.setImageResource(imageId);
    		return imageId;
    	}
    	// indexOf returns -1 when there is no underscore, so the +1 starts the substring at 0 and
    	// the whole string is used; for example "car_7" gives "7" and "12" stays "12".
    	String str = typedata.substring(typedata.indexOf("_")+1, typedata.length());
    	// Only these three exact suffixes skip parsing; anything else must parse as an int.
    	if("common".equals(str) || " ".equals(str) || "".equals(str)){
    		imageId = R.drawable.car_common;
    		imageView.setImageResource(imageId);
    		return imageId;
    	}
    	int type = Integer.parseInt(str);
    	// Cases cover 1 to 22 and 24 to 32; any other value, such as 23, 0 or 40, hits default and
    	// keeps car_common.
    	switch (type) {
		case 1:
			imageId = R.drawable.car_1;break;
		case 2:
			imageId = R.drawable.car_2;break;
		case 3:
			imageId = R.drawable.car_3;break;
		case 4:
			imageId = R.drawable.car_4;break;
		case 5:
			imageId = R.drawable.car_5;break;
		case 6:
			imageId = R.drawable.car_6;break;
		case 7:
			imageId = R.drawable.car_7;break;
		case 8:
			imageId = R.drawable.car_8;break;
		case 9:
			imageId = R.drawable.car_9;break;
		case 10:
			imageId = R.drawable.car_10;break;
		case 11:
			imageId = R.drawable.car_11;break;
		case 12:
			imageId = R.drawable.car_12;break;
		case 13:
			imageId = R.drawable.car_13;break;
		case 14:
			imageId = R.drawable.car_14;break;
		case 15:
			imageId = R.drawable.car_15;break;
		case 16:
			imageId = R.drawable.car_16;break;
		case 17:
			imageId = R.drawable.car_17;break;
		case 18:
			imageId = R.drawable.car_18;break;
		case 19:
			imageId = R.drawable.car_19;break;
		case 20:
			imageId = R.drawable.car_20;break;
		case 21:
			imageId = R.drawable.car_21;break;
		case 22:
			imageId = R.drawable.car_22;break;
		case 24:
			imageId = R.drawable.car_24;break;
		case 25:
			imageId = R.drawable.car_25;break;
		case 26:
			imageId = R.drawable.car_26;break;
		case 27:
			imageId = R.drawable.car_27;break;
		case 28:
			imageId = R.drawable.car_28;break;
		case 29:
			imageId = R.drawable.car_29;break;
		case 30:
			imageId = R.drawable.car_30;break;
		case 31:
			imageId = R.drawable.car_31;break;
		case 32:
			imageId = R.drawable.car_32;break;
		default:
			break;	
		}
    	imageView.setImageResource(imageId);
		return imageId;
	}
	
	/**
	 * Same lookup as the overload above without touching a view, for callers that only need the
	 * id; for example "x_24" returns car_24 from both.
	 */
	public static int setCarImage(String typedata){
		int imageId = R.drawable.car_common;
    	if(typedata == null || "".equals(typedata)) return imageId;
    	
    	String str = typedata.substring(typedata.indexOf("_")+1, typedata.length());
    	if("common".equals(str) || " ".equals(str) || "".equals(str)){
    		imageId = R.drawable.car_common;
    		return imageId;
    	}
    	int type = Integer.parseInt(str);
    	switch (type) {
    	case 1:
    		imageId = R.drawable.car_1;break;
    	case 2:
    		imageId = R.drawable.car_2;break;
    	case 3:
    		imageId = R.drawable.car_3;break;
    	case 4:
    		imageId = R.drawable.car_4;break;
    	case 5:
    		imageId = R.drawable.car_5;break;
    	case 6:
    		imageId = R.drawable.car_6;break;
    	case 7:
    		imageId = R.drawable.car_7;break;
    	case 8:
    		imageId = R.drawable.car_8;break;
    	case 9:
    		imageId = R.drawable.car_9;break;
    	case 10:
    		imageId = R.drawable.car_10;break;
    	case 11:
    		imageId = R.drawable.car_11;break;
    	case 12:
    		imageId = R.drawable.car_12;break;
    	case 13:
    		imageId = R.drawable.car_13;break;
    	case 14:
    		imageId = R.drawable.car_14;break;
    	case 15:
    		imageId = R.drawable.car_15;break;
    	case 16:
    		imageId = R.drawable.car_16;break;
    	case 17:
    		imageId = R.drawable.car_17;break;
    	case 18:
    		imageId = R.drawable.car_18;break;
    	case 19:
    		imageId = R.drawable.car_19;break;
    	case 20:
    		imageId = R.drawable.car_20;break;
    	case 21:
    		imageId = R.drawable.car_21;break;
    	case 22:
    		imageId = R.drawable.car_22;break;
    	case 24:
    		imageId = R.drawable.car_24;break;
    	case 25:
    		imageId = R.drawable.car_25;break;
    	case 26:
    		imageId = R.drawable.car_26;break;
    	case 27:
    		imageId = R.drawable.car_27;break;
    	case 28:
    		imageId = R.drawable.car_28;break;
    	case 29:
    		imageId = R.drawable.car_29;break;
    	case 30:
    		imageId = R.drawable.car_30;break;
    	case 31:
    		imageId = R.drawable.car_31;break;
    	case 32:
    		imageId = R.drawable.car_32;break;
    	default:
    		break;	
    	}
    	return imageId;
	}
	
	/**
	 * Goods variant of the car lookup: ids run 1 to 25 with no gap, any other number keeps
	 * goods_common, and the result is both set on imageView and returned.
	 */
	public static int setGoodsImage(ImageView imageView,String typedata){
		int imageId = R.drawable.goods_common;
    	if(typedata == null || "".equals(typedata)){
    		imageView.setImageResource(imageId);
    		return imageId;
    	}
    	
    	String str = typedata.substring(typedata.indexOf("_")+1, typedata.length());
    	// An empty suffix, as from "goods_", also selects goods_common here before parsing.
    	if("common".equals(str) || "".equals(str)){
    		imageId = R.drawable.goods_common;
    		imageView.setImageResource(imageId);
    		return imageId;
    	}
    	int type = Integer.parseInt(str);
    	switch (type) {
		case 1:
			imageId = R.drawable.goods_1;break;
		case 2:
			imageId = R.drawable.goods_2;break;
		case 3:
			imageId = R.drawable.goods_3;break;
		case 4:
			imageId = R.drawable.goods_4;break;
		case 5:
			imageId = R.drawable.goods_5;break;
		case 6:
			imageId = R.drawable.goods_6;break;
		case 7:
			imageId = R.drawable.goods_7;break;
		case 8:
			imageId = R.drawable.goods_8;break;
		case 9:
			imageId = R.drawable.goods_9;break;
		case 10:
			imageId = R.drawable.goods_10;break;
		case 11:
			imageId = R.drawable.goods_11;break;
		case 12:
			imageId = R.drawable.goods_12;break;
		case 13:
			imageId = R.drawable.goods_13;break;
		case 14:
			imageId = R.drawable.goods_14;break;
		case 15:
			imageId = R.drawable.goods_15;break;
		case 16:
			imageId = R.drawable.goods_16;break;
		case 17:
			imageId = R.drawable.goods_17;break;
		case 18:
			imageId = R.drawable.goods_18;break;
		case 19:
			imageId = R.drawable.goods_19;break;
		case 20:
			imageId = R.drawable.goods_20;break;
		case 21:
			imageId = R.drawable.goods_21;break;
		case 22:
			imageId = R.drawable.goods_22;break;
		case 23:
			imageId = R.drawable.goods_23;break;
		case 24:
			imageId = R.drawable.goods_24;break;
		case 25:
			imageId = R.drawable.goods_25;break;
		default:
			break;	
		}
    	imageView.setImageResource(imageId);
		return imageId;
	}
}
