/*
 * Shrinks the activity's root content view to the visible window height while the soft keyboard
 * covers part of it, and restores the preset height when the keyboard hides. registerListener
 * stores the preset height and hooks a global layout listener that runs adjustContentHeight on
 * each layout pass. unregisterListener restores the height and removes the hook. isKeyboardShown
 * relies on the view and height stored by registerListener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * @功能 适配键盘弹出显示页面遮盖问题
 * @目标 WebViewSoftInputCompact
 */
public class WebViewSoftInputCompat {

	private View contentView;
	private int currentHeight;
	private int contentHeight;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	/**
	 * 监听指定控件
	 * @param activity 传入 Activity
	 * @param contentHeight 需要调整高度的控件的高度
	 */
	public void registerListener(Activity activity, int contentHeight) {
		if (activity != null && contentHeight > 0) {
			// The first child of android.R.id.content is the activity's own root layout, the view
			// whose height is changed.
			contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			if (globalLayoutListener == null) {
				globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() { // 所有View位置、大小改变或加载完成后执行
						adjustContentHeight();
					}
				};
			}
			if(contentView != null){
				contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}
			Logger.info("WebViewSoftInputCompact", "registerListener: contentHeight=" + contentHeight);
			this.contentHeight = contentHeight;
			// currentHeight is the last height the adjuster acted on, and it starts at the preset.
			this.currentHeight = contentHeight;
		} else {
			Logger.error("WebViewSoftInputCompact", "registerListener: activity=" + activity + ", " + "contentHeight="
					+ contentHeight);
		}
	}
	
	public boolean isListening() {
		return (globalLayoutListener != null);
	}

	/**
	 * 终止监听
	 */
	public void unregisterListener() {
		// The height is restored before the listener is removed. removeOnGlobalLayoutListener
		// exists only from API 16, so older versions use the older method name.
		restoreContentHeight(); // 恢复预设高度
		if (contentView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			} else {
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			}
		}
		globalLayoutListener = null;
	}

	/**
	 * 是否显示键盘
	 */
	public boolean isKeyboardShown() {
		int usableHeight = computeUsableHeight();
		// The keyboard counts as shown when the usable height drops by more than a quarter of the
		// preset. With a preset of 1600, usable 1000 gives 600 > 400 (true), while 1300 gives 300
		// (false).
		if (usableHeight == 0 || (contentHeight - usableHeight) <= contentHeight / 4) {
			return false;
		}
		return true;
	}

	private void adjustContentHeight() {
		if (contentView != null) {
			int usableHeight = computeUsableHeight();
			int heightDifference = Math.abs(usableHeight - currentHeight);
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			// Each change is measured from currentHeight. With preset and current at 1600, usable
			// 900 gives a difference of 700 > 400, so the height becomes 900. When usable returns
			// to 1600, the difference is again 700, and the height goes back to 1600.
			if (heightDifference > (contentHeight / 4)) { // 如果两次高度差超过1/4
				if (usableHeight < currentHeight) { // 软键盘出现时
					layoutParams.height = usableHeight; // 高度改为可用值
				} else { // 软键盘隐藏时
					layoutParams.height = contentHeight; // 高度恢复为预设值
				}
				contentView.requestLayout(); // 请求重新布局
				currentHeight = usableHeight; // 更新当前值
			}
		}
	}

	private void restoreContentHeight() {
		if (contentView != null) {
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			layoutParams.height = contentHeight;
			contentView.requestLayout(); // 请求重新布局
			currentHeight = contentHeight;
		}
	}

	private int computeUsableHeight() {
		if (contentView == null) {
			return 0;
		}
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Logger.info("WebViewSoftInputCompact", "computeUsableHeight: bottom=" + rect.bottom + ", top=" + rect.top);
			// From KitKat on, only the bottom of the visible frame is used, so the area above its
			// top is included. Earlier versions subtract top.
			return rect.bottom;
		} else {
			return rect.bottom - rect.top;
		}
	}
}
