/*
 * Shows a two-tab file browser: one tab lists the app's private data directory, the other the
 * external storage root. Both tabs follow the same steps. The tab buttons are restyled, the list's
 * file type is set (0 for the data directory, 1 for external storage) and FileManagerList scans
 * the folder. onResume switches back to the data-directory tab whenever that folder is a
 * directory, so a chosen external-storage tab does not survive leaving and returning.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evtanix.android.component.FileManagerList;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.io.File;

/**
 * 文件管理器 Activity
 */
public class FileManagerActivity extends Activity implements View.OnClickListener {

   
    /**
     * Static, so it keeps its last value after the activity is gone; null until the first onCreate
     * runs.
     */
    public static String appDataPath = null;

    private FileManagerList fileList;

    private Button cacheButton;

    private Button sdcardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_filemanager_content);
        // Both onResume and the cache tab scan this path, so it has to be set before either of
        // them runs.
        appDataPath = "/data/data/" + getPackageName();
        cacheButton = (Button) findViewById(R.id.btn_file_type_cache);
        cacheButton.setOnClickListener(this);
        sdcardButton = (Button) findViewById(R.id.btn_file_type_sdcard);
        sdcardButton.setOnClickListener(this);
        fileList = (FileManagerList) findViewById(R.id.filemanager_list);

    }

    @Override
    protected void onResume() {
        // onResume follows onCreate, so appDataPath is already set here. If the directory check
        // fails, nothing is scanned and the tabs keep their previous look.
        if (fileList != null) {
            File cacheFolder = new File(appDataPath);
            if (cacheFolder != null && cacheFolder.isDirectory()) {
                updateTabSelection(0);
                fileList.setmCurrentFileType(0);
                fileList.scanFile(cacheFolder);
            }
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
       
        switch (view.getId()) {
            case R.id.btn_file_type_cache:
                if (fileList != null) {
                File cacheFolder = new File(appDataPath);
                // Same steps as in onResume, so tapping the cache tab rescans the folder and
                // restyles the tabs.
                if (cacheFolder != null && cacheFolder.isDirectory()) {
                    updateTabSelection(0);
                    fileList.setmCurrentFileType(0);
                    fileList.scanFile(cacheFolder);
                }
                }
                break;
            case R.id.btn_file_type_sdcard:
                // External storage is scanned only when its state is MEDIA_MOUNTED. Otherwise a
                // toast shows, with the data directory path appended to its text, and the tabs and
                // list stay as they were.
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {

                    File extractFolder = android.os.Environment.getExternalStorageDirectory();

                    if (fileList != null) {
                        updateTabSelection(1);
                        fileList.setmCurrentFileType(1);
                        fileList.scanFile(extractFolder);
                    }
                } else {
                    Toast.makeText(this, "请确认正确安装sdcard" + Environment.getDataDirectory(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                break;
        }
    }

    /**
     * 修改tab选中
     * 
     * @param index
     *            tab索引
     */
    private void updateTabSelection(int index) {
        // Index 0 styles the left (cache) button as selected and the right one as unselected; any
        // other value, including 1, does the reverse. Colours and backgrounds go through
        // ThemeManager, so the current theme decides the actual resources.
        if (index == 0) {
            cacheButton.setTextColor(ThemeManager.getColor(this,(R.color.lingzhanggu_select_textcolor)));
            cacheButton.setBackgroundResource(ThemeManager.getDrawableRes(this,(R.drawable.btn_select_left_bg)));
            sdcardButton.setTextColor(ThemeManager.getColor(this,(R.color.lingzhanggu_unselect_textcolor)));
            sdcardButton.setBackgroundResource(ThemeManager.getDrawableRes(this,(R.drawable.btn_unselect_right_bg)));
        }
        else {
            cacheButton.setTextColor(ThemeManager.getColor(this,(R.color.lingzhanggu_unselect_textcolor)));
            cacheButton.setBackgroundResource(ThemeManager.getDrawableRes(this,(R.drawable.btn_unselect_left_bg)));
            sdcardButton.setTextColor(ThemeManager.getColor(this,(R.color.lingzhanggu_select_textcolor)));
            sdcardButton.setBackgroundResource(ThemeManager.getDrawableRes(this,(R.drawable.btn_select_right_bg)));

        }
    }

}
