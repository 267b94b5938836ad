package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file manager's list: the entries of one folder (name, and size for files), ".." first to go
 * up; tapping a folder opens it. The file type (0 app data, 1 sdcard) is the tab it belongs to.
 */
public class FileManagerList extends ListView implements AdapterView.OnItemClickListener {
    private final List<File> files = new ArrayList<File>();
    private int mCurrentFileType;

    public FileManagerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setmCurrentFileType(int fileType) {
        mCurrentFileType = fileType;
    }

    public void scanFile(File folder) {
        files.clear();
        List<String> names = new ArrayList<String>();
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            names.add("..");
        }
        File[] entries = folder.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                files.add(entry);
                names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName() + "  " + entry.length());
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            scanFile(file);
        }
    }
}
