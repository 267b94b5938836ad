/*
 * Debug screen for overriding configured URLs with test addresses. At inflation it takes the item
 * list from StringResourceManager, or downloads a test URL config on a worker thread and parses it
 * on the main thread through handler. A search box filters sourceItems into visibleItems, which
 * the list shows, and each row edits its item's test address (message) and enabled flag directly
 * on the shared item objects. saveModify writes enabled items as override strings, removes
 * disabled ones, and turns test mode on only when some enabled item has a typed address. A
 * separate button downloads a test tab config, caches it in a file, and toggles the manager's
 * initialized flag.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringResourceManager;
import unnamed.StringResourceManager.DebugUrlItem;

public class ModifyUrlView extends RelativeLayout {
    private StringResourceManager config;
    /**
     * The manager's own item list; null until a URL config has been parsed.
     */
    private List<DebugUrlItem> sourceItems;
    /**
     * Holds the same item objects as sourceItems, so edits made through visible rows change the
     * source entries.
     */
    private List<DebugUrlItem> visibleItems;
    private static final String testUrlConfigUrl = "http://testm.example/mobile/info/software/config/liejin_urlconfig.txt";
    private static final String testTabConfigUrl = "http://testm.example/mobile/info/software/config/liejin_tabconfig.txt";

    private EditText keyEdit;
    private ListView listView;
    private Button downloadButton;
    /**
     * Created during inflation, so download results sent from worker threads are handled on the
     * inflating thread, where the list and toasts can be touched.
     */
    private Handler handler;
    /**
     * Message what codes: one success and one failure code for each of the two downloads.
     */
    private static final int DOWNLOAD_URL_CONFIG_SUCCESS = 1;
    private static final int DOWNLOAD_URL_CONFIG_FAIL = 2;
    private static final int DOWNLOAD_TAB_CONFIG_SUCCESS = 3;
    private static final int DOWNLOAD_TAB_CONFIG_FAIL = 4;

    public ModifyUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        config = StringResourceManager.getInstance();
        visibleItems = new ArrayList<DebugUrlItem>();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_URL_CONFIG_FAIL:
                        Toast.makeText(getContext(), "下载测试urlconfig文件失败", Toast.LENGTH_SHORT).show();
                        break;
                    case DOWNLOAD_URL_CONFIG_SUCCESS:
                        // Parses the downloaded text into the manager, then rereads its items.
                        // This message arrives only after onFinishInflate has returned, so
                        // listView and its adapter already exist.
                        config.parseItems(msg.obj.toString());
                        sourceItems = config.getItems();
                        if (sourceItems != null) {
                            visibleItems.addAll(sourceItems);
                            ((UrlListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                        break;
                    case DOWNLOAD_TAB_CONFIG_FAIL:
                        Toast.makeText(getContext(), "下载测试tabconfig文件失败", Toast.LENGTH_SHORT).show();
                        break;
                    case DOWNLOAD_TAB_CONFIG_SUCCESS:
                        // Caches the tab config as test_tabconfig in the app's files directory
                        // before marking the manager initialized and relabelling the button.
                        String urlConfigFile = getContext().getFilesDir() + "/" + "test_tabconfig";
                        HexinUtils.writeStringCache(new File(urlConfigFile), msg.obj.toString());
                        StringResourceManager.getInstance().setInitialized(true);
                        downloadButton.setText("已经启用测试tabconfig");
                        break;
                }
            }
        };
        sourceItems = config.getItems();
        // With no items yet, the list starts empty and is filled when the download succeeds.
        if (sourceItems == null) {
            // 下载测试urlconfig文件
            downloadUrlConfig();
        } else {
            visibleItems.addAll(sourceItems);
        }
        keyEdit = (EditText) findViewById(R.id.et_key);
        keyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds visibleItems on every edit using case-sensitive substring matching. An
                // empty key matches every item, because contains("") is true. Example: key "quote"
                // keeps the items whose name, value, test URL or message contains "quote".
                if (sourceItems != null) {
                    visibleItems.clear();
                    String key = s.toString();
                    for (DebugUrlItem item : sourceItems) {
                        if (item.name.contains(key) || item.value.contains(key)
                                || item.testUrl.contains(key) || item.message.contains(key)) {
                            visibleItems.add(item);
                        }
                    }
                    ((UrlListAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(new UrlListAdapter());
        downloadButton = (Button) findViewById(R.id.b_download_tabconfig);
        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a toggle: when not initialized it starts the download, and the button
                // label changes only after a successful download; when initialized it turns the
                // flag off and restores the label.
                if (!config.isInitialized()) {
                    // 下载测试tabconfig文件
                    downloadTabConfig();
                } else {
                    downloadButton.setText("下载并使用测试tabconfig");
                    config.setInitialized(false);
                }
            }
        });
        if (config.isInitialized()) {
            downloadButton.setText("已经启用测试tabconfig");
        }
    }


    /**
     * Example: an enabled item with message "m" gets testUrl replaced by "m", is written as an
     * override, and turns test mode on. An enabled item with an empty message is written with its
     * existing testUrl. A disabled item has its override removed.
     */
    public void saveModify() {
        // Test mode is cleared first, so it stays off when there are no items at all.
        StringResourceManager.getInstance().setTestMode(false);
        if (sourceItems != null) {
            boolean isTestMode = false;
            for (DebugUrlItem item : sourceItems) {
                if (item.enabled) {
                    if (!TextUtils.isEmpty(item.message)) {
                        item.testUrl = item.message;
                        isTestMode = true;
                    }
                    config.putOverrideString(item.name, item.testUrl);
                } else {
                    config.removeOverrideString(item.name);
                }
            }

            // 启用的配置填写了测试地址时，进入测试模式
            StringResourceManager.getInstance().setTestMode(isTestMode);
        }
    }

    class UrlListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int arg0) {
            return getItemAt(arg0);
        }

        @Override
        public int getCount() {
            // Counts only the filtered items, so row positions index visibleItems, not
            // sourceItems.
            return visibleItems == null ? 0 : visibleItems.size();
        }

        public DebugUrlItem getItemAt(int pos) {
            return visibleItems.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {
            // Recycled rows reuse the watcher and listener stored in their tags instead of adding
            // new ones, so each EditText and CheckBox has exactly one listener.
            ViewHolder holder;
            PositionTextWatcher watcher;
            CheckedPositionListener listener;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_modify_url, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.releaseUrlView = (TextView) view.findViewById(R.id.tv_release_url);
                holder.testUrlView = (EditText) view.findViewById(R.id.et_test_url);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbox);

                watcher = new PositionTextWatcher();
                holder.testUrlView.addTextChangedListener(watcher);
                holder.testUrlView.setTag(watcher);
                listener = new CheckedPositionListener();
                holder.checkBox.setOnCheckedChangeListener(listener);
                holder.checkBox.setTag(listener);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                watcher = (PositionTextWatcher) holder.testUrlView.getTag();
                listener = (CheckedPositionListener) holder.checkBox.getTag();
            }
            // Positions are updated before setText and setChecked, because those calls fire the
            // watcher and listener. That way the values written back land on the current item, not
            // on the row's previous one, and binding also copies the shown text into item.message.
            watcher.setPosition(pos);
            listener.setPosition(pos);
            DebugUrlItem item = getItemAt(pos);
            holder.nameView.setText(item.chineseName);
            holder.releaseUrlView.setText(item.value);
            // Shows the typed address when there is one, otherwise the item's stored test URL.
            holder.testUrlView.setText(TextUtils.isEmpty(item.message) ? item.testUrl : item.message);
            holder.checkBox.setChecked(item.enabled);
            return view;
        }

        class ViewHolder {
            TextView nameView;
            TextView releaseUrlView;
            EditText testUrlView;
            CheckBox checkBox;
        }

    }

    /**
     * Writes each edit of a row's test address into the visible item at the row's current
     * position.
     */
    class PositionTextWatcher implements TextWatcher {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            visibleItems.get(position).message = s.toString();
        }
    }

    /**
     * 下载测试url配置文件
     */
    private void downloadUrlConfig() {
        // Network access runs off the main thread. A null response counts as failure, and either
        // result goes back to the main thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HexinUtils.requestJsonString(testUrlConfigUrl);
                if (response == null) {
                    handler.sendEmptyMessage(DOWNLOAD_URL_CONFIG_FAIL);
                } else {
                    Message message = Message.obtain();
                    message.what = DOWNLOAD_URL_CONFIG_SUCCESS;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 下载测试tab配置文件
     */
    private void downloadTabConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HexinUtils.requestJsonString(testTabConfigUrl);
                if (response == null) {
                    handler.sendEmptyMessage(DOWNLOAD_TAB_CONFIG_FAIL);
                } else {
                    Message message = Message.obtain();
                    message.what = DOWNLOAD_TAB_CONFIG_SUCCESS;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Mirrors the row's check state into the enabled flag of the visible item at its current
     * position.
     */
    class CheckedPositionListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            visibleItems.get(position).enabled = isChecked;
        }
    }
}
