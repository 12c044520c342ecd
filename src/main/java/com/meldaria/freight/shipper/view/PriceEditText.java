/*
 * EditText for a price: a watcher trims each edit so the text stays a non-negative decimal with at
 * most two fractional digits and no more than max_value. Offending input is removed by cutting the
 * last character and calling setText. That call re-enters the watcher, so the shortened text is
 * checked again, and the cursor is moved to the end.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PriceEditText extends EditText {
	private WatcherText watcher = new WatcherText();
	/**
	 * Upper bound compared against the parsed value; setMax_value changes it.
	 */
	private double max_value = 999999;
	private PriceEditText editText=this;

	public PriceEditText(Context context) {
		super(context);
		setInputType(InputType.TYPE_CLASS_PHONE);
		addTextChangedListener(watcher);
	}

	public PriceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_PHONE);
		addTextChangedListener(watcher);
	}

	public PriceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInputType(InputType.TYPE_CLASS_PHONE);
		addTextChangedListener(watcher);
	}

	public void setMax_value(double max_value) {
		this.max_value = max_value;
	}

	private class WatcherText implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String cur = s.toString();
			double cur_value = 0;
			try {
				// Unparsable text leaves cur_value at 0, so it passes the bound check and is left
				// to the character checks below.
				cur_value = Double.parseDouble(cur);
			} catch (NumberFormatException e) {

			}
			// Drops the last character: with the default max, typing a seventh digit into "999999"
			// restores "999999".
			if (cur_value > max_value) {
				cur = cur.substring(0, cur.length() - 1);
				editText.setText(cur);
				if (cur.length() != 1 && cur.length() != 0) {
					String text = editText.getText().toString();
					editText.setSelection(text.length());
				}
				return;
			}
			
			// A lone "." becomes "0.".
			if(".".equals(cur)){
				editText.setText("0.");
				editText.setSelection("0.".length());
			}
			
			// Runs only when a dot exists and the first dot is not the last character. A trailing
			// '.' is then a second dot and is removed, and "12.345" (length 6, dot at 2, 6-3 > 2)
			// is cut to "12.34".
			if (cur.contains(".") && cur.indexOf(".") != (cur.length() - 1)) {

				if (cur.charAt(cur.length() - 1) == '.') {
					cur = cur.substring(0, cur.length() - 1);
					editText.setText(cur);
					String text = editText.getText().toString();
					editText.setSelection(text.length());
				} else if ((cur.length() - 3) > cur.indexOf(".")) {
					cur = cur.substring(0, cur.length() - 1);
					editText.setText(cur);
					String text = editText.getText().toString();
					editText.setSelection(text.length());
				}
			}
			
			char[] ch = cur.toCharArray();
			// Any character other than '0' to '9' (48 to 57) or '.' (46) causes the last character
			// to be removed.
			for (char i : ch) {
				if (i < 48 || i > 57) {
					if (i != 46) {
						cur = cur.substring(0, cur.length() - 1);
						editText.setText(cur);
						editText.setSelection(editText.getText().length());
						return;
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
