/*
 * Holds the app's active bundle configuration and picks it at init from the internal-storage copy,
 * its backup copy or the copy in assets, in that order of preference. init must run before the
 * lookup methods can return anything, because they all read mBundleConfig. After init, the asset
 * config is compared with the chosen one, and when the asset side is newer the local bundle and
 * config files are deleted and the asset config becomes active. A download parses the fetched
 * file, filters it by app version, accepts it only if it is not older than the active config,
 * saves it with the current file rotated into the backup, and then swaps it in under a lock.
 */
package com.evtanix.bull.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evtanix.bull.module.FileDownloadManager;
import com.evtanix.bull.utils.BullUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bundle配置文件管理器，支持初始化 与 从服务器刷新的操作
 * 
 *
 */
public class BullBundleConfigManager {

	/**
	 * 当前的bundle配置列表
	 */
	private BullBundleConfig mBundleConfig = null;

	/**
	 * 替换mBundleConfig时使用的锁，mBundleConfig本身会被替换且可能为空
	 */
	private final Object mBundleConfigLock = new Object();

	/**
	 * 默认的bundle配置列表（assets中的配置）
	 * 检测 mBundleConfig 和 mDefaultBundleConfig 的版本信息 进行逻辑判断
	 */
	private BullBundleConfig mDefaultBundleConfig = null;

	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 是否强制从网络上请求，当本地没有配置文件的时候，将进行强制请求
	 */
	private boolean isForceRequest = true;

	/**
	 * Only stores the context; nothing is loaded until init is called.
	 */
	public BullBundleConfigManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 初始化，从本地配置文件中读取信息，并加载到mBundleList中
	 */
	public void init() {
		// If the package lookup fails, verCode stays 0 and every later filter runs against app
		// version 0.
		int verCode = 0;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);

			verCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 在mBundleConfig中尽可能的放入可用的配置文件，例如 当前配置文件没有出错的话 ，那么就将mBundleConfig设置为当前配置文件
		BullBundleConfig config;
		boolean canUseCurrentCache =false;//是否可使用当前的缓存

		// 尝试读取本地文件
		config = loadEntitiesFromLocal();
		if (config != null) {
			// Usability depends only on the status file read in isCurrentCacheCanUse, not on the
			// parsed version.
			canUseCurrentCache = isCurrentCacheCanUse(config.mVersion);
			if (config != null && canUseCurrentCache) {
				mBundleConfig = config;
				mBundleConfig.filterBundleByVersion(verCode);
				// Cleared only when a local file both parsed and is marked usable; otherwise a
				// later download is made with the force flag still true.
				isForceRequest = false;
			}
		}

		// Reached when the local file is missing, unparsable or marked unusable; in the last case
		// the parsed local config is replaced by the backup result, even if that is null.
		if (!canUseCurrentCache) {
			// 读取备份文件，当发现无法正常解析当前文件时 ，读取备份文件进行操作
			//与mBundleConfig替换配置文件相对应
			config = loadEntitiesFromBackup();
		}

		if (config == null || config.mCurrentBundleList == null) {
			// 读取assset中的文件
			config = loadEntitiesFromAsset();
		}

		// Skipped when the local file was already accepted above, so the backup or asset config is
		// used only as a fallback.
		if (mBundleConfig == null && config != null) {
			config.filterBundleByVersion(verCode);
			mBundleConfig = config;
		}

		// Assets are parsed a second time so the default config is a separate object from any
		// asset config used as fallback above.
		mDefaultBundleConfig = loadEntitiesFromAsset();
		if (mDefaultBundleConfig != null) {
			mDefaultBundleConfig.filterBundleByVersion(verCode);
		}

		// 判断本地保存的配置文件是否符合要求
		checkAndHandleDefaultBundleVersion(mBundleConfig, mDefaultBundleConfig);
	}

	/**
	 * 从服务器上下载最新的bundle配置文件
	 * 
	 * @param url
	 * @param versionCode
	 *            app的版本号
	 * @param listener
	 */
	public void downloadConfigFromWeb(String url, int versionCode,
			PluginConfigUpdateListener listener) {
		// Forwards the force flag as left by init.
		downloadConfigFromWeb(url, isForceRequest, versionCode, listener);
	}

	/**
	 * 判断当前默认的bundle插件比本地对应的插件的高的话 则将对应的bundle删除，下次进入时，防止规则冲突，网络配置文件能够更新
	 * 
	 * @param bundleConfig
	 *            当前的bundle
	 * @param defaultBundleConfig
	 *            asset中的插件
	 */
	private void checkAndHandleDefaultBundleVersion(BullBundleConfig bundleConfig,
			BullBundleConfig defaultBundleConfig) {
		// With either side missing there is nothing to compare, so no files are touched.
		if (bundleConfig == null || defaultBundleConfig == null
				|| bundleConfig.mCurrentBundleList == null || defaultBundleConfig.mCurrentBundleList == null) {
			return ;
		}

		// 版本比现有的bundle高的话
		boolean isUpdateDefaultBundle = false;
		// For each active bundle, finds the first asset bundle with the same pname; if the asset
		// version is higher (for example "5" against "3"), the local bundle file and its backup
		// are deleted. Integer.parseInt throws on a non-numeric version, and nothing here catches
		// it.
		for (BullBundleEntity bundle : bundleConfig.mCurrentBundleList) {
			for (BullBundleEntity defaultBundle : defaultBundleConfig.mCurrentBundleList) {
				if (TextUtils.equals(bundle.getPName(), defaultBundle.getPName())) {
					if (Integer.parseInt(defaultBundle.getVersion()) > Integer.parseInt(bundle.getVersion())) {
						String bundleRealPath = bundle.getBundleRealPath(mContext);
						BullUtils.delFile(bundleRealPath);
						String backupRealPath = bundle.getBackupBundleRealPath(mContext);
						BullUtils.delFile(backupRealPath);
						isUpdateDefaultBundle = true;
					}
					// Stops at the first name match whether or not the versions differed, so later
					// duplicates in the asset list are never compared.
					break;
				}
			}
		}

		// Also triggers when the whole config is older, for example active "10" against asset
		// "12"; both saved config files are deleted so the next init cannot pick up a config that
		// refers to removed bundles.
		if (isUpdateDefaultBundle
				|| Integer.parseInt(bundleConfig.mVersion) < Integer
						.parseInt(defaultBundleConfig.mVersion)) {
			// 删除 本地配置文件以及 备份配置文件，防止出现插件对应的配置文件出现冲突的时候 ，读取错误的版本
			String configRealPath = mContext.getFilesDir() + File.separator
					+ BullUtils.getBullConfigPath();
			String configBackupRealPath = mContext.getFilesDir()
					+ File.separator + BullUtils.getBackupBullConfigPath();
			BullUtils.delFile(configRealPath);
			BullUtils.delFile(configBackupRealPath);
			mBundleConfig = mDefaultBundleConfig;
		}
	}
	
	/**
	 * Same comparison as checkAndHandleDefaultBundleVersion but without deleting anything; in the
	 * download path the first argument is the downloaded config and the second the active one. It
	 * returns false when the active config has a higher version for a bundle with the same pname,
	 * or a higher config version (downloaded "7" against active "8" is refused); it returns true
	 * when either side is missing.
	 */
	private boolean checkBundleVersion(BullBundleConfig bundleConfig,
			BullBundleConfig defaultBundleConfig){
		if (bundleConfig == null || defaultBundleConfig == null
				|| bundleConfig.mCurrentBundleList == null || defaultBundleConfig.mCurrentBundleList == null) {
			return true;
		}
		
		// 版本比现有的bundle高的话
		boolean isUpdateDefaultBundle = false;
		for (BullBundleEntity bundle : bundleConfig.mCurrentBundleList) {
			for (BullBundleEntity defaultBundle : defaultBundleConfig.mCurrentBundleList) {
				if (TextUtils.equals(bundle.getPName(), defaultBundle.getPName())) {
					if (Integer.parseInt(defaultBundle.getVersion()) > Integer.parseInt(bundle.getVersion())) {
						isUpdateDefaultBundle = true;
					}
					break;
				}
			}
		}

		if (isUpdateDefaultBundle
				|| Integer.parseInt(bundleConfig.mVersion) < Integer
						.parseInt(defaultBundleConfig.mVersion)) {
			return false;
		}
		
		return true;
	}

	// ################################################################################################################
	// ###############################interface
	// of#################################################################
	// ################################################################################################################
	public ArrayList<BullBundleEntity> getBundleEntities() {
		// Returns the active list itself, so changes made by a caller alter the manager's state;
		// null before init has produced a config.
		if (mBundleConfig != null) {
			return mBundleConfig.mCurrentBundleList;
		}

		return null;
	}

	/**
	 * 获取 pname所对应的BullBundleEntity
	 * 
	 * @param pname
	 * @return 当返回空的时候，表示 改插件不存在
	 */
	public BullBundleEntity getBundleEntity(String pname) {
		// Linear scan returning the first entry whose pname matches; null for an empty pname or
		// when no config is loaded.
		if (!TextUtils.isEmpty(pname) && mBundleConfig != null
				&& mBundleConfig.mCurrentBundleList != null) {
			for (BullBundleEntity obj : mBundleConfig.mCurrentBundleList) {
				if (TextUtils.equals(obj.getPName(), pname)) {
					return obj;
				}
			}
		}

		return null;
	}
	
	/**
	 * 获取 scheme所对应的BullBundleEntity
	 * 
	 * @param scheme
	 * @return 当返回空的时候，表示 改插件不存在
	 */
	public BullBundleEntity getBundleEntityByScheme(String scheme) {
		// Same scan as getBundleEntity but keyed on the scheme.
		if (!TextUtils.isEmpty(scheme) && mBundleConfig != null
				&& mBundleConfig.mCurrentBundleList != null) {
			for (BullBundleEntity obj : mBundleConfig.mCurrentBundleList) {
				if (TextUtils.equals(obj.getScheme(), scheme)) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * 判断当前内部存储的配置文件是否可用
	 * 
	 * @param bullVersion
	 * @return
	 */
	private boolean isCurrentCacheCanUse(String bullVersion) {
		// 判断是否可以解析当前缓存的文件
		boolean isCurrentEnable = true;
		// A missing status file (null) counts as usable; any content other than exactly "true"
		// marks the cached config as unusable.
		String status = BullUtils.readStringFromInternal(mContext.getFilesDir()
				+ File.separator + BullUtils.getBullConfigStatusPath());
		if (status != null && !"true".equals(status)) {
			isCurrentEnable = false;
		}

		return isCurrentEnable;
	}

	// ##########################################################################################################
	// #######################load bundle from local
	// file############################################################
	// ##########################################################################################################
	/**
	 * 从备份文件中加载bundle的配置数据
	 * 
	 * @return
	 */
	private BullBundleConfig loadEntitiesFromBackup() {
		// Returns null when the backup file is absent or fails to parse.
		String content = BullUtils.readStringFromInternal(mContext
				.getFilesDir()
				+ File.separator
				+ BullUtils.getBackupBullConfigPath());
		BullBundleConfig entities = null;
		if (content != null) {
			entities = BullBundleConfig.createBundleConfigFromConfigString(content);
		}

		return entities;
	}

	/**
	 * 从assets中加载bundle的配置数据
	 * 
	 * @return
	 */
	private BullBundleConfig loadEntitiesFromAsset() {
		// Returns null when the asset is absent or fails to parse.
		String content = BullUtils.readStringFromAsset(mContext,
				BullUtils.getBullConfigPath());
		BullBundleConfig entities = null;
		if (content != null) {
			entities = BullBundleConfig.createBundleConfigFromConfigString(content);
		}

		return entities;
	}

	/**
	 * 从本地文件中加载bundle的配置数据
	 * 
	 * @return
	 */
	private BullBundleConfig loadEntitiesFromLocal() {
		// Returns null when the internal config file is absent or fails to parse.
		String content = BullUtils.readStringFromInternal(mContext
				.getFilesDir()
				+ File.separator
				+ BullUtils.getBullConfigPath());
		BullBundleConfig entities = null;
		if (content != null) {
			entities = BullBundleConfig.createBundleConfigFromConfigString(content);
		}
		return entities;
	}

	/**
	 * 将最新加载到的数据写入到配置文件中去
	 * 
	 * @param content
	 * @return
	 */
	private boolean saveConfigStringToFile(String content) {
		if (content == null) {
			return false;
		}

		// When the existing file is usable it is copied into the backup first, then overwritten
		// with the new content, so init can fall back to the previous version; when it is unusable
		// the backup is left as it was.
		if (mBundleConfig != null
				&& isCurrentCacheCanUse(mBundleConfig.mVersion)) {
			// 当前现存缓存配置文件能够使用的情况下，先执行 当前配置――>配置备份
			String dstPath = mContext.getFilesDir() + File.separator
					+ BullUtils.getBullConfigPath(); // 当前配置文件路径
			String bkPath = mContext.getFilesDir() + File.separator
					+ BullUtils.getBackupBullConfigPath(); // 备份配置文件路径
			String data = BullUtils.readStringFromInternal(dstPath);
			BullUtils.saveDataToInternal(data, bkPath);
			// 目标数据――>当前配置
			BullUtils.saveDataToInternal(content, dstPath);
		} else {
			// 当前现存缓存配置文件无效，直接将内容写入到 当前配置中去,不触碰 备份文件
			String path = mContext.getFilesDir() + File.separator
					+ BullUtils.getBullConfigPath();
			BullUtils.saveDataToInternal(content, path);
		}

		return true;
	}

	// ###################################################################################################################
	// #######################################download bundle from
	// web##############################################################
	// ###################################################################################################################
	/**
	 * 从网络上下载插件配置文件
	 * 
	 * @param url
	 * @param isForceRequest
	 */
	private void downloadConfigFromWeb(String url, boolean isForceRequest,
			final int versionCode, final PluginConfigUpdateListener listener) {
		// With no context nothing is downloaded and the listener is never called.
		if (mContext != null) {
			// 执行下载的逻辑
			String dstPath = mContext.getFilesDir() + File.separator
					+ BullUtils.getBullConfigTempPath();
			FileDownloadManager.getInstance().downloadFile(mContext,new FileDownloadManager.FileDownloadListener() {

						@Override
						public String getShowMessage() {
							return null;
						}

						@Override
						public void onError(String msg) {
							System.out.println(msg);
							if (listener != null) {
								listener.onUpdateFailed(msg);
							}
						}

						@Override
						public void onFinish(String path) {
							try {
								String content = BullUtils
										.readStringFromInternal(path);
								if (content != null) {
									BullBundleConfig bundleConfig = BullBundleConfig
											.createBundleConfigFromConfigString(new String(
													content.getBytes(),
													"UTF-8"));

									// Filtering happens before the size check, so a config whose
									// entries all fail the version check counts as empty and is
									// ignored.
									if (bundleConfig != null) {
										bundleConfig.filterBundleByVersion(versionCode);
									}

									if (bundleConfig != null
											&& bundleConfig.mCurrentBundleList != null
											&& bundleConfig.mCurrentBundleList
													.size() > 0) {
										// 获取bundle成功则 覆盖原有数据
										if (checkBundleVersion(bundleConfig, mBundleConfig)) {
											// The raw, unfiltered content is written, so the next
											// init filters it again against the app version
											// current at that time.
											if (saveConfigStringToFile(content)) {
												// 文件保存成功
												synchronized (mBundleConfigLock) {
													// filterBundleByVersion returns the same instance,
													// so this assigns the already filtered downloaded
													// config.
													mBundleConfig = bundleConfig.filterBundleByVersion(versionCode);
													if (listener != null) {
														listener.onUpdateSuccess();
													}
												}
											}
										}
									}
								}
								// The temporary file is removed whether the download was accepted
								// or refused, unless an exception was thrown earlier.
								File f = new File(path);
								if (f.exists()) {
									f.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, url, dstPath, true);
		}
	}

	/**
	 * Callback for the result of downloadConfigFromWeb; onUpdateSuccess fires only after the new
	 * config is saved and active, and onUpdateFailed only when the download itself reports an
	 * error.
	 */
	public interface PluginConfigUpdateListener {
		/**
		 * 插件配置文件更新成功后执行此函数
		 */
		public void onUpdateSuccess();

		/**
		 * 插件配置文件更新失败后调用此函数
		 * 
		 * @param msg
		 */
		public void onUpdateFailed(String msg);
	}
}
