/*
 * Shows a page component's view inside an AlertDialog that is built lazily on the first
 * getDialog() call. The constructor keeps the parent view as the dialog content and captures the
 * container's TitleStruct, if there is one. createDialog then takes the title, minimum width and
 * cancelability from that view and struct. The component registers itself as the dialog's dismiss
 * listener, so onDismiss passes the page id to the DismissCallback and records a statistics pair.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ViewGroup;

public class DialogComponent extends StockPageController implements DialogInterface.OnDismissListener{
	protected DismissCallback dismissCallback;
	private Dialog dialog;
	private final ViewGroup contentView;
	private final TitleStruct titleStruct;
	
	public DialogComponent(PageNode pageRoot, ViewGroup parent) {
		super(pageRoot, parent);
		contentView = parent;
		// Null when there is no component container; every later use of titleStruct checks for
		// that.
		titleStruct = getComponentContainer() != null ? getComponentContainer().getTitleStruct() : null;
	}

	/**
	 * Returns null when there is no content view. A content view that implements DialogOwner is
	 * handed this component before the builder runs.
	 */
	private Dialog createDialog() {
		Dialog dialog = null;
		if(contentView == null)
			return dialog;
		if(contentView instanceof DialogOwner)
			((DialogOwner)contentView).setDialogReference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(contentView.getContext());
		String title = null;
		if(contentView instanceof TitledItem) {
			title = ((TitledItem)contentView).getTitle();
		}
		// The view's own title wins. For example, a TitledItem titled "A" gives "A" even when a
		// struct exists; a null title falls back to the struct's title, or stays null with no
		// struct.
		builder.setTitle(title != null || this.titleStruct == null ? title : this.titleStruct.getTitle());
		
		if(this.titleStruct != null
				&& contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			float density = contentView.getContext().getResources().getDisplayMetrics().density;
			// Converts 260 dp to pixels with rounding. At density 2.0 this gives 520.5, cast to
			// 520; at 1.5 it gives 390.5, cast to 390.
			int minimumWidth = (int)(260 * density + 0.5f);
			contentView.setMinimumWidth(minimumWidth);
		}
		builder.setView(contentView);
		if(this.titleStruct != null) {
			// Without a struct, the builder's default cancelability stays in effect.
			builder.setCancelable(this.titleStruct.isCancelable());
		}
		dialog = builder.create();
		return dialog;
	}

	public Dialog getDialog() {
		// Builds the dialog only once and reuses it. If createDialog returned null, the next call
		// tries again, and the dismiss listener is attached only to a real dialog.
		if(dialog == null) {
			dialog = createDialog();
			if(dialog != null)
				dialog.setOnDismissListener(this);
		}
		return dialog;
	}

	public boolean isDialogShowing() {
		// Reports false until getDialog() has created a dialog.
		return dialog != null ? dialog.isShowing() : false;
	}
	
	public void dismissDialog() {
		if(isDialogShowing())
			dialog.dismiss();
	}

	public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			if(this.dismissCallback != null) {
				// The statistics pair is recorded only when a callback is set. Any exception from
				// the callback or the tracking is caught and dropped.
				this.dismissCallback.onDismissed(this.getId());
			    //统计dialog的结束
			    StatHelper.trackPair(0, this.getId());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Implemented by content views that need a reference back to the component that shows them.
	 */
	public static interface DialogOwner {
		void setDialogReference(DialogComponent dialog);
	}
}
