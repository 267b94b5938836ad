/*
 * Provides the title-bar search button. After inflation it finds the icon, applies themed
 * background and image drawables, and sets a click listener. The listener records page id 2299
 * under "sousuo" through StatHelper and then dispatches ActionRequest(1, 2299). changeBackground
 * can be called again later to repaint after a theme change.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.StatHelper;

/**
 * 标题栏的搜索按钮 -NewTitle
 *
 */
public class ViewSearch extends LinearLayout {

	ImageView searchIcon;

	public ViewSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewSearch(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		searchIcon = (ImageView) findViewById(R.id.new_title_search);
		// Must run after searchIcon is assigned, because changeBackground dereferences it.
		changeBackground() ;

		searchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatHelper.recordPageId("sousuo", 2299, true) ;
				MiddlewareProxy.executorAction(new ActionRequest(1, 2299));
			}
		});
	}

	public void changeBackground() {
			int bgId = ThemeManager.getDrawableRes(getContext(), R.drawable.title_bar_search) ;
			searchIcon.setBackgroundResource(bgId) ;

			int icSearchNormalId = ThemeManager.getDrawableRes(getContext(), R.drawable.title_bar_search_normal);
			searchIcon.setImageResource(icSearchNormalId);
	}

}
