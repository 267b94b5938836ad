/*
 * Holds one image item's title, subtitle, bitmap, position, count and flags behind read-only
 * getters, and isValid reports whether the item has enough content to show.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageEntry {

	/**
	 * Index and count start at -1 and both flags at false until something assigns them.
	 */
	private int index = -1;
	private int count = -1;
	private String title;
	private String subtitle;
	private Bitmap bitmap;
	private boolean visible = false;
	private boolean enabled = false;
	private String tag = null;

	public boolean isVisible() {
		return visible;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * An entry is valid only when it has a bitmap that is not recycled and both title and subtitle
	 * still have characters after trimming, so a title of "  " fails.
	 */
	public boolean isValid() {
		return bitmap != null && !bitmap.isRecycled()
				&& title != null
				&& title.trim().length() > 0
				&& subtitle != null
				&& subtitle.trim().length() > 0;
	}
}
