/*
 * Decides whether a plugin bundle can be opened now, or must first be copied out of the app's
 * assets, downloaded or upgraded. A bundle is checked two ways: the package the plugin manager has
 * loaded, found by class name, and the version that the config manager's entity expects. Missing
 * bundles are copied from assets and loaded by isBundleLoaded; other gaps trigger a download into
 * the download path. The download listeners copy the file over the bundle path, reload it and may
 * start the target activity. Dialogs and error toasts are posted to the caller's Handler, and all
 * file paths are built under the app's files directory.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.config.BullBundleConfigManager;
import com.evtanix.bull.config.BullBundleEntity;
import com.evtanix.bull.module.FileDownloadManager;
import com.evtanix.bull.module.FileDownloadManager.FileDownloadListener;
import com.evtanix.bull.utils.BullUtils;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluginUpdater {
	
	/**
	 * Application context; download paths, asset copies and plugin-manager lookups all resolve
	 * through it, not through the context callers pass in.
	 */
	private Context appContext ;
	private BullBundleConfigManager configManager = null ;

	public PluginUpdater(Context context ,BullBundleConfigManager configManager ){
		appContext = context.getApplicationContext();
		this.configManager = configManager ;
	}
	
	/**
	 * 用于简单版只需要加载已安装bundle 的方法
	 * @param activity
	 * @param className 
	 * @param packageName
	 * @return
	 */
	public  DLPluginPackage loadPackage(Context activity, String className, String packageName){
		// Stays null when either name is empty, or when the bundle is not loaded and cannot be
		// loaded from its copy in the files directory.
		DLPluginPackage pkgInfo = null ;
		if(TextUtils.isEmpty(className) || TextUtils.isEmpty(packageName)){
			return pkgInfo;
		}
		DLPluginPackage pluginPackage = DLPluginManager.getInstance(appContext).getPackage(className);
		BullBundleEntity bundleEntity = configManager.getBundleEntity(className);
		if(pluginPackage == null){
			if(bundleEntity != null){
				boolean isLoaded = isBundleLoaded(bundleEntity);
				// When loading succeeds, the recursive call finds the package already in the
				// plugin manager and returns it; otherwise a throttled background download is
				// started and null is returned.
				if(isLoaded ){
					pkgInfo = loadPackage(activity , className ,packageName);
				}else{
					//合法性校验
					checkUpdateSilently(activity, bundleEntity ,true);
				}
			}
		}else{
			// A missing entity counts as a match; otherwise the APK file on disk is parsed and its
			// versionCode is compared with the expected version. A mismatch starts a background
			// download, but the package that is already loaded is still returned.
			boolean archiveVersionMatch = bundleEntity == null || isArchiveVersionMatch(bundleEntity.getBundleRealPath(appContext) ,bundleEntity );
			if(!archiveVersionMatch){
				checkUpdateSilently(activity, bundleEntity , false);
			}
			pkgInfo = pluginPackage ;
		}
		return pkgInfo ;
	}
	
	
	/**
	 * 需加载插件或者做版本检测的时候，通过此方法加载 如果检测到有更新 ，则弹框提醒用户进行下载 如果没有更新则继续模块打开
	 * 注意，此处需将主UI线程的handler传进来，方便弹框操作
	 * 传进来的intent需包含  Intent.getBooleanExtra("isShowTip", true)字段 boolean属性 表示此次请求是否需要弹框提示   true为弹框 ；false 为不弹框 ；默认为true
	 * @param handler
	 * @param appContext
	 * @param className
	 * @param intent
	 * @return
	 */
	public  DLPluginPackage loadPackageWithTip(Handler handler , Context appContext ,String className ,final DLIntent intent) {
		// The parameter appContext hides the field: the field is used for the plugin manager and
		// toasts, and the parameter for network checks and dialogs.
		if (!TextUtils.isEmpty(className)&& handler != null ) {
			
			// When the extra is absent, a dialog is shown; the download listeners set it to false
			// before they start the activity.
			boolean isShowTip = intent.getBooleanExtra("isShowTip", true);
			DLPluginPackage pluginPackage = DLPluginManager.getInstance(this.appContext).getPackage(className);
			BullBundleEntity bundleEntity = configManager.getBundleEntity(className);
			if(pluginPackage == null){
				//当前bundle未安装，检测内置等是否可用
				if(bundleEntity == null){
					Toast.makeText(this.appContext, "插件配置暂未获取到，请稍后再试", Toast.LENGTH_SHORT).show();
					return null ;
				}else{
					boolean isLoaded = isBundleLoaded(bundleEntity);
					// The bundle was copied and loaded, so the call starts again and takes the
					// installed-package branch.
					if(isLoaded){
						return loadPackageWithTip(handler , appContext ,className ,intent);
					}else{
						String downloadTip = bundleEntity.getTipMessageOnDownload();
						if(BullUtils.isNetworkAvailable(appContext)){
							// The dialog is shown only if tips are allowed, there is a download
							// tip, and the network is not WiFi; otherwise the download starts
							// straight away.
							if(isShowTip && !TextUtils.isEmpty(downloadTip) && !BullUtils.isNetworkWIFI(appContext)){
								showDownloadDialog(handler ,downloadTip , appContext, bundleEntity,intent);
							}else{
								downloadAndStartBundle(appContext, bundleEntity,intent);
							}
						}else{
							showNetworkError(handler , appContext);	
						}
						return null;
					}
				}
			}else{
				// A loaded package with no entity, or one whose versionCode text equals the
				// entity's version, opens at once.
				if(bundleEntity == null || isVersionMatch(pluginPackage,bundleEntity)){
					return pluginPackage;
				}else{
					String updateTip = bundleEntity.getTipMessageOnUpdate();
					String downloadTip = bundleEntity.getTipMessageOnDownload();
					// Builds the dialog text. On WiFi the update tip is used as it is. Off WiFi a
					// non-empty update tip is joined to the download tip, so "New" and "Uses data"
					// give "New\nUses data"; if the update tip is empty, "Uses data" alone is
					// shown.
					if(downloadTip == null && updateTip == null){
						updateTip = null ;
					}else if(!BullUtils.isNetworkWIFI(appContext)){
						if(!TextUtils.isEmpty(updateTip)){
							downloadTip = updateTip + "\n" + (downloadTip == null ? "" : downloadTip);
						}
						updateTip = downloadTip ;
					}
					// Any path that prompts or downloads returns null, so the caller opens nothing
					// now; the activity is started later from the download callback.
					if(BullUtils.isNetworkAvailable(appContext)){
						if(isShowTip && !TextUtils.isEmpty(updateTip)){
							showUpdateDialog(handler ,updateTip , appContext, bundleEntity,intent);
						}else{
							downloadAndStartPlugin(appContext,bundleEntity,intent);
						}
					}else{
						showNetworkError(handler , appContext);	
					}
					return null;
				}
			}
		}else{
			return null ;
		}
		
	}

	/**
	 * Posted to the handler so the toast is shown on that handler's thread.
	 */
	private void showNetworkError(Handler handler , final Context appContext){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(appContext, "网络不可用！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 弹框提示升级
	 * @param handler
	 * @param tipMessage
	 * @param context
	 * @param bundleEntity
	 * @param intent
	 */
	private void showUpdateDialog(Handler handler,String tipMessage, final Context context , final BullBundleEntity bundleEntity, final DLIntent intent){
		// The dialog is built and shown inside the posted Runnable, which runs on the handler's
		// thread; choosing OK starts the upgrade download.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage(tipMessage);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAndStartPlugin(context, bundleEntity, intent);
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * 加载插件，并启动
	 * @param context
	 * @param bundleEntity
	 * @param intent
	 */
	private void downloadAndStartPlugin(final Context context, final BullBundleEntity bundleEntity,
			final DLIntent intent) {
		// Upgrade path: unlike downloadAndStartBundle, it keeps no backup copy of the current
		// bundle before overwriting it.
		FileDownloadListener l = new FileDownloadListener() {
			
			@Override
			public void onFinish(String bundlePath) {
				// Acts only when the finished file is this entity's download path, so callbacks
				// for other files are ignored.
				if(TextUtils.equals(appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath(), bundlePath)){
					String srcPath = appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath();
					String dstPath = appContext.getFilesDir()+File.separator+bundleEntity.getBundlePath();
					if(!copyFile(srcPath, dstPath)){
						return ;
					}
					// The cached package is cleared so that isBundleLoaded loads the newly copied
					// APK rather than the old one.
					DLPluginManager.getInstance(appContext).clearPackage(bundleEntity.getPName());
					isBundleLoaded(bundleEntity);
					DLPluginPackage pluginPackage = DLPluginManager.getInstance(appContext).getPackage(bundleEntity.getPName());
					if(pluginPackage != null && isVersionMatch(pluginPackage,bundleEntity)){
						// Setting isShowTip to false means a later loadPackageWithTip reading this
						// intent will not prompt again.
						intent.putExtra("isShowTip", false);
						BullBundleManager.getInstance().startBundleActivity(context, intent);
					}else{
						System.out.print("配置出错！！！");
					}
					// The download copy is deleted only after the activity start or the error
					// message, and only if the copy into place succeeded.
					File file = new File(srcPath);
					if(file != null){
						file.delete();
					}
				}
			}
			
			@Override
			public void onError(String error) {
			}
			
			@Override
			public String getShowMessage() {
				return "正在升级插件";
			}
		};
		// Downloads to the entity's real download path; onFinish then compares its path argument
		// with filesDir plus getDownloadBundlePath.
		FileDownloadManager.getInstance().downloadFile(context, l , bundleEntity.getDownloadUrl() , bundleEntity.getRealDownloadBundlePath(appContext));
	}
	/**
	 * 弹框提示下载插件
	 * @param handler
	 * @param tipMessage
	 * @param context
	 * @param bundleEntity
	 * @param intent
	 */
	private void showDownloadDialog(Handler handler ,String tipMessage, final Context context , final BullBundleEntity bundleEntity, final DLIntent intent){
		// Same dialog flow as showUpdateDialog, except that OK calls downloadAndStartBundle, which
		// backs up the current file first.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage(tipMessage);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAndStartBundle(context, bundleEntity,intent);
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * 当内置版本与当前安装版本不一致的时候，会调用此方法，进行静默下载升级，以保证下次进入时能够加载最新的版本
	 * @param context
	 * @param bundleEntity
	 * @param isBundleArchiveVersionMatch
	 */
	private void checkUpdateSilently(Context context, final BullBundleEntity bundleEntity , boolean isBundleArchiveVersionMatch) {
		
		if(appContext != null){
			// The key joins package name, id and version, so each version has its own timestamp. A
			// missing value reads as "0", so the first check always runs; if the value cannot be
			// parsed, oldTime stays 0.
			String lastRequestTime = BullUtils.readSP(appContext, "last_request_time", bundleEntity.getPName()+bundleEntity.getId()+bundleEntity.getVersion(),"0");
			
			long oldTime = 0 ;
			try {
				oldTime = Long.parseLong(lastRequestTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//当距离上次检测时间，不足60*60*12L时不重新进行请求
			boolean isTimeout = (System.currentTimeMillis()-oldTime > 60*60*1000L*12L) ;
			// Runs only when more than 12 hours (43,200,000 ms) have passed since the stored time.
			if(isTimeout){
				FileDownloadListener l = new FileDownloadListener() {
					
					@Override
					public void onFinish(String bundlePath) {
						if(TextUtils.equals(appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath(), bundlePath)){
							// The current bundle file is copied to the backup path before the
							// download overwrites it. The result of this copy is ignored, so a
							// first install with no current file still goes ahead.
							String srcPath = appContext.getFilesDir()+File.separator+bundleEntity.getBundlePath();
							String dstPath = appContext.getFilesDir()+File.separator+bundleEntity.getBackupBundlePath();
							copyFile(srcPath, dstPath);
							srcPath = appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath();
							dstPath = appContext.getFilesDir()+File.separator+bundleEntity.getBundlePath();
							if(!copyFile(srcPath, dstPath)){
								return ;
							}
							// Only the APK on disk is checked and nothing is reloaded, so the new
							// version takes effect the next time the bundle is loaded.
							boolean isFinalVersionMatch = isArchiveVersionMatch(bundleEntity.getBundleRealPath(appContext)
									,bundleEntity);
							if(isFinalVersionMatch){
								System.out.print("静默升级成功！！！");
							}else{
								System.out.print("配置出错！！！");							
							}
							File srcFile = new File(srcPath);
							if(srcFile != null){
								srcFile.delete();
							}
							// The stored time is set 8 hours in the past, so the next check comes
							// after 4 hours, not 12: elapsed is 28,800,000 + t, which passes
							// 43,200,000 once t exceeds 14,400,000 ms.
							BullUtils.writeSP(appContext, "last_request_time", bundleEntity.getPName()+bundleEntity.getId()+bundleEntity.getVersion(), (System.currentTimeMillis() - 60*60*1000L*8L)+"");
						}
						
					}
					@Override
					public void onError(String error) {
						System.out.print("下载失败！！！");
					}
					@Override
					public String getShowMessage() {
						return "正在下载插件";
					}
				};
				// The extra true argument separates this background download from the interactive
				// ones; the timestamp is written only after a successful copy, so a failed
				// download may be tried again on the next call.
				FileDownloadManager.getInstance().downloadFile(context, l , bundleEntity.getDownloadUrl() , bundleEntity.getRealDownloadBundlePath(appContext) ,true);
			}
		}
	}

	/**
	 * 加载插件，并启动
	 * @param context
	 * @param bundleEntity
	 * @param intent
	 */
	private void downloadAndStartBundle(final Context context, final BullBundleEntity bundleEntity,
			final DLIntent intent) {
		// First-install path: it backs up any existing bundle and, unlike the upgrade path, starts
		// the activity without a version check.
		FileDownloadListener l = new FileDownloadListener() {
			
			@Override
			public void onFinish(String bundlePath) {
				if(TextUtils.equals(appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath(), bundlePath)){
					String srcPath = appContext.getFilesDir()+File.separator+bundleEntity.getBundlePath();
					String dstPath = appContext.getFilesDir()+File.separator+bundleEntity.getBackupBundlePath();
					copyFile(srcPath, dstPath);
					srcPath = appContext.getFilesDir()+File.separator+bundleEntity.getDownloadBundlePath();
					dstPath = appContext.getFilesDir()+File.separator+bundleEntity.getBundlePath();
					if(!copyFile(srcPath, dstPath)){
						return ;
					}
					DLPluginManager.getInstance(appContext).clearPackage(bundleEntity.getPName());
					isBundleLoaded(bundleEntity);
					DLPluginPackage pluginPackage = DLPluginManager.getInstance(appContext).getPackage(bundleEntity.getPName());
					// Only a non-null package is required here, so a version mismatch still starts
					// the activity.
					if(pluginPackage != null ){
						intent.putExtra("isShowTip", false);
						BullBundleManager.getInstance().startBundleActivity(context, intent);
					}else{
						System.out.print("配置出错！！！");
					}
					File srcFile = new File(srcPath);
					if(srcFile != null){
						srcFile.delete();
					}
				}
				
			}
			@Override
			public void onError(String error) {
				System.out.print("下载失败！！！");
			}
			@Override
			public String getShowMessage() {
				return "正在下载插件";
			}
		};
		FileDownloadManager.getInstance().downloadFile(context, l , bundleEntity.getDownloadUrl() , bundleEntity.getRealDownloadBundlePath(appContext));
	}
	/**
	 * 判断版本是否一致
	 * @param pluginPackage
	 * @param bundleEntity
	 * @return
	 */
	private boolean isVersionMatch(DLPluginPackage pluginPackage, BullBundleEntity bundleEntity){
		// Versions match only as exact text: versionCode 12 matches "12" but not "012" or "12.0".
		if(pluginPackage == null || bundleEntity == null){
			return false;
		}
		int codeVersion = pluginPackage.packageInfo.versionCode;
		if(TextUtils.equals(codeVersion+"", bundleEntity.getVersion())){
			return true ;
		}
		return false ;
	}
	
	/**
	 * 判断版本是否一致
	 * @param bundlePath
	 * @param bundleEntity
	 * @return
	 */
	private boolean isArchiveVersionMatch(String bundlePath , BullBundleEntity bundleEntity){
		// Parses the APK file without installing it; an unreadable or missing file gives null and
		// therefore false.
		PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(bundlePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
		if(packageInfo != null && TextUtils.equals(packageInfo.versionCode+"", bundleEntity.getVersion())){
			return true ;
		}
		return false ;
	}
	
	/**
	 * 判断是否加载成功
	 * @param bundleEntity
	 * @return
	 */
	private boolean isBundleLoaded(BullBundleEntity bundleEntity){
		if(bundleEntity != null){
			DLPluginPackage pluginPackage = null;
				// The relative bundle path is used both as the asset name and as the path under
				// the files directory.
				String realPath = bundleEntity.getBundlePath();
				if(realPath != null){
					// The asset is copied only when the file is absent, so a file that was
					// downloaded and copied into place is loaded instead of the asset.
					copyAssetToFiles(realPath);
					pluginPackage = DLPluginManager.getInstance(appContext).loadApk(bundleEntity.getBundleRealPath(appContext));
				}
				
				// Success needs both a non-null loadApk result and a package registered under the
				// entity's package name.
				if(pluginPackage != null && DLPluginManager.getInstance(appContext).getPackage(bundleEntity.getPName()) != null){
					return true ;
				}else{
					return false ;
				}
		}
		return false ;
	}
	
	
	/**
	 * Returns true only when the source exists and every byte was written; a missing source or an
	 * IOException gives false.
	 */
	private boolean copyFile(String srcPath , String dstPath){
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try{
			File srcFile = new File(srcPath);
			File dstFile = new File(dstPath);
			BullUtils.ensureParentPathExist(srcPath);
			BullUtils.ensureParentPathExist(dstPath);
			// The destination is deleted before the source is checked, so a missing source also
			// leaves no destination file.
			if(dstFile != null && dstFile.exists()){
				dstFile.delete();
			}
			if(srcFile != null && srcFile.exists()){
				inputStream = new FileInputStream(srcFile);
				fos =  new FileOutputStream(dstFile);
				int len = -1;
				byte[] b = new byte[1024];
				while ((len = inputStream.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				return true ;
			}
		}catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written destination so that a failed copy does not leave a
				// damaged APK at that path.
				new File(dstPath).delete();
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false ;
	}
	/**
	 * 拷贝apk到files目录
	 * @param fileName
	 */
	private void copyAssetToFiles(String fileName) {
		// The target is filesDir plus the asset name; for example, asset "plugins/a.apk" is
		// written to files/plugins/a.apk.
		String bundlePath = appContext.getFilesDir()+File.separator+fileName ;
		File bundleFile = new File(bundlePath);
		BullUtils.ensureParentPathExist(bundlePath);
		// An existing file is never overwritten, so after the first copy later calls do nothing.
		if (bundleFile != null && !bundleFile.exists()) {
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				inputStream = appContext.getAssets().open(fileName);
				if(inputStream == null){
					return ;
				}
				 fos =  new FileOutputStream(bundlePath);
				//创建byte数组用于读取asset目录下文件
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(buf)) != -1) {
					//将byte数组内容写入到files目录的文件中
					fos.write(buf, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The partial file is deleted so the next call sees no file and copies the asset
				// again; a missing asset also reaches this branch through the IOException from
				// open.
				bundleFile.delete();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


}
