/*
 * Shows a titled grid of up to four service entries built from the JSON in a FirstpageNodeConfig.
 * onFinishInflate must run before setEntity, because it creates the views, the shared items list
 * and the adapter. setEntity parses entity.data with parseItems, sorts the entries by key, refills
 * the items list in place, sizes the grid and refreshes the adapter. The adapter asks
 * FirstpageBitmapManager for each icon and passes this node as the download listener;
 * onBitmapDownloadComplete posts a refresh so that getView runs again. Each tapped item records a
 * statistic and then opens its url.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.HexinUrlJumper;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.StatHelper;

public class SiLian extends AbsFirstpageNode
        implements FirstpageBitmapManager.BitmapDownloadListener {
    /**
     * Set in onFinishInflate and used by the adapter's getView to inflate item views.
     */
    private LayoutInflater inflater = null;
    /**
     * 标题
     */
    private TextView titleView;

    private GridView gridView;

    /**
     * This same list instance is handed to the adapter, so setEntity refills it in place instead
     * of replacing it.
     */
    private ArrayList<SiLianModel> items = null;

    private SiLianAdapter adapter;

    /**
     * Caps how many parsed entries are kept, and an exact count of four selects the fixed grid
     * height in setEntity.
     */
    private final int maxItems = 4;

    public SiLian(Context context) {
        super(context);
    }


    public SiLian(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        RelativeLayout mTitle = (RelativeLayout) findViewById(R.id.silian_title);
        mTitle.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) findViewById(R.id.gridview);
        // Taps are handled by the listener that getView sets on each item view, not by the grid's
        // item-click mechanism.
        gridView.setEnabled(false);
        items = new ArrayList<SiLianModel>();
        adapter = new SiLianAdapter(items);
        gridView.setAdapter(adapter);
        // Stays hidden until setEntity receives a title and at least one parsed entry.
        setVisibility(View.GONE);
    }


    /**
     * Content arrives only through setEntity, so the load, cancel and data hooks are left empty.
     */
    @Override
    protected void loadContent(FirstpageNodeConfig config, NodeLoadState nodeLoadState) {
    }


    @Override
    protected void cancelPendingLoad(FirstpageNodeConfig config,
                                     NodeLoadState nodeLoadState) {
    }


    @Override
    protected void handleNodeData(Object data) {

    }

    @Override
    public void onBitmapDownloadComplete() {
        // post runs the refresh on the view's UI thread, where adapter changes must happen. The
        // redraw then calls getView, which can now get the icon that just downloaded.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void setEntity(FirstpageNodeConfig entity) {
        super.setEntity(entity);
        // A null entity, or an empty title or data, hides the node and leaves the earlier items
        // list as it was.
        if (entity == null || TextUtils.isEmpty(entity.title)
                || TextUtils.isEmpty(entity.data)) {
            setVisibility(View.GONE);
            return;
        }
        titleView.setText(entity.title);
        // parseItems gives null for malformed JSON and an empty list for "{}", and both hide the
        // node.
        ArrayList<SiLianModel> tmplist = parseItems(entity.data);
        if (tmplist == null || tmplist.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        items.clear();
        items.addAll(tmplist);
        final ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        // With exactly four entries the grid gets a fixed height of 180dp plus 1dp. With one to
        // three entries it wraps its content.
        if (items.size() == maxItems) {
            layoutParams.height = (int) (getResources().getDimension(R.dimen.dimen_180dp) + getResources().getDimension(R.dimen.dimen_1dp));
            gridView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setLayoutParams(layoutParams);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 解析可配置服务位数据
     */
    private ArrayList<SiLianModel> parseItems(String str) {
        // Each top-level key maps to a value that is parsed again as a JSON object, and optString
        // turns a nested object into text so this works. Missing fields become "". Any
        // JSONException, including one value that is not an object, makes the whole result null.
        ArrayList<SiLianModel> tmplist = null;
        ArrayList<SiLianModel> list = new ArrayList<SiLianModel>();
        try {
            JSONObject data = new JSONObject(str);
            Iterator<?> it = data.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = data.optString(key);
                SiLianModel hotModel = new SiLianModel();
                JSONObject jo = new JSONObject(value);
                hotModel.key = key;
                hotModel.title = jo.optString("title");
                hotModel.subtitle = jo.optString("subtitle");
                hotModel.tjid = jo.optString("tjid");
                hotModel.webrsid = jo.optString("webrsid");
                hotModel.imgUrl = jo.optString("imgurl");
                hotModel.url = jo.optString("url");
                // The cap applies in JSONObject key iteration order before sorting. With five
                // keys, which four survive depends on iteration order, not on the later sort.
                if (list.size() < maxItems)//最多4个
                    list.add(hotModel);
            }
            tmplist = getSortList(list);
        } catch (JSONException e) {
        }
        return tmplist;
    }


    /**
     * Sorts the given list in place with String.compareTo and returns that same list. The order is
     * lexicographic, so key "10" comes before "2".
     */
    public ArrayList<SiLianModel> getSortList(ArrayList<SiLianModel> list) {

        Collections.sort(list, new Comparator<SiLianModel>() {
            @Override
            public int compare(SiLianModel o1, SiLianModel o2) {
                return compareByKey(o1, o2);
            }

            public int compareByKey(SiLianModel o1, SiLianModel o2) {
                return o1.key.compareTo(o2.key);
            }
        });

        return list;
    }


    /**
     * One grid entry. parseItems fills every field with optString, so none of them is null.
     */
    static class SiLianModel {
        String key;
        String title;
        String subtitle;
        String tjid;
        String webrsid;
        String imgUrl;
        String url;

        private SiLianModel() {
        }

        @Override
        public String toString() {
            return "SiLianModel{" +
                    "key='" + key + '\'' +
                    ", title='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", tjid='" + tjid + '\'' +
                    ", webrsid='" + webrsid + '\'' +
                    ", imgurl='" + imgUrl + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * An inner class, because getView needs the enclosing node's inflater and passes SiLian.this
     * as the bitmap listener.
     */
    class SiLianAdapter extends BaseAdapter {
        private ArrayList<SiLianModel> items;

        public SiLianAdapter(ArrayList<SiLianModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public SiLianModel getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since entries have no numeric identifier.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are rebound completely. The texts and the click listener are set on
            // every call, so a reused view opens its new entry.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.firstpage_node_silian_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.tv_subTitle);
            // Returns the cached bitmap or null. If it returns null, the icon is not touched here,
            // and the completed download triggers another getView pass through
            // onBitmapDownloadComplete.
            Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(), getItemAt(position).imgUrl, SiLian.this, true);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            title.setText(getItemAt(position).title);
            subTitle.setText(getItemAt(position).subtitle);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = getItemAt(position).url;
                    String title = getItemAt(position).title;
                    reportItemClick(position);
                    // Opens the entry's url with its title, recording the click first.
                    HexinUrlJumper.openClientUrl(url, title, 2804);
                }
            });
            return convertView;
        }

        private void reportItemClick(int position) {
            // The web id is looked up with a null URL, so the string form of 2804 acts as the
            // default. The tag becomes "shouye_silian." plus the entry's tjid, for example
            // "shouye_silian.a1" for tjid "a1".
            CbasJumpPageModel mCBasPageModel = new CbasJumpPageModel(HexinUrlJumper.getWebIdOrDefault(null, String.valueOf(2804)), null, getItemAt(position).webrsid);
            StatHelper.recordPageWithTag(String.format("shouye_silian.%s", getItemAt(position).tjid), mCBasPageModel, false, "7");
        }

    }
}
