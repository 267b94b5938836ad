/*
 * Keeps this EditText's text a non-negative decimal number, such as "12" or "3.50", or empty. A
 * DigitsTextWatcher attached by each constructor remembers the last accepted text. Whenever an
 * edit produces text that fails isPositiveDecimal, it puts that text back, moves the cursor to its
 * end and shows a toast.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PositiveDigtalEditText extends EditText
{
	
	
	public PositiveDigtalEditText(Context context)
	{
		super(context);
		
		// Every constructor path attaches the watcher, however the view is created.
		addWatcher();
	}
	
	public PositiveDigtalEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		addWatcher();
	}

	public PositiveDigtalEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		addWatcher();
	}
	
	private void addWatcher()
	{
		addTextChangedListener(new DigitsTextWatcher());
	}

	class DigitsTextWatcher implements TextWatcher
	{
		/**
		 * Last text known to be valid; it starts empty because an empty field is accepted.
		 */
		private String lastText = "";
		
		@Override
		public void afterTextChanged(Editable arg0)
		{			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			// Records the text as it was before the edit, so a rejected edit can be rolled back to
			// it.
			lastText = arg0.toString();			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			if (!isPositiveDecimal(arg0.toString()))
			{
				// setText re-enters this watcher: the nested beforeTextChanged briefly stores the
				// rejected text, but the nested onTextChanged sees the restored valid text and
				// stores it again, so lastText is valid again before setSelection reads its
				// length.
				setText(lastText);
				
				if (!TextUtils.isEmpty(arg0.toString()))
					setSelection(lastText.length());
				
				Toast.makeText(getContext(), getResources().getString(R.string.content_illedge), 100).show();
			}
			else if (arg0 != null)
			{
				lastText = arg0.toString();
			}
		}
		
		private boolean isPositiveDecimal(String number)
		{
			if (TextUtils.isEmpty(number))
				return true;
			
			// Needs one or more leading digits, then at most one dot, then any digits: "12." and
			// "0.5" pass, while ".5", "-1" and "1.2.3" fail.
			Pattern pattern = Pattern.compile("^\\d+\\.?\\d*$");
			Matcher matcher = pattern.matcher(number);
			
			return matcher.find();
		}		
	}
}
