/*
 * Fills this LinearLayout from two XML attributes: a layout resource, inflated with the Activity's
 * inflater, and an optional title string set on its navi_title TextView. setTitle sends new text
 * as a message to a Handler made at construction, and that Handler writes the text into the same
 * TextView on its own thread. The one-argument constructor skips all of this, so there setTitle
 * finds no title view and does nothing.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import unnamed.AppResources;

public class SimpleNaviBar extends LinearLayout
{
	private int layoutRes = 0;
	
	private View titleView;
	
	private String title = "";
	
	private TitleMessageHandler handler;

	public SimpleNaviBar(Context context)
	{
		super(context);
	}

	public SimpleNaviBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context, attrs);
	}

	private final void init(Context context, AttributeSet attrs)
	{
		if (context != null && attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.SimpleNaviBar);

			// Index 0 is the layout to inflate and index 1 the title string; 0 means the attribute
			// is absent.
			layoutRes = a.getResourceId(0, 0);
			int titleRes = a.getResourceId(1, 0);

			a.recycle();

			// Inflation happens only when the context is an Activity; in any other context
			// titleView stays null.
			if (context instanceof Activity)
			{
				titleView = ((Activity) context).getLayoutInflater().inflate(layoutRes, null);
				
				if (titleView != null)
				{
					if (titleRes != 0)
						((TextView) titleView.findViewById(R.id.navi_title)).setText(titleRes);
									
					addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}
			}
		}
		
		// A Handler made with no arguments uses the looper of the thread building the view, which
		// is where handleMessage later runs.
		handler = new TitleMessageHandler();
	}
	
	public void setTitle(String title)
	{	
		// Skipped when the text is unchanged; since title starts empty, setting an empty title the
		// first time sends nothing.
		if (titleView != null && !this.title.equals(title))
		{
			this.title = title;
			
			Message msg = new Message();
			
			Bundle b = new Bundle();
			b.putString("title", title);
			
			msg.setData(b);
			// what 1 is the only code handleMessage acts on.
			msg.what = 1;
			
			handler.sendMessage(msg);
		}
	}
	
	class TitleMessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				{
					Bundle b = msg.getData();					
					String text = b.getString("title");
					
					((TextView) titleView.findViewById(R.id.navi_title)).setText(text);
				}
				break;
			}
		}		
	}
}
