/*
 * Static factories that build title bar pieces: a search box, text titles, image buttons,
 * back-and-close groups and one- or two-image bars. Some are inflated from layouts and others are
 * built in code. Images built in code get a bitmap for the current page's theme key, and
 * backgrounds and colours come through ThemeManager. Where a piece has several clickable parts,
 * they all share the one listener passed in, so the listener tells them apart by view id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

public class TitleBarViews {

	public static View createSearchTitleView(Context context) {
		// The layout is inflated without a parent, so the layout params of its XML root are not
		// applied until the caller adds it to a container.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_title_search, null, false);
		return linearLayout;
	}

	public static View createTitleBarImage(Context context, int imageResId) {

		 ImageView imageView = null;
		 // A resource id of -1 means no image, and the method returns null, which callers must
		 // handle.
		 if(imageResId == -1){
			 return null;
		 }else{
			imageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_width),
					context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height));
			imageView.setLayoutParams(lp);
			imageView.setId(R.id.title_bar_img);
			imageView.setBackgroundResource(ThemeManager.getDrawableRes(context,R.drawable.titlebar_item_bg)); 
			// Without a UI manager or a current page, the view keeps its background but gets no
			// bitmap.
			if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
				imageView.setImageBitmap(ThemeManager.
						getBitmap(context, MiddlewareProxy.getUiManager().getCurrentPage().getThemeKey(), imageResId));
			}
		 }
		return imageView;
	}

	public static View createOneImageTitleBar(Context context, int imageResId) {
		// The resource is set directly, with no theme lookup, unlike the images built in code.
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_one_imageview, null);
		ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageView);
		imageView.setImageResource(imageResId);
		return relativeLayout;
	}

	/**
	  * 
	  * @param context 上下文环境
	  * @param titleText 标题文字
	  * @param splitLine 分割线
	  * @param onClickListener 监听器（默认传null）
	  * 
	  * @目标 createLeftTitleView 
	  * @功能 用于标题栏左侧显示
	 */
	public static View createLeftTitleView(Context context, String titleText, int splitLine,
			View.OnClickListener onClickListener) {

		// The listener goes on the inner titlebar_left_layout view rather than on the title
		// itself. The content description repeats the text for accessibility services.
		TitleBarTextView title = (TitleBarTextView) LayoutInflater.from(context).inflate(R.layout.view_title_left, null,
				false);
		title.setText(titleText);
		title.setContentDescription(titleText);
		if (onClickListener != null) {
			title.findViewById(R.id.titlebar_left_layout).setOnClickListener(onClickListener);
		}
		title.setSplitLine(splitLine);
		return title;
	} 
	public static View createMiddleTitleView(Context context, String titleText) {

		// The anonymous subclass always reports itself as focused and passes only focus gains to
		// the superclass. Focus loss therefore never reaches TextView, and focus-dependent
		// behaviour stays in its focused state.
		TextView title = new TextView(context){
			protected void onFocusChanged(boolean gainFocus,
					int direction, Rect previouslyFocusedRect) {
				if(gainFocus){
					super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
				}
			}
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				if(hasWindowFocus){
					super.onWindowFocusChanged(hasWindowFocus);
				}
			}
			public boolean isFocused() {
                // This views is focused all the time
                return true;
            }
		};
		title.setGravity(Gravity.CENTER);
		title.setId(R.id.title_bar_middle);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The side margins equal the widths of the left and right buttons, which keeps the text
		// clear of those areas.
		lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_width);
		lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.titlebar_right_width);
		
		title.setLayoutParams(lp);

		// The dimension is already in pixels, so it is given in COMPLEX_UNIT_PX to avoid scaling
		// it again.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(
				R.dimen.titlebar_title_size));
		title.setTextColor(ThemeManager.getColor(context,R.color.titlebar_textcolor));
		title.setBackgroundResource(0);
		title.setClickable(true);
		title.setText(titleText);

		return title;
	}

	public static View createRightImageButtons(Context context, int imageResId1, int imageResId2, View.OnClickListener onClickListener) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(parentLayoutParams);
		
		// One LayoutParams object sized from the left-button dimensions is shared by both image
		// views.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_width),
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height));
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(ThemeManager.getDrawableRes(context,R.drawable.titlebar_item_bg)); 
		imageView.setLayoutParams(lp);
		imageView.setId(R.id.title_bar_right1);
		if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
			imageView.setImageBitmap(ThemeManager.
					getBitmap(context, MiddlewareProxy.getUiManager().getCurrentPage().getThemeKey(), imageResId1));
		}
		layout.addView(imageView);
		
		ImageView imageView2 = new ImageView(context);
		imageView2.setBackgroundResource(ThemeManager.getDrawableRes(context,R.drawable.titlebar_item_bg)); 
		imageView2.setLayoutParams(lp);
		imageView2.setId(R.id.title_bar_right2);
		if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
			imageView2.setImageBitmap(ThemeManager.
					getBitmap(context, MiddlewareProxy.getUiManager().getCurrentPage().getThemeKey(), imageResId2));
		}
		layout.addView(imageView2);
		
		// Both buttons get the same listener. The ids title_bar_right1 and title_bar_right2 let it
		// tell them apart.
		if (onClickListener != null) {
			imageView.setOnClickListener(onClickListener);
			imageView2.setOnClickListener(onClickListener);
		}
		return layout;
	}

	public static View createBackCloseTitleBar(Context context, View.OnClickListener onClickListener) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(parentLayoutParams);
		layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		
		// Reuses createTitleBarImage for the themed back icon, then replaces its layout params
		// with a square whose side is titlebar_left_height.
		ImageView backImageView = (ImageView)createTitleBarImage(context,R.drawable.titlebar_back_normal_img);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height),
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height));
		backImageView.setLayoutParams(lp);
		// The back icon is added only when a listener is given. Without one, the group starts with
		// the divider.
		if (backImageView != null && onClickListener != null) {
			backImageView.setOnClickListener(onClickListener);
			backImageView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.mgkh_default_320dp_of_5), 0, 0, 0);
			layout.addView(backImageView);
		}
		
		// A thin divider image between the back icon and the close text.
		ImageView fenline = new ImageView(context);
		lp = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_line_width),
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_line_height));
		fenline.setLayoutParams(lp);
		fenline.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.title_bar_fenline));
		layout.addView(fenline);
		
		TextView closeTextView = new TextView(context);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height));
		closeTextView.setLayoutParams(lp);
		// getDimensionPixelOffset truncates the value instead of rounding it as
		// getDimensionPixelSize does.
		int closeTextViewPadding = context.getResources().getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_10);
		closeTextView.setText(context.getResources().getString(R.string.button_close));
		// The close text uses the id title_bar_right2, the same id that createRightImageButtons
		// gives its second image.
		closeTextView.setId(R.id.title_bar_right2);
		closeTextView.setTextColor(ThemeManager.getColor(context,R.color.titlebar_title_color));
		closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.button_text_size));
		closeTextView.setBackgroundResource(ThemeManager.getDrawableRes(context,R.drawable.titlebar_item_bg)); 
		closeTextView.setPadding(closeTextViewPadding, 0, closeTextViewPadding, 0);
		layout.addView(closeTextView);
		closeTextView.setGravity(Gravity.CENTER);
		// Back and close share the listener. The close text is added even when no listener is
		// given.
		if (onClickListener != null) {
			closeTextView.setOnClickListener(onClickListener);
		}
		return layout;
	}

	public static View createShareTitleView(Context context) {
		// Same left-title layout as createLeftTitleView, with the share string and no listener or
		// split line.
		TitleBarTextView shareTitle = (TitleBarTextView)LayoutInflater.from(context).inflate(R.layout.view_title_left, null);
		shareTitle.setText(HexinApplication.getInstance().getString(R.string.share));
		return shareTitle;
	}
	
	public static ViewGroup createTwoImageTitleBarWithListener(Context context, int leftImageResId, int rightImageResId,View.OnClickListener onClickListener) {		
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_two_imageview, null);
		ImageView leftImageView = (ImageView) relativeLayout.findViewById(R.id.leftImageView);
		ImageView rightImageView = (ImageView) relativeLayout.findViewById(R.id.rightImageView);
		leftImageView.setImageResource(leftImageResId);
		rightImageView.setImageResource(rightImageResId);
		if (onClickListener != null) {
			// The listener is set on rl_leftImageView and rl_rightImageView rather than on the
			// image views themselves.
			relativeLayout.findViewById(R.id.rl_leftImageView).setOnClickListener(onClickListener);
			relativeLayout.findViewById(R.id.rl_rightImageView).setOnClickListener(onClickListener);
		}
		return relativeLayout;
	}

	public static ViewGroup createTwoImageTitleBar(Context context, int leftImageResId, int rightImageResId) {
		// Same layout as the listener variant, with no click handling.
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_two_imageview, null);
		ImageView leftImageView = (ImageView) relativeLayout.findViewById(R.id.leftImageView);
		ImageView rightImageView = (ImageView) relativeLayout.findViewById(R.id.rightImageView);
		leftImageView.setImageResource(leftImageResId);
		rightImageView.setImageResource(rightImageResId);
		return relativeLayout;
	}
}
