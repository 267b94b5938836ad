/*
 * Singleton that runs file downloads through an AsyncHttpClient obtained from BullBundleManager,
 * keeps a list of downloads in progress to refuse duplicates, and can show a progress dialog. init
 * must be called with a context first, or every download reports an error immediately. Each
 * download becomes a DownloadTask handed to a DownloadResponseHandler, which removes the task and
 * calls the listener on success or failure. For non-silent downloads the handler posts messages to
 * a ProgressHandler on the main looper: 0 shows the dialog, 2 updates the percentage and 1
 * dismisses it.
 */
package com.evtanix.bull.module;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.utils.BullUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Vector;

import org.apache.http.Header;

/**
 * 文件下载管理器
 * 
 *
 */
public class FileDownloadManager {
	/**
	 * 单例
	 */
	private static FileDownloadManager mInstance = null;

	/**
	 * 执行下载功能的上下文
	 */
	private Context mContext = null;
	/**
	 * Downloads in progress, compared by url, file path and silent flag; used to refuse a second
	 * identical request until the first finishes.
	 */
	private Vector<DownloadTask> mDownloadTasks = new Vector<DownloadTask>();

	/**
	 * Created lazily; the synchronized modifier keeps two threads from each creating an instance.
	 */
	public synchronized static FileDownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new FileDownloadManager();
		}
		return mInstance;
	}

	private FileDownloadManager() {

	}

	/**
	 * 初始化 实例
	 * 
	 * @param context
	 */
	public void init(Context context) {
		if (context != null) {
			// Only the application context is kept, and it serves just as the "initialized" check;
			// the context passed to downloadFile is the one used for the dialog.
			mContext = context.getApplicationContext();
		}
	}

	public void downloadFile(Context context, FileDownloadListener listener,
			String downLoadUrl, String filePath) {
		// Without an explicit flag a download shows the progress dialog.
		downloadFile(context, listener, downLoadUrl, filePath, false);
	}

	/**
	 * 下载文件
	 * 
	 * @param downLoadUrl
	 *            下载地址
	 * @param filePath
	 *            文件保存地址
	 * @param isSilent
	 *            是否不显示进度条
	 */
	public void downloadFile(Context context, FileDownloadListener listener,
			String downLoadUrl, String filePath, boolean isSilent) {

		// A null listener throws instead of returning, because every other problem is reported
		// through the listener.
		if (listener == null) {
			throw new RuntimeException("FileDownloadListener 不能为空！");
		}

		// A null mContext means init was never called.
		if (downLoadUrl == null || filePath == null || mContext == null) {
			listener.onError("url 或者 filePath 为空 或者 没有初始化！");
			return;
		}

		// The same url and path with the same silent flag is refused; the same url saved to a
		// different path is allowed.
		if (isInTasks(downLoadUrl, filePath, isSilent)) {
			listener.onError("already in tasks!");
			return;
		}

		// The service must be an AsyncHttpClient, otherwise the download is refused through the
		// listener.
		Object service = BullBundleManager.getInstance().peekServiceInstance(3);
		if (!(service instanceof AsyncHttpClient)) {
			listener.onError("AsyncHttpClient 初始化失败！");
			return;
		}
		
		// The parent directory has to exist before the response handler writes the file.
		BullUtils.ensureParentPathExist(filePath);
		
		AsyncHttpClient client = (AsyncHttpClient) service;
		DownloadTask task = new DownloadTask();
		task.filePath = filePath;
		task.silent = isSilent;
		task.url = downLoadUrl;
		task.listener = listener;
		// The task is registered before the request starts, so it counts as a duplicate for the
		// whole time the request runs.
		mDownloadTasks.add(task);
		client.get(downLoadUrl, new DownloadResponseHandler(context,
				new File(filePath), task));
	}

	/**
	 * Builds a probe task without a listener; equals ignores the listener, so the probe matches a
	 * registered task.
	 */
	private boolean isInTasks(String url, String filePath, boolean isSilent) {
		DownloadTask task = new DownloadTask();
		task.filePath = filePath;
		task.url = url;
		task.silent = isSilent;
		return mDownloadTasks.contains(task);
	}

	/**
	 * 下载请求的事件回调监听
	 * 
	 *
	 */
	public interface FileDownloadListener {
		public void onFinish(String path);

		public void onError(String msg);

		public String getShowMessage();
	}

	class DownloadTask {
		String url;
		String filePath;
		boolean silent;
		FileDownloadListener listener;

		@Override
		public String toString() {
			return url + "_" + filePath + "_" + silent;
		}

		@Override
		public boolean equals(Object o) {
			// Equality uses the toString form, for example "u_p_true", so two tasks are equal
			// exactly when url, path and silent flag match.
			return o instanceof DownloadTask && toString().equals(o.toString());
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	/**
	 * 下载管理类，基于AsyncHttpClient的监听
	 * 
	 * 
	 */
	class DownloadResponseHandler extends FileAsyncHttpResponseHandler {
		/**
		 * 进度条的管理器
		 */
		private ProgressHandler progressHandler = null;
		/**
		 * 上一次更新显示的进度
		 */
		private int lastPercent = -1;
		/**
		 * 下载任务实体
		 */
		private DownloadTask task = null;

		public DownloadResponseHandler(Context context, File file,
				DownloadTask task) {
			super(file);

			this.task = task;

			// The dialog is requested as soon as the handler is built, at 0% and with the
			// listener's message as text.
			if (!this.task.silent) {
				progressHandler = new ProgressHandler(Looper.getMainLooper(),
						context);
				// 启动时，显示进度条窗口
				Message msg = progressHandler.obtainMessage();
				msg.what = 0;
				msg.obj = this.task.listener.getShowMessage();
				msg.arg1 = 0;
				progressHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			// The task is removed under the list's lock; the listener is told only when a
			// throwable is present.
			synchronized (mDownloadTasks) {
				mDownloadTasks.remove(task);
				if (task.listener != null && throwable != null) {
					throwable.printStackTrace();
					task.listener
							.onError("FileDownloadResponseHandler_onFailure_"
									+ throwable.getMessage());
				}
			}
			System.out.println("FileDownloadResponseHandler_onFailure");
			if (progressHandler != null) {
				// The dialog is closed on failure as well as on success.
				progressHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			synchronized (mDownloadTasks) {				
				// downloadFile refuses a null listener, so in practice the task is always removed
				// and onFinish receives the saved file's absolute path.
				if (task.listener != null) {
					mDownloadTasks.remove(task);
					task.listener.onFinish(file.getAbsolutePath());
				}
				if (progressHandler != null) {
					progressHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			System.out.println("FileDownloadResponseHandler_onStart");
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
			System.out.println("FileDownloadResponseHandler_onProgress_"
					+ bytesWritten + "_" + totalSize);
			// Updates are throttled: a message is sent only when the percentage rose by more than
			// 5 since the last one, or is above 95; from 10, 15 is skipped and 16 is sent.
			if (!task.silent && totalSize > 0) {
				Message msg = progressHandler.obtainMessage();
				msg.what = 2;
				msg.obj = task.listener.getShowMessage();
				// For example 300 of 1000 bytes gives 30; the cast truncates, so 299 bytes also
				// gives 29, not 30.
				int curPercent = (int) (((double) bytesWritten / totalSize) * 100);
				if (curPercent - lastPercent > 5 || curPercent > 95) {
					msg.arg1 = curPercent;
					progressHandler.sendMessage(msg);
					lastPercent = curPercent;
				}
			}
		}
	}

	class ProgressAlertDialog extends AlertDialog {

		protected ProgressAlertDialog(Context context) {
			super(context);
		}
	}

	class ProgressHandler extends Handler {
		AlertDialog dialog = null;
		TextView messageView = null;
		TextView percentView = null;
		ImageView progressIcon = null;
		RotateAnimation rotateAnimation = null;

		// 当前显示的进度条是 属于哪个activity的
		private Context context = null;

		public ProgressHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 显示进度条
				// The dialog is built only once per handler; layout, view ids and animation are
				// looked up by resource name at runtime, and it is shown before its content view
				// is added.
				if (dialog == null) {
					dialog = new ProgressAlertDialog(context);
					dialog.setCancelable(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
					dialog.show();

					View showView = LayoutInflater.from(context).inflate(
							context.getResources().getIdentifier(
									"alert_dialog_progress", "layout",
									context.getPackageName()), null);
					percentView = (TextView) showView
							.findViewById(context.getResources().getIdentifier(
									"progress_percent", "id",
									context.getPackageName()));
					messageView = (TextView) showView
							.findViewById(context.getResources().getIdentifier(
									"progress_tip", "id",
									context.getPackageName()));
					progressIcon = (ImageView) showView
							.findViewById(context.getResources().getIdentifier(
									"progress", "id", context.getPackageName()));

					// 旋转动画
					rotateAnimation = (RotateAnimation) AnimationUtils
							.loadAnimation(
									context,
									context.getResources()
											.getIdentifier(
													"progress_rotate",
													"anim",
													context.getPackageName()));
					progressIcon.startAnimation(rotateAnimation);
					// A repeat count of -1 equals Animation.INFINITE, so the spinner turns until
					// the dialog is dismissed.
					rotateAnimation.setRepeatCount(-1);

					Window window = dialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					dialog.getWindow().setAttributes(lp);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					dialog.addContentView(showView, params);

					messageView.setText(msg.obj.toString());
					percentView.setText(msg.arg1 + "%");
				}
				break;
			case 1: // 关闭进度条显示
				// The animation is cancelled only when the dialog was actually showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					rotateAnimation.cancel();
				}
				break;
			case 2: // 显示进度条百分比
				// Updates that arrive before the dialog exists or after it is dismissed are
				// dropped.
				if (dialog != null && dialog.isShowing()) {
					messageView.setText(msg.obj.toString());
					percentView.setText(msg.arg1 + "%");
				}
				break;
			default:
				break;
			}
		}
	}

}
