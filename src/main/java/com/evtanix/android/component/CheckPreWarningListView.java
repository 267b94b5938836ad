/*
 * Shows the signed-in user's price-warning conditions in a pull-to-refresh list and lets one row
 * at a time expand into an inline editor that changes or deletes that condition. request() sends
 * the first query, receive() parses the XML reply with parseWarnings and fills WarningAdapter;
 * pulling the list runs RefreshTask or LoadMoreTask, which page by the first or last item's id
 * through getRequestText. Editing runs through the finish button to submitValue (per-template
 * cap), AddConditionTask (fetches a quote), checkCondition (compares with that quote) and finally
 * SetValueTask, while the delete button goes through DeleteTask. selectedPosition,
 * lastClickedPosition, editingId and the bound editor fields are shared by the row click handler,
 * onClick and the tasks, and every reply changes the UI only through post() onto this view's
 * queue.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AlarmResponseParser;
import unnamed.ActionRequest;
import unnamed.BinaryResponse;
import unnamed.CacheData;
import unnamed.ComponentContainer;
import unnamed.DialogMessage;
import unnamed.InstanceIdManager;
import unnamed.KeyboardAvoidHelper;
import unnamed.Logger;
import unnamed.NetworkClient;
import unnamed.PageComponent;
import unnamed.PreWarningModel;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserInfo;

/**
 * 预警条件列表
 */
public class CheckPreWarningListView extends RelativeLayout implements PageComponent, ComponentContainer, NetworkClient, OnClickListener {

	/**
	 * Sent as the appname parameter in every alarm query string built in this class.
	 */
	public final static String APPNAME = "thsmobilemoneyshot";
	/**
	 * onFinishInflate takes listView from this widget's refreshable view, so both refer to the
	 * same list.
	 */
	private com.handmark.pulltorefresh.library.PullToRefreshListView refreshListView;
	private ListView listView;
	private WarningAdapter adapter;
	/**
	 * Set in onFinishInflate; hideSoftInput dereferences it, so it must not be called before
	 * inflation.
	 */
	InputMethodManager inputMethodManager = null;
	/**
	 * 选中的位置
	 */
	private int selectedPosition = -1;

	/**
	 * Position whose editor getView draws expanded; -1 means none. Row clicks toggle it, deletes,
	 * value updates and hideEditLayout reset it, and RefreshTask shifts it when rows are
	 * prepended.
	 */
	private int lastClickedPosition = -1;
	/**
	 * 输入值布局
	 */
	private LinearLayout editLayout;
	/**
	 * These four fields point at the editor controls of the row last bound by bindEditViews;
	 * onClick tells the buttons apart by identity against them.
	 */
	private Button finishButton;
	private Button cancelButton;
	private Button deleteButton;
	/**
	 * getInputValue reads the submitted text from this field, so it must be bound to the selected
	 * row before finish is pressed.
	 */
	private EditText valueEdit;

	/**
	 * 提示信息布局
	 */
	private RelativeLayout tipLayout;
	/**
	 * Text shown inside tipLayout when the list is empty; applyTheme recolours it.
	 */
	private TextView noWarningTips;

	/**
	 * Attached in onForeground and detached in onBackground, so the two calls stay paired.
	 */
	KeyboardAvoidHelper keyboardHelper;

	/**
	 * 刷新
	 */
	RefreshTask refreshTask = null;

	/**
	 * 加载更多
	 */
	LoadMoreTask loadMoreTask = null;

	/**
	 * 删除
	 */
	DeleteTask deleteTask = null;

	/**
	 * 设置
	 */
	SetValueTask setValueTask = null;

	/**
	 * Kept, like the other task fields, only so onRemove can release the task's instance id.
	 */
	AddConditionTask addConditionTask = null;
	/**
	 * 正在编辑的条件ID
	 */
	private String editingId = null;
	/**
	 * Set by parseRuntimeParam; while false getTitleStruct returns null.
	 */
	private boolean showTitleMenu = false;

	// 请求行情数据时读取的字段
	private static final int[] stuffFieldIds = { 10, 34318, 34315, 55, 4 };


	/**
	 * All three constructors only pass through to RelativeLayout; child views are looked up later
	 * in onFinishInflate.
	 */
	public CheckPreWarningListView(Context context) {
		super(context);
	}

	public CheckPreWarningListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckPreWarningListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called from onForeground; it relies on noWarningTips and listView having been set in
	 * onFinishInflate.
	 */
	private void applyTheme() {
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
		noWarningTips.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
		listView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.color_black)));
	}

	/**
	 * Re-points the shared editor fields at the tapped row and makes this view their click
	 * listener, so onClick acts on that row; a null view leaves the previous bindings in place.
	 */
	private void bindEditViews(View editView) {
		listView.setFocusable(true);
		if (editView != null) {
			editLayout = (LinearLayout) editView.findViewById(R.id.edit_layout);
			editView.findViewById(R.id.input_tip).setVisibility(View.GONE);
			finishButton = (Button) editView.findViewById(R.id.finish_btn);
			finishButton.setOnClickListener(this);
			cancelButton = (Button) editView.findViewById(R.id.cancel_btn);
			cancelButton.setOnClickListener(this);
			deleteButton = (Button) editView.findViewById(R.id.delete_btn);
			deleteButton.setOnClickListener(this);
			valueEdit = (EditText) editView.findViewById(R.id.value_edit);
		}
	}

	/**
	 * Acts only when an editor is bound and visible. The reset happens in onAnimationEnd, so code
	 * that runs right after this call still sees the old selectedPosition and editLayout.
	 */
	private void hideEditLayout() {
		if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
			Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
			slideOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					editLayout.setVisibility(View.GONE);
					EditText editValue = (EditText) editLayout.findViewById(R.id.value_edit);
					editValue.setText(null);
					editLayout.findViewById(R.id.input_tip).setVisibility(View.GONE);
					// With editLayout cleared, showInputTip drops any tip until a row is bound
					// again.
					editLayout = null;
					selectedPosition = -1;
					lastClickedPosition = -1;
				}
			});
			editLayout.startAnimation(slideOutAnimation);
		}
	}

	/**
	 * true sets a hidden soft keyboard with window resize while in the foreground; false switches
	 * to pan mode. Nothing changes when the UiManager or its activity is missing.
	 */
	private void setInputMethod(boolean shouldMove) {
		final UiManager manager = MiddlewareProxy.getUiManager();
		if (manager != null) {
			Activity act = manager.getActivity();
			if (act != null) {
				if (shouldMove) {
					act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				} else {
					act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		}
	}

	/**
	 * Each <item> start tag opens a new model, known child tags fill its fields, and the matching
	 * end tag appends it. Child tags outside an item are read and dropped. The result is null for
	 * a null stream or when no item closed; on a parse or IO error the items collected so far are
	 * still returned.
	 */
	private ArrayList<PreWarningModel> parseWarnings(InputStream is) {
		ArrayList<PreWarningModel> warnings = null;
		if (is != null) {
			PreWarningModel warning = null;
			try {
				final XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(is, "UTF-8");
				int eventType = pullParser.getEventType();
				String name;
				String value;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					name = pullParser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("item".equals(name)) {
							warning = new PreWarningModel();
						}
						if ("id".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.warningId = value;
							}
						} else if ("stockinfo".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.stockInfo = value;
							}
						} else if ("stockcode".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.stockCode = value;
							}
						} else if ("describe".equals(name)) {
							value = pullParser.nextText();
							if (value != null) {
								// The description has one wording replaced before it is stored, so
								// every row shows the same term.
								value = value.replace("股价", "价格");
							}
							if (warning != null) {
								warning.describe = value;
							}
						} else if ("datatime".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.dataTime = value;
							}
						} else if ("templates".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.templates = value;
							}
						} else if ("value".equals(name)) {
							value = pullParser.nextText();
							if (warning != null) {
								warning.value = value;
							}
						} else if ("state".equals(name)) {
							value = pullParser.nextText();
							if (warning != null && value != null) {
								try {
									// A non-numeric state or type is logged and the model keeps
									// its default value.
									warning.state = Integer.parseInt(value);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						} else if ("type".equals(name)) {
							value = pullParser.nextText();
							if (warning != null && value != null) {
								try {
									warning.type = Integer.parseInt(value);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only a closed item is added, so an item cut off by a parse error is
						// lost.
						if ("item".equals(name) && warning != null) {
							if (warnings == null) {
								warnings = new ArrayList<PreWarningModel>();
							}
							warnings.add(warning);
							warning = null;
						}
						break;
					}
					eventType = pullParser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The list is non-null only if it holds at least one item, so any returned list is
			// non-empty.
			if (warnings != null && warnings.size() >= 0) {
				return warnings;
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looks up the child views and starts the list in pull-from-start mode; load-more is
		// switched on later, once a page of 10 or more rows arrives.
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
		noWarningTips = (TextView) findViewById(R.id.nowarning_tips);
		refreshListView = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.prewarning_refreshlist);
		listView = refreshListView.getRefreshableView();
		adapter = new WarningAdapter();
		listView.setAdapter(adapter);
		refreshListView.setShowIndicator(false);
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new RefreshListener());
		keyboardHelper = new KeyboardAvoidHelper(this);
	}




	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After each layout, if the list holds focus, focus moves to a row value editor that holds
		// text. When several match, the last one in child order wins, because each requestFocus
		// replaces the previous one.
		View view = findFocus();
		if (view instanceof ListView) {
			ListView focusView = (ListView) view;
			EditText editValue;
			for (int i = 0, n = focusView.getChildCount(); i < n; ++i) {
				if (focusView.getChildAt(i) instanceof LinearLayout) {
					editValue = (EditText) ((LinearLayout) focusView.getChildAt(i)).findViewById(R.id.value_edit);
					if (editValue != null && !TextUtils.isEmpty(editValue.getText())) {
						editValue.requestFocus();
					}
				}
			}
		}
	}


	/**
	 * Returns null for empty text, a lone "." or a null warning; any other text is returned raw
	 * and onClick parses it with Double.parseDouble, so "12." becomes 12.0.
	 */
	private String getInputValue(PreWarningModel warning) {
		final String inputText = valueEdit.getText().toString();
		if (inputText == null || "".equals(inputText) || ".".equals(inputText) || warning == null) {
			return null;
		}
		return inputText;
	}

	@Override
	public void onClick(final View v) {
		// Finish hides the keyboard, then either shows the empty-input tip on the selected row or
		// passes the parsed number to submitValue; nothing happens when no row is selected.
		if (v == finishButton) {
			hideSoftInput();
			StatHelper.trackPage("wancheng");
			if (selectedPosition != -1) {
				PreWarningModel warning = adapter.getData().get(selectedPosition);
				String value = getInputValue(warning);
				if (value == null) {
					showInputTip("输入值为空", warning.warningId);
				} else {
					submitValue(warning, Double.parseDouble(value));
				}
			}
		} else if (v == cancelButton) {
			hideSoftInput();
			StatHelper.trackPage("quxiao");
			hideEditLayout();
		} else if (v == deleteButton) {
			hideSoftInput();
			StatHelper.trackPage("shanchu");
			if (selectedPosition != -1) {
				// The id is read before hideEditLayout, whose animation later sets
				// selectedPosition back to -1.
				String alarmId = adapter.getData().get(selectedPosition).warningId;
				hideEditLayout();
				deleteTask = new DeleteTask(alarmId);
				deleteTask.request();
			}
		} else if (v == valueEdit) {
			// Makes the value editor focusable by touch once it is tapped.
			valueEdit.setFocusable(true);
			valueEdit.setFocusableInTouchMode(true);
		}
	}

	/**
	 * First compares the input with the stored value, then applies a per-template upper cap: 99999
	 * for a and b, 999 for c, 100 for d, 99 for e and f. For example template c with 1000 gets a
	 * tip, while 50 goes on to AddConditionTask; an unknown template returns with no message.
	 */
	private void submitValue(PreWarningModel warning, double newvalue) {
		double temp;
		try {
			// A stored value that does not parse ends with a toast and no request.
			temp = Double.parseDouble(warning.value);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(getContext(), "非法字符", 2000, 0);
			return;
		}
		// Compared as doubles, so a stored "10" and an input of 10.0 count as unchanged.
		if (temp == newvalue) {
			showInputTip("数值没有变化", warning.warningId);
			return;
		} else {
			if ("a".equals(warning.templates)) {
				if (newvalue > 99999) {
					showInputTip("价格过高", warning.warningId);
					return;
				}
			} else if ("b".equals(warning.templates)) {
				if (newvalue > 99999) {
					showInputTip("价格过高", warning.warningId);
					return;
				} 
			} else if ("c".equals(warning.templates)) {
				if (newvalue > 999) {
					showInputTip("日涨幅过高", warning.warningId);
					return;
				}
			} else if ("d".equals(warning.templates)) {
				if (newvalue > 100) {
					showInputTip("日跌幅过高", warning.warningId);
					return;
				} 
			} else if ("e".equals(warning.templates) || "f".equals(warning.templates)) {
				if (newvalue > 99) {
					showInputTip("涨跌幅过高", warning.warningId);
					return;
				}
			} else {
				return;
			}
		}
		// Passing the cap is not final: AddConditionTask fetches the stock's quote and
		// checkCondition compares the input with it before anything is saved.
		addConditionTask = new AddConditionTask(warning, newvalue);
		addConditionTask.request();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Uses the focused view's window token; when nothing has focus the keyboard is left as it
		// is.
		final View focusView = findFocus();
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	@Override
	public TitleStruct getTitleStruct() {
		// Builds a two-button header in which "my warnings" is drawn as the pressed button; only
		// the add button gets a listener, which dispatches an ActionRequest with 1 and 2104.
		TitleStruct title = null;
		if (showTitleMenu) {
			title = new TitleStruct();
			TextView myWarning;
			TextView addWarning;
			View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_stock_prewarning_menu, null);
			addWarning = (TextView) titleView.findViewById(R.id.add_warning_btn);
			myWarning = (TextView) titleView.findViewById(R.id.my_warning_btn);
			addWarning.setTextColor(ThemeManager.getColor(getContext(), R.color.color_cccccc));
			addWarning.setBackgroundResource(R.drawable.shape_prewarning_add_btn_normal);
			myWarning.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
			myWarning.setBackgroundResource(R.drawable.shape_prewarning_mywarning_btn_pressed);
			addWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSoftInput();
					StatHelper.trackEvent("tianjiayujing");
					MiddlewareProxy.executorAction(new ActionRequest(1, 2104));
				}
			});
			title.setTitleView(titleView);
		}
		return title;
	}

	@Override
	public boolean getBottomVisiable() {
		// The bottom bar stays hidden for this page.
		return false;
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

	@Override
	public void onPageFinishInflate() {

	}

	public int OnNotifyProcess(String procinfo) {
		return 0;
	}

	/**
	 * Undoes onForeground: pan input mode, keyboard hidden, keyboard listener detached.
	 */
	@Override
	public void onBackground() {
		setInputMethod(false);
		hideSoftInput();
		keyboardHelper.detachKeyboardListener();

	}

	/**
	 * Theme colours are reapplied on each return to the foreground, not only once.
	 */
	@Override
	public void onForeground() {
		applyTheme();
		setInputMethod(true);
		keyboardHelper.attachKeyboardListener();
	}

	@Override
	public void onRemove() {
		// Drops a pending timeout so finishRefresh cannot run after removal, then releases the ids
		// of this view and of every task created so far.
		timeoutHandler.removeMessages(1);
		InstanceIdManager.releaseInstanceId(this);
		if (refreshTask != null) {
			InstanceIdManager.releaseInstanceId(refreshTask);
		}
		if (loadMoreTask != null) {
			InstanceIdManager.releaseInstanceId(loadMoreTask);
		}
		if (deleteTask != null) {
			InstanceIdManager.releaseInstanceId(deleteTask);
		}
		if (setValueTask != null) {
			InstanceIdManager.releaseInstanceId(setValueTask);
		}
		if (addConditionTask != null) {
			InstanceIdManager.releaseInstanceId(addConditionTask);
		}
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
	public void parseRuntimeParam(RuntimeParam param) {
		// Only a value of type 9 that carries a Boolean changes showTitleMenu; every other
		// parameter is ignored.
		if (param != null && param.getValueType() == 9) {
			if (param.getValue() instanceof Boolean) {
				showTitleMenu = (Boolean) param.getValue();
			}
		}
	}

	@Override
	public void receive(CacheData data) {
		if (data instanceof BinaryResponse) {
			BinaryResponse modelData = (BinaryResponse) data;
			final ArrayList<PreWarningModel> warnings = parseWarnings(new ByteArrayInputStream(modelData.getData())); 
			if (warnings != null && warnings.size() > 0) {
					post(new Runnable() {
						@Override
						public void run() {
							adapter.setData(warnings);
							// For example 10 rows switch to Mode.BOTH so load-more is possible,
							// while 9 rows keep pull-from-start only.
							if (warnings.size() >= 10) { // 返回的数据达到10条时，开启加载更多模式
								refreshListView.setMode(Mode.BOTH);
							}
							tipLayout.setVisibility(View.GONE);
						}
					});
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						tipLayout.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	@Override
	public void request() {
		try {
			final UserInfo info = MiddlewareProxy.getUserInfo();
			if (info == null || info.getAccount() == null) {
				return;
			}
			int instanceId = InstanceIdManager.acquireInstanceId(this);
			StringBuffer paramBuffer = new StringBuffer();
			paramBuffer.append("host=alarm\r\n");
			paramBuffer.append("url=index.php?reqtype=selectalarm&platform=gphone");
			paramBuffer.append("&").append("appname=").append(APPNAME);
			paramBuffer.append("&account=").append(URLEncoder.encode(info.getAccount().trim(), "UTF-8"));
			paramBuffer.append("&state=").append(1);
			String userId = info.getUserId() == null ? "" : info.getUserId().trim();
			paramBuffer.append("&userid=").append(userId);
			// The reply comes back to receive(CacheData) through the instance id taken above.
			MiddlewareProxy.request(4203, 1101, instanceId, paramBuffer.toString());
		} catch (QueueFullException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted so that both timeoutHandler and the task receive methods can close the refresh
	 * indicator on this view's queue.
	 */
	private void finishRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 获取URL数据请求
	 * @param action 1 : 刷新； 2：加载更多
	 */
	public String getRequestText(int action) {
		// Builds the same query as request(); action 1 adds the first row's id with gettype=1 and
		// action 2 the last row's id with gettype=2. For example rows with ids A to J and action 2
		// add "&id=J&gettype=2"; an empty list or any other action sends the base query, and a
		// missing account or encoding failure gives null.
		String text = null;
		final UserInfo info = MiddlewareProxy.getUserInfo();
		if (info != null && info.getAccount() != null) {
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append("host=alarm\r\n");
			textBuffer.append("url=index.php?reqtype=selectalarm&platform=gphone");
			textBuffer.append("&").append("appname=").append(APPNAME);
			try {
				textBuffer.append("&account=").append(URLEncoder.encode(info.getAccount().trim(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return text;
			}
			textBuffer.append("&state=").append(1);
			String userId = info.getUserId() == null ? "" : info.getUserId().trim();
			textBuffer.append("&userid=").append(userId);
			if (action == 1) {
				List<PreWarningModel> warnings = adapter.getData();
				if (warnings == null || warnings.size() == 0) {
					return textBuffer.toString();
				} else {
					String firstId = warnings.get(0).warningId;
					textBuffer.append("&id=").append(firstId);
					textBuffer.append("&gettype=").append(1);
				}
			} else if (action == 2) {
				List<PreWarningModel> warnings = adapter.getData();
				if (warnings == null || warnings.size() == 0) {
					return textBuffer.toString();
				} else {
					String lastId = warnings.get(warnings.size() - 1).warningId;
					textBuffer.append("&id=").append(lastId);
					textBuffer.append("&gettype=").append(2);
				}

			}
			text = textBuffer.toString();
		}
		return text;
	}
	private void showInputTip(String tip, String warningId) {
		// A null tip or id is ignored.
		if (tip == null || warningId == null) {
			return;
		}
		final String result = tip;
		final String alarmId = warningId;
		post(new Runnable() {
			@Override
			public void run() {
				// The tip is drawn only if the id still matches the row being edited and an editor
				// is bound, so a late reply for another row shows nothing.
				if (alarmId.equals(editingId) && editLayout != null) {
					TextView tipView = (TextView) editLayout.findViewById(R.id.input_tip);
					tipView.setVisibility(View.VISIBLE);
					if (tipView != null) {
						tipView.setText(result);
					}
				}
			}
		});
	}


	/**
	 * getView builds a new holder on every call and never stores it in the row tag, so it only
	 * groups the lookups made in that call.
	 */
	static class ItemViewHolder {
		LinearLayout itemLayout; // 条目布局
		TextView stockNameText; // 股票名称
		TextView stockCodeText; // 股票代码
		TextView describeText; // 描述
		TextView validTimeText; // 有效时间
		TextView notifyTypeText; // 提示类型
		View line0; // 分割线
		View line2;

		LinearLayout editLayout; // 设置预警值布局
		EditText valueEdit; // 修改预警值编辑框
		Button finishButton; // 完成按钮
		Button cancelButton; // 取消按钮
		Button deleteButton; // 删除按钮

		TextView inputTip;
	}

	/**
	 * items stays null until the first setData, prependData or appendData. getData returns the
	 * live list, which DeleteTask and SetValueTask change directly before calling
	 * notifyDataSetChanged.
	 */
	public class WarningAdapter extends BaseAdapter {
		private List<PreWarningModel> items;

		/**
		 * 重新设置数据源
		 * @param warnings 数据源
		 */
		public void setData(List<PreWarningModel> warnings) {
			// Clears and refills the existing list rather than replacing it, so references from
			// getData stay valid.
			if (items == null)
				items = new ArrayList<PreWarningModel>();
			items.clear();
			items.addAll(warnings);
			notifyDataSetChanged();
		}

		/**
		 * 将数据集添加到当前数据源的头部
		 */
		public void prependData(List<PreWarningModel> warnings) {
			if (items == null)
				items = new ArrayList<PreWarningModel>();
			// The batch keeps its own order ahead of the existing rows.
			items.addAll(0, warnings);
			notifyDataSetChanged();
		}
		/**
		 * 将数据集添加到当前数据源的尾部
		 */
		public void appendData(List<PreWarningModel> warnings) {
			if (items == null)
				items = new ArrayList<PreWarningModel>();
			items.addAll(warnings);
			notifyDataSetChanged();
		}

		public List<PreWarningModel> getData() {
			return items;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null && items.size() >= position) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it changes whenever rows are inserted or removed.
			return position;
		}

		/**
		 * Rebinds every view of the row on each call. The row tag holds the number of decimals the
		 * value editor allows: 7 for templates a and b, 2 otherwise, and 0 when the model is null,
		 * which turns truncation off.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PreWarningModel model = items.get(position);
			// 输入框允许的小数位数
			int viewType = 0;
			if (model != null) {
				if ("a".equals(model.templates)) { // 现价高于X元
					viewType = 7;
				} else if ("b".equals(model.templates)) { //现价低于X元
					viewType = 7;
				} else {
					viewType = 2;
				}
			}
			ItemViewHolder holder = new ItemViewHolder();
			final View rowView;
			// A recycled row keeps its earlier tag and listeners until they are overwritten below.
			if (convertView == null) {
				rowView = LayoutInflater.from(getContext()).inflate(R.layout.view_prewarning_list_item, null);
			} else {
				rowView = convertView;
			}

			// 设置单条预警的条目布局
			holder.itemLayout = (LinearLayout) rowView.findViewById(R.id.view_prewarning_item);
			// 设置股票名称
			holder.stockNameText = (TextView) rowView.findViewById(R.id.stockinfo_text);
			holder.stockNameText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));

			holder.stockCodeText = (TextView) rowView.findViewById(R.id.tv_stockCode);
			// 设置预警信息
			holder.describeText = (TextView) rowView.findViewById(R.id.describe_text);
			holder.describeText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
			// 设置有效时间
			holder.validTimeText = (TextView) rowView.findViewById(R.id.validtime_text);
			holder.validTimeText.setTextColor(ThemeManager.getColor(getContext(), R.color.stock_warning_green));
			// 提示类型
			holder.notifyTypeText = (TextView) rowView.findViewById(R.id.notifytype_text);
			holder.notifyTypeText.setBackgroundResource(R.drawable.prewarning_icon);
			holder.notifyTypeText.setTextColor(ThemeManager.getColor(getContext(), R.color.prewarning_textcolor));

			// 设置分割线
			holder.line0 = rowView.findViewById(R.id.line0);
			holder.line0.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_black));
			holder.line0.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

			holder.line2 = rowView.findViewById(R.id.line2);
			holder.line2.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_black));

			// 设置预警值布局
			holder.editLayout = (LinearLayout) rowView.findViewById(R.id.edit_layout);
			// 输入框
			holder.valueEdit = (EditText) rowView.findViewById(R.id.value_edit);
			// 完成
			holder.finishButton = (Button) rowView.findViewById(R.id.finish_btn);
			// 取消
			holder.cancelButton = (Button) rowView.findViewById(R.id.cancel_btn);
			// 删除
			holder.deleteButton = (Button) rowView.findViewById(R.id.delete_btn);
			// 提示异常信息
			holder.inputTip = (TextView) rowView.findViewById(R.id.input_tip);
			holder.inputTip.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red));
			// The watcher reads this tag when text changes, so a recycled row applies the limit of
			// its current model.
			rowView.setTag(viewType);

			final EditText valueEditor = holder.valueEdit;
			TextWatcher mTextWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Cuts the text after the allowed number of decimals. For example with 2
					// allowed, "3.14159" becomes "3.14" with the cursor at the end; the setText
					// call runs the watcher again, but then only 2 decimals remain, so it stops
					// there.
					final int maxDigits = (Integer) rowView.getTag();
					String _amount = arg0.toString();
					// 数字超过N位小数 去除.号后的第N个以后的字符
					if (!".".equals(_amount)) {
						final int _iPosDot = _amount.indexOf(".");
						if (_iPosDot >= 0 && maxDigits > 0) {
							if (_amount.substring(_iPosDot + 1, _amount.length()).length() > maxDigits) {
								_amount = _amount.substring(0, _iPosDot + 1 + maxDigits);
								valueEditor.setText(_amount);
								valueEditor.setSelection(_amount.length());

							}
						}
					}
				}
			};
			// The previous bind's watcher is kept in the editor's own tag and removed here, so a
			// recycled row carries only one watcher.
			holder.valueEdit.removeTextChangedListener((TextWatcher) holder.valueEdit.getTag());
			holder.valueEdit.setTag(mTextWatcher);
			holder.valueEdit.addTextChangedListener(mTextWatcher);

			// 触发展开事件
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSoftInput();
					if (items != null) {
						selectedPosition = position;
						PreWarningModel warning = items.get(selectedPosition);
						if (warning != null) {
							editingId = warning.warningId;
							bindEditViews(rowView);
						}
					}
					LinearLayout editLayout = (LinearLayout) rowView.findViewById(R.id.edit_layout);
					EditText editValue = (EditText) editLayout.findViewById(R.id.value_edit);
					Logger.debug("CheckPreWarningListView", "mLastClickedPosition=" + lastClickedPosition + " ,position=" + position);
					// For example tapping row 3 twice: the first tap expands it through
					// notifyDataSetChanged, the second hides it here and clears its text.
					if (lastClickedPosition == position) {
						lastClickedPosition = -1;
						if (editLayout.getVisibility() == View.VISIBLE) {
							editLayout.setVisibility(View.GONE);
							editValue.setText(null);
							rowView.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
						} else {
							editLayout.setVisibility(View.VISIBLE);
							editValue.setText(model.value);
							editValue.setSelection(editValue.getText().toString().length());
							rowView.setBackgroundColor(getContext().getResources().getColor(R.color.color_182125));
						}
					} else {
						lastClickedPosition = position;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			
			// 基本数据
			if (model != null) {
				Logger.debug("CheckPreWarningListView", "model.stockinfo=" + model.stockInfo + " ,model.stockCode=" + model.stockCode);
				setStockName(holder.stockNameText, model.stockInfo);
				setStockCode(holder.stockCodeText, model.stockCode);
				// With no value the editor field and finish button are hidden and the description
				// is shown plain, leaving only cancel and delete.
				if (TextUtils.isEmpty(model.value)) {
					holder.valueEdit.setVisibility(View.GONE);
					holder.finishButton.setVisibility(View.GONE);
					holder.describeText.setText(model.describe);
				} else {
					holder.valueEdit.setVisibility(View.VISIBLE);
					holder.finishButton.setVisibility(View.VISIBLE);
					setDescribe(holder.describeText, model.describe, model.value);
				}
				// Expanded state is worked out again on each bind from lastClickedPosition,
				// because recycled rows keep whatever state they had before.
				if (lastClickedPosition == position) {
					holder.editLayout.setVisibility(View.VISIBLE);
					holder.valueEdit.setText(model.value);
					holder.valueEdit.setSelection(holder.valueEdit.getText().toString().length());
					rowView.setBackgroundColor(getContext().getResources().getColor(R.color.color_182125));
				} else {
					holder.editLayout.setVisibility(View.GONE);
					holder.valueEdit.setText(null);
					rowView.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
				}
			}

			return rowView;
		}

		/**
		 * 设置股票名称
		 */
		private void setStockName(TextView stockName, String stockInfo) {
			if (stockName == null || stockInfo == null || "".equals(stockInfo)) {
				return;
			}
			int index = stockInfo.lastIndexOf("(");
			stockName.setText(index != -1 ? stockInfo.substring(0, index) : stockInfo);
		}

		/**
		 * 设置股票代码
		 */
		private void setStockCode(TextView stockCode, String content) {
			// The whole code text is coloured grey through a span.
			if (stockCode == null || content == null || "".equals(content)) {
				return;
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan foreground = new ForegroundColorSpan(ThemeManager.getColor(getContext(), R.color.prewarning_textcolor_gray));
			builder.setSpan(foreground, 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			stockCode.setText(builder);
		}

		/**
		 * 设置描述信息，预警值按涨跌着色
		 */
		private void setDescribe(TextView textView, String content, String value) {
			if (textView == null || content == null || "".equals(content)) {
				return;
			}
			// Colours the last occurrence of the value. For example "above 10.5" with value "10.5"
			// colours those four characters, red when the description contains "涨" and green
			// otherwise; when the value is absent the plain text is shown.
			int index = content.lastIndexOf(value);
			if (index == -1) {
				textView.setText(content);
			} else {
				int color = ThemeManager.getColor(getContext(), R.color.text_dark_color);
				color = content.contains("涨") ? ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red) : ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_green);
				SpannableStringBuilder disBuild = new SpannableStringBuilder(content);
				ForegroundColorSpan disObj = new ForegroundColorSpan(color);
				disBuild.setSpan(disObj, index, index + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				textView.setText(disBuild);
			}
		}
	}

	/**
	 * 设置预警条件
	 *
	 */
	public class AddConditionTask implements NetworkClient {
		/**
		 * Makes receive act only on the first reply this task gets.
		 */
		private boolean done = false;

		private PreWarningModel warning;
		private double value;

		public AddConditionTask(PreWarningModel warning, double value) {
			this.warning = warning;
			this.value = value;
		}

		@Override
		public void receive(CacheData cacheData) {
			InstanceIdManager.releaseInstanceId(this);
			if (!done) {
				done = true;
				if (cacheData instanceof StuffTableStruct) {
					final StuffTableStruct stuff = (StuffTableStruct) cacheData;
					String[][] result = new String[stuffFieldIds.length][];
					for (int i = 0; i < stuffFieldIds.length; i++) {
						if (stuffFieldIds[i] == 4) {
							result[i] = new String[1];
							Object tmp = stuff.getExtData(stuffFieldIds[i]);
							if (tmp != null)
								result[i][0] = tmp.toString();
						} else {
							result[i] = stuff.getData(stuffFieldIds[i]);
						}
					}
					try {
						// Indexes follow stuffFieldIds: row 3 gives the name, row 4 the code and
						// row 0 the price.
						PrewarningAddCondition.WarningCondition condition = new PrewarningAddCondition.WarningCondition(result[3][0], result[4][0]);
						condition.setStockName(result[3][0]);
						condition.setStockCode(result[4][0]);
						condition.setPrice(Double.parseDouble(result[0][0]));
						String risetext = result[1][0];
						if (HexinUtils.isNumerical(risetext)) {
							condition.setChangeValue(Double.parseDouble(risetext));
						}
						String riseRatio = result[2][0];
						// "--" means no ratio is sent. Otherwise the text before "%" is used, so
						// "2.35%" becomes 2.35.
						if (riseRatio != null && !"--".equals(riseRatio)) {
							riseRatio = riseRatio.substring(0, riseRatio.indexOf("%"));
							if (HexinUtils.isNumerical(riseRatio)) {
								condition.setChangeRatio(Double.parseDouble(riseRatio));
							}
						}
						checkCondition(condition, warning, value);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (cacheData instanceof DialogMessage) {
					String tip = ((DialogMessage) cacheData).getMessage();
					if (tip != null && tip.length() > 0) {
						final String text = tip;
						post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});

					}
				}
			}
		}

		@Override
		public void request() {
			StringBuilder paramBuilder = new StringBuilder();
			// The body is only a "stockcode=" line for request 2205/1260; the reply comes back to
			// receive above.
			paramBuilder.append("\r\n").append("stockcode").append("=").append(warning.stockCode);
			try {
				MiddlewareProxy.request(2205, 1260, InstanceIdManager.acquireInstanceId(this), paramBuilder.toString());
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置新的预警值
	 */
	class SetValueTask implements NetworkClient {
		private String alarmId;
		private double newValue;

		public SetValueTask(String alarmid, double value) {
			this.alarmId = alarmid;
			this.newValue = value;
		}

		@Override
		public void receive(CacheData data) {
			if (data instanceof BinaryResponse) {
				BinaryResponse bin = (BinaryResponse) data;
				if (bin.getDataType() == 4) {
					ByteArrayInputStream is = new ByteArrayInputStream(bin.getData());
					final AlarmResponseParser.SetValueResult response = AlarmResponseParser.getInstance().parseSetValueResult(is);
					if (response != null) {
						if (response.getStatus() == 1) {
							post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice14), 4000, 0);
									updateLocalItem(response.getAlarmId());
								}
							});
						} else {
							post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice15), 2000, 0);
								}
							});

						}
					}
				}
			}
			InstanceIdManager.releaseInstanceId(this);
		}

		@Override
		public void request() {
			try {
				final int instanceId = InstanceIdManager.acquireInstanceId(this);
				String text = buildSetValueUrl();
				if (text != null && !"".equals(text)) {
					MiddlewareProxy.request(4203, 1101, instanceId, text);
				}
			} catch (QueueFullException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Unlike the other queries this one carries no account, only id, value and userid; it is
		 * null when there is no account.
		 */
		private String buildSetValueUrl() {
			String text = null;
			final UserInfo info = MiddlewareProxy.getUserInfo();
			if (info != null && info.getAccount() != null) {
				StringBuilder buffer = new StringBuilder(256);
				buffer.append("host=alarm\r\n");
				buffer.append("url=index.php?reqtype=setalarmvalue&platform=gphone");
				buffer.append("&").append("appname=").append(APPNAME);
				buffer.append("&").append("id=").append(alarmId);
				// The double is appended as Java prints it, so 12 is sent as "12.0".
				buffer.append("&").append("value=").append(newValue);
				String userId = info.getUserId() == null ? "" : info.getUserId().trim();
				buffer.append("&userid=").append(userId);
				text = buffer.toString();
			}
			return text;
		}
		/**
		 * 更新预警值成功
		 * @param newAlarmId 新返回的预警id值
		 */
		private void updateLocalItem(String newAlarmId) {
			// Finds the row by the old id, removes it, rewrites its value, description and id, and
			// puts it back at the top; an empty id or no match changes nothing.
			if (newAlarmId == null || "".equals(newAlarmId)) {
				return;
			}
			List<PreWarningModel> items = adapter.getData();
			if (items != null && items.size() > 0) {
				PreWarningModel oldModel = null;
				for (int i = 0; i < items.size(); i++) {
					oldModel = items.get(i);
					String id = oldModel.warningId;
					if (alarmId.equals(id)) {
						items.remove(oldModel);
						break;
					}
				}
				// After the loop oldModel is either the match or the last row, so this check
				// separates the two.
				if (!alarmId.equals(oldModel.warningId)) {
					return;
				}
				String oldValue = oldModel.value;
				String describ = oldModel.describe;
				String code = oldModel.stockCode;
				// For example value "10", description "above 10" and new value 12 give "above
				// 12.0".
				describ = describ.replaceAll(oldValue, newValue + "");
				oldModel.value = newValue + "";
				oldModel.describe = describ;
				oldModel.warningId = newAlarmId;
				items.add(0, oldModel);
				// The editor is collapsed because the row has moved to position 0.
				lastClickedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 移除预警条目
	 *
	 */
	class DeleteTask implements NetworkClient {
		public String alarmId;

		/**
		 * 移除条目构造
		 * @param alarmid 要移除的条目ID
		 */
		public DeleteTask(String alarmid) {
			this.alarmId = alarmid;
		}

		@Override
		public void receive(CacheData data) {
			if (data instanceof BinaryResponse) {
				BinaryResponse bin = (BinaryResponse) data;
				if (bin.getDataType() == 4) {
					ByteArrayInputStream is = new ByteArrayInputStream(bin.getData());
					final AlarmResponseParser.DeleteResult result = AlarmResponseParser.getInstance().parseDeleteResult(is);
					if (result != null) {
						if (result.getStatus() == 1) {
							post(new Runnable() {
								@Override
								public void run() {
										ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice10), 2000, 0);
										List<PreWarningModel> srcData = adapter.getData();
										if (srcData != null && srcData.size() > 0) {
											PreWarningModel model;
											for (int i = 0; i < srcData.size(); i++) {
												model = srcData.get(i);
												String id = model.warningId;
												if (alarmId.equals(id)) {
													srcData.remove(model);
													break;
												}
											}
											lastClickedPosition = -1;
											adapter.notifyDataSetChanged();
											if (srcData.size() == 0) {
												tipLayout.setVisibility(View.VISIBLE);
												refreshListView.setVisibility(View.GONE);
											}
										}

									}
								});
						} else if (result.getStatus() == 0) {
							post(new Runnable() {
								@Override
								public void run() {
										ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice11), 2000, 0);
									}
								});
						}
					}
				}
			}
			InstanceIdManager.releaseInstanceId(this);
		}

		@Override
		public void request() {
			try {
				final int instanceId = InstanceIdManager.acquireInstanceId(this);
				String text = buildDeleteUrl();
				if (text != null && !"".equals(text)) {
					MiddlewareProxy.request(4203, 1101, instanceId, text);
				}
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Includes the URL-encoded account and the id; returns null when there is no account or
		 * encoding fails.
		 */
		private String buildDeleteUrl() {
			String text = null;
			final UserInfo info = MiddlewareProxy.getUserInfo();
			if (info != null && info.getAccount() != null) {
				StringBuilder buffer = new StringBuilder(256);
				buffer.append("host=alarm\r\n");
				buffer.append("url=index.php?reqtype=deletealarm&platform=gphone");
				buffer.append("&").append("appname=").append(APPNAME);
				try {
					if (info.getAccount() != null) {
						buffer.append("&account=").append(URLEncoder.encode(info.getAccount().trim(), "UTF-8"));
					} else {
						return null;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				String userId = info.getUserId() == null ? "" : info.getUserId().trim();
				buffer.append("&userid=").append(userId);
				buffer.append("&").append("id=").append(alarmId);
				text = buffer.toString();
			}
			return text;
		}

	}


	/**
	 * Message 1 closes the refresh indicator. The listener schedules it 20 seconds after each
	 * pull, and it is removed when a reply arrives or in onRemove.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finishRefresh();
			}
		}
	};
	/**
	 * 下啦刷新任务
	 * 
	 */
	class RefreshTask implements NetworkClient {
		private RefreshTask() {
		}

		@Override
		public void receive(CacheData data) {
			// The timeout is cancelled and the indicator closed before parsing, so even an
			// unparsable reply ends the spinner.
			timeoutHandler.removeMessages(1);
			finishRefresh();
			if (data instanceof BinaryResponse) {
				BinaryResponse modelData = (BinaryResponse) data;
				final ArrayList<PreWarningModel> warnings = parseWarnings(new ByteArrayInputStream(modelData.getData()));
				if (warnings != null) {
					post(new Runnable() {
						@Override
						public void run() {
							int size = warnings.size();
							// For example with row 2 expanded and 3 new rows, both positions
							// become 5 so the same model stays expanded. Ten or more rows replace
							// the list and collapse the editor.
							if (size < 10) { // 不足10条时插入到头部
								if (selectedPosition != -1) {
									selectedPosition += size;
								}
								if (lastClickedPosition != -1) {
									lastClickedPosition += size;
								}
								adapter.prependData(warnings);
							} else {
								selectedPosition = -1;
								lastClickedPosition = -1;
								adapter.setData(warnings);// 10条及以上时重新设置数据
							}
						}
					});
				}
			}
			InstanceIdManager.releaseInstanceId(this);
		}

		@Override
		public void request() {
			try {
				final int instanceId = InstanceIdManager.acquireInstanceId(this);
				String text = getRequestText(1); // 刷新动作
				if (text != null && !"".equals(text)) {
					// Sent like request() but through the overload with two extra flags; the reply
					// comes to receive above.
					MiddlewareProxy.request(4203, 1101, instanceId, text, true, false);
				}
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
	}

	class LoadMoreTask implements NetworkClient {
		private LoadMoreTask() {
		}

		@Override
		public void receive(CacheData data) {
			timeoutHandler.removeMessages(1);
			finishRefresh();
			if (data instanceof BinaryResponse) {
				BinaryResponse modelData = (BinaryResponse) data;
				final ArrayList<PreWarningModel> warnings = parseWarnings(new ByteArrayInputStream(modelData.getData()));
				post(new Runnable() {
					@Override
					public void run() {
						// An empty or unparsable reply turns load-more off, a page of 10 or more
						// keeps it on, and a shorter page appends its rows and then turns it off.
						if (warnings == null || warnings.size() == 0) { // 没有更多数据，仅保留下拉刷新
							refreshListView.setMode(Mode.PULL_FROM_START);
						}else {
							adapter.appendData(warnings);
							if (warnings.size() >= 10) { // 返回的数据达到10条时，保持加载更多模式
								refreshListView.setMode(Mode.BOTH);
							} else {
								refreshListView.setMode(Mode.PULL_FROM_START);
							}
						}
					}
				});
			}
			InstanceIdManager.releaseInstanceId(this);
		}

		@Override
		public void request() {
			try {
				final int instanceId = InstanceIdManager.acquireInstanceId(this);
				String text = getRequestText(2); // 加载更多动作
				if (text != null && !"".equals(text)) {
					MiddlewareProxy.request(4203, 1101, instanceId, text, true, false);
				}
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
	}

	class RefreshListener implements OnRefreshListener2<ListView> {
		private RefreshListener() {
		}

		@Override
		public void a(PullToRefreshBase<ListView> refreshView) {
			refreshTask = new RefreshTask();
			refreshTask.request();
			timeoutHandler.sendEmptyMessageDelayed(1, 20000);
		}
		@Override
		public void b(PullToRefreshBase<ListView> refreshView) {
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.request();
			timeoutHandler.sendEmptyMessageDelayed(1, 20000);
		}
	}

	/**
	 * 检查输入条件是否符合
	 * @param ystructs 条件
	 * @param templates 预警条目的模板
	 * @param value 输入值
	 * @return the tip that refuses the value, or null when it may be set. The list's edit and the
	 *         add page (PrewarningAddCondition) both check with it.
	 */
	static String checkCondition(PrewarningAddCondition.WarningCondition ystructs, String templates, double value) {
		// For example a current price of 10 with an input of 9 returns the below-current tip, and
		// 12 passes.
		if ("a".equals(templates)) { // 现价高于X元
			Double deadValue = ystructs.getCurrentPrice();
			if (value > 99999) { //错误处理
				return "价格过高";
			} else if (value < deadValue) {
				return "提示：低于当前价";
			}
		} else if ("b".equals(templates)) { //现价低于X元
			if (value > Double.valueOf(ystructs.getCurrentPrice())) {
				return "提示：高于当前价";
			}
		} else if ("c".equals(templates)) { // 日涨幅超过X%
			Double deadValue = ystructs.getCurrentRatio();
			if (value > 999) { //错误处理
				return "提示：日涨幅过高";
			} else if (value < deadValue) {
				return "提示：低于当前涨幅";
			}
		} else if ("d".equals(templates)) { // 日跌幅超过X%
			Double deadValue = ystructs.getCurrentRatio();
			// The input is compared with the size of the current ratio, so a ratio of -3.2 with an
			// input of 2 returns a tip while 5 passes.
			if (deadValue > 100) { //错误处理
				return "提示：日跌幅过高";
			} else if (value < Math.abs(deadValue)) {
				return "提示：低于当前跌幅";
			}
		} else if ("e".equals(templates)) {
			if (value > 99) { //错误处理
				return "提示：涨跌幅过高";
			}
		} else if ("f".equals(templates)) {
			if (value > 99) { //错误处理
				return "提示：涨跌幅过高";
			}
		}
		return null;
	}

	/** Sets the warning's new value when the rule above lets it; submitValue has stopped other templates. */
	private void checkCondition(final PrewarningAddCondition.WarningCondition ystructs, final PreWarningModel warning, final double value) {
		// A null quote or warning ends with nothing shown.
		if (ystructs == null || warning == null) {
			return;
		}
		String tip = checkCondition(ystructs, warning.templates, value);
		if (tip != null) {
			showInputTip(tip, warning.warningId);
			return;
		}
		// Posted so the editor is hidden and the SetValueTask is started on this view's queue.
		post(new Runnable() {
			@Override
			public void run() {
				hideEditLayout();
				setValueTask = new SetValueTask(warning.warningId, value);
				setValueTask.request();
			}
		});
	}
}
