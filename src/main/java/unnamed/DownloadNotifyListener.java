/*
 * Callbacks of one file download: finished, failed with a status, byte progress, stopped.
 * ErrorMessages turns a failure status into the text shown to the user.
 */
package unnamed;

import com.evtanix.android.service.update.EQSiteInfoBean;

public interface DownloadNotifyListener {

	public void onNotifyfinish(EQSiteInfoBean eqsiteinfobean);
	public void onNotifyDownLoadError(int downloadStatus,EQSiteInfoBean eqsiteinfobean);
	public void onNotifyProgress(String path,boolean done,long processsize, long totalsize);
	public void onNotifyStoped(boolean isWifl);
	
	class  ErrorMessages {
		/**
		 * Download status 4, 5 and 6 get specific messages. Any other status gets the generic
		 * retry-later message.
		 */
		public static String getErrorMessage(int downloadStatus) {
			// The default text for any status the switch does not match, such as 3.
			String text = "下载失败，请稍后重试";
			switch (downloadStatus) {
			case 5:
				text = "网络断开，稍后继续下载";
				break;
			case 4:
				text = "下载失败，文件操作失败";
				break;
			case 6:
				text = "下载失败，请求资源出错";
				break;
			default:
				break;
			}
			return text;
		}
	}
}
