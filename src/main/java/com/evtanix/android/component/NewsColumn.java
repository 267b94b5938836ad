/*
 * Shows the list of news columns: it fetches a JSON list, displays each column as a numbered
 * themed row with its update count for today, and opens the chosen column when a row is tapped.
 * onForeground applies the list theme and requests data: the first time with a loading message,
 * and after that only once five minutes have passed. onStructLoaded builds items from the parsed
 * name, today and url columns, and status 2 copies them into the adapter. A tap records a
 * statistic and sends an action to page 2707 carrying the tapped NewsItem.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.AppResources;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.HexinUrlJumper;
import unnamed.InfoStruct;
import unnamed.JsonResponseData;
import unnamed.Logger;
import unnamed.JsonNewsParser;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.TitleStruct;
import unnamed.ToastUtils;

/**
 * 资讯栏目列表
 */
public class NewsColumn extends NewsBase implements PageComponent,ComponentContainer, OnItemClickListener{

    public static final String TAG = "NewsColumn";
    
    /**
     * Holds one column row. index is the 1-based display number and is set by the adapter's
     * getView when the row is drawn.
     */
    public static class NewsItem {
        private int index;
        private String title;
        private String url;
        private String todayCount;
        private String trackingUrl;
        
        
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
        public String getTodayCount() {
            return todayCount;
        }

        public void setTodayCount(String todayCount) {
            this.todayCount = todayCount;
        }

        public void setUrl(String url) {
        	// Example: a base "abc/" is stored as "abc/0_0_1_1/"; url and trackingUrl always hold
        	// the same string.
        	this.trackingUrl =  url+"0_0_1_1/";
            this.url = trackingUrl;
        }
        
        public String getUrl() {
            return url;
        }
        
        /**
         * Maps indexes 0 to 15 to fixed codes and returns "" for any other index, including -1.
         * NewsColumn passes a list position here, and NewsColumnLm passes columnIndex.
         */
        public static String getCategoryCode(int index){
            String code = "";
            switch (index) {
                case 0:
                    code = "zijin";
                    break;
                case 1:
                    code = "zhengquan";
                    break;
                case 2:
                    code = "gongsi";
                    break;
                case 3:
                    code = "yanjiu";
                    break;
                case 4:
                    code = "caopan";
                    break;
                case 5:
                    code = "dapan";
                    break;
                case 6:
                    code = "xingu";
                    break;
                case 7:
                    code = "quanqiu";
                    break;
                case 8:
                    code = "cjpinglun";
                    break;
                case 9:
                    code = "guoji";
                    break;
                case 10:
                    code = "cjkx";
                    break;
                case 11:
                    code = "cjyaowen";
                    break;
                case 12:
                    code = "jjxinwen";
                    break;
                case 13:
                    code = "jjpinglun";
                    break;
                case 14:
                    code = "jjzhongcang";
                    break;
                case 15:
                    code = "souniu";
                    break;
                default:
                    break;
            }
            
            return code;
            
        }
    }
	 private NewsItemAdapter adapter;

    /**
     * Holds the most recently parsed rows; the adapter keeps its own separate list, which
     * refreshAdapter fills from this one.
     */
    private List<NewsItem> items;

    /**
     * column type 列号
     */
    protected int columnType;
    private int itemCount;
	/**
	 * True until the first foreground that has a newsUrl; that first load shows the loading
	 * message.
	 */
	protected boolean firstLoad;
    /**
     * Time of the last request in milliseconds, used for the five-minute check in onForeground.
     */
    private long lastRefreshTime = 0;
    
	public NewsColumn(Context context) {
		this(context, null);
	}
	
	public NewsColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NewsColumn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // Called from the NewsBase constructor, before this class's field initialisers run.
        // adapter, items and firstLoad are set here, so adding initialisers to those fields would
        // overwrite these values; lastRefreshTime's initialiser only writes 0 again.
        super.initAttributes(context, attrs);

        if(context != null && attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NewsGroup);

            // Stays -1 when the attribute is absent; when there are no attrs at all, the field
            // keeps its default of 0.
            columnType = a.getInt(0, -1);
            a.recycle();
        }

        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new NewsItemAdapter();
        setOnItemClickListener(this);
        setAdapter(adapter);
        items = new ArrayList<NewsItem>();
        firstLoad = true;
    }

    /**
     * 点击栏目项，打开对应的栏目页面
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check keeps getNewsItem from being called with a position the adapter does
		// not hold.
		if(position >= 0 && adapter!= null && adapter.getCount() > position){
			reportItemClick(position);
			 NewsItem item = adapter.getNewsItem(position);
	         // NewsColumnLm.parseRuntimeParam handles the value only when it is a NewsItem, so the
	         // item has to go in as the parameter value.
	         ActionRequest request = new ActionRequest(0, 2707);
	         ActionParam param = new ActionParam(19, item);
	         param.pageId = 2707;
	         param.prepare();
	         request.setParam(param);
	         MiddlewareProxy.executorAction(request);
		}
	}

    private void reportItemClick(int position){
        // The list position is used directly as the category index, so the recorded code depends
        // on the row order matching getCategoryCode; positions above 15 record "".
        if(position >= 0){
            String cbasNamespace = HexinUrlJumper.getWebIdOrDefault(null, String.valueOf(2707));
            CbasJumpPageModel jumpInfo = new CbasJumpPageModel(cbasNamespace, null, null);
            StatHelper.recordPage(NewsColumn.NewsItem.getCategoryCode(position), jumpInfo);
        }
    }

	@Override
	public void onPageFinishInflate() {
		
	}

	public int OnNotifyProcess(String str) {
		return 0;
	}

	@Override
	public void onBackground() {
		
	}

    private void applyListTheme() {
        // Runs on every foreground, so a theme change takes effect the next time the page comes to
        // the front.
        int color = ThemeManager.getColor(getContext(), R.color.list_divide_color);
        setDivider(new ColorDrawable(color));
        setDividerHeight(1);
        setSelector(ThemeManager.getDrawableRes(getContext(), R.drawable.list_item_pressed_bg));
        setCacheColorHint(getResources().getColor(R.color.transparent));
    }

	@Override
	public void onForeground() {
	    applyListTheme();
		if(newsUrl!=null&&firstLoad){
			firstLoad = false;
			// Uses a JsonNewsParser only when no parser has been set.
			if(parser==null){
				parser = new JsonNewsParser();
			}
				Logger.debug(TAG, newsUrl);
				lastRefreshTime = new Date().getTime();
				loadDataWithMessage(newsUrl,parser,"正在加载数据...");
		} else{
		    // 距上次刷新超过5分钟时重新请求
		    if(new Date().getTime()-lastRefreshTime >= 300000L){
				lastRefreshTime = new Date().getTime();
				loadData(newsUrl,parser);
		    }
		}
	}

	@Override
	public void onRemove() {
		
	}

    @Override
    public void onActivity() {

    }

    @Override
	public void lock() {
		
	}

    @Override
    public void unlock() {

    }

	@Override
	public void parseRuntimeParam(RuntimeParam arg0) {
		
	}

	@Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        // Runs after NewsBase's handler has already updated the pull-to-refresh list. Statuses 4,
        // 5 and 7 share the request-error toast, 6 shows the network toast, and any other value
        // only reaches the base hook.
        switch (status) {
            case 2:
                refreshAdapter();
                break;
            case 4:
                ToastUtils.show(getContext(), getResources().getString(R.string.data_request_error), 2000, 3);
                break;
            case 5:
                ToastUtils.show(getContext(), getResources().getString(R.string.data_request_error), 2000, 3);
                break;
            case 6:
                ToastUtils.show(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 3);
                break;
            case 7:
                ToastUtils.show(getContext(), getResources().getString(R.string.data_request_error), 2000, 3);
                break;
        }
    }

    private void refreshAdapter() {
        // When items is empty the adapter is left alone, so the previous rows stay on screen;
        // addItem notifies the list once for each item.
        if(items!=null && items.size()>0){
            int count = items.size();
            adapter.clear();
            for (int i = 0; i < count; i++) {
                adapter.addItem(items.get(i));
            }
        }
    }

    @Override
    protected void onStructLoaded(InfoStruct struct) {
        // Other struct types are ignored. Old rows are cleared only when the new row count is
        // above zero. The loop expects the name, today and url arrays each to have at least
        // itemCount entries.
        if (struct instanceof JsonResponseData) {
            JsonResponseData jsonResponseData = (JsonResponseData) struct;
            String[] name = jsonResponseData.getColumn("name");
            String[] today = jsonResponseData.getColumn("today");
            String[] url = jsonResponseData.getColumn("url");
            itemCount = jsonResponseData.getRowCount();
            if (itemCount > 0) {
                items.clear();
            }
            String categorys[] = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                NewsItem item = new NewsItem();

                item.setUrl(url[i]);
                item.setTitle(name[i]);
                item.setTodayCount(today[i]);
                items.add(item);

                categorys[i] = name[i];
            }
        }
    }

    @Override
    protected String getClassName() {
        // A constant, as the NewsBase constructor requires, since it calls this before subclass
        // fields are initialised.
        return TAG;
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct localTitleStruct = new TitleStruct();
        localTitleStruct.setTitleVisible(false);
        return localTitleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {
    }

	/**
	 * Keeps its own list, filled only through clear and addItem from refreshAdapter, separate from
	 * NewsColumn.items.
	 */
	class NewsItemAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<NewsItem> items = new ArrayList<NewsItem>();

		public NewsItemAdapter(){
			inflater = LayoutInflater.from(getContext());
		}
		
		public void clear() {
			items.clear();
		}
		
		public void addItem(NewsItem item){
			if(item!=null){
				items.add(item);
				notifyDataSetChanged();
			}
		}
			
		@Override
		public int getCount() {
			return items.size();
		}
		
		public NewsItem getNewsItem(int position){
			return items.get(position);
		}
		
		@Override
		public Object getItem(int position) {
			return getNewsItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View newView;
			if(convertView==null){
				// Uses the itemLayoutRes read from the NewsBase attributes and inflates without a
				// parent.
				newView = inflater.inflate(itemLayoutRes, null);
			}else{
			    newView = convertView;
			}
			NewsItem item = getNewsItem(position);
			// Changes the shared item: the 1-based number set here is what NewsColumnLm later
			// turns back into a 0-based index.
			item.setIndex(position+1);
			// Masking drops the alpha byte so the colour fits an HTML font tag; for example,
			// 0xFF333333 becomes "#333333".
			String color = String.format("#%06X", 0xFFFFFF & ThemeManager.getColor(getContext(),R.color.text_dark_color));
			TextView contentView = (TextView)newView.findViewById(R.id.newscolumn_item_text);
			StringBuilder builder = new StringBuilder();
			builder.append("<font color=\"").append(color).append("\">").append(position+1).append(".").append(item.getTitle()).append("</font>");;
			builder.append("<font color=\"").append(color).append("\">").append(getResources().getString(R.string.today_update_text)).append(item.getTodayCount()).append(getResources().getString(R.string.item_text)).append("</font>");
            contentView.setText(Html.fromHtml(builder.toString()));
			return newView;
		}
		
	}

}
