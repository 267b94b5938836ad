/*
 * Builds a vertical list of tappable text rows from the server list in CommunicationService's
 * device info, and keeps a list of the matching ServerInfo objects in the same order. A tap turns
 * the row's child index into an index into that list. It highlights the row, stores its server as
 * the selection and passes it to the registered listener, if there is one. The selection stays
 * null until the first tap.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.android.CommunicationService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ServerInfo;

/**
 * The debug page's server picker (R.layout.wheel_layout): one row per quote server of the
 * configuration (name, address and port). A tap selects the row and reports its server.
 */
public class SwitchServerView extends LinearLayout implements View.OnClickListener {

    public interface OnSwitchServerListener {
        void onSwitchServer(ServerInfo serverInfo);
    }

    /**
     * Row i shows servers.get(i); this pairing holds only while this layout has no children other
     * than the rows built here.
     */
    private final List<ServerInfo> servers = new ArrayList<ServerInfo>();
    private ServerInfo selected;
    private OnSwitchServerListener listener;

    public SwitchServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CommunicationService service = CommunicationService.getInstance();
        // Without the service no rows are built, so the view stays empty and no tap can arrive.
        if (service == null) {
            return;
        }
        for (Object item : service.buildDeviceInfo().getServerList()) {
            // Items that are not ServerInfo get no row and no list entry, which keeps the two
            // orders matched.
            if (item instanceof ServerInfo) {
                ServerInfo info = (ServerInfo) item;
                servers.add(info);
                TextView row = new TextView(getContext());
                row.setText(info.getName() + "  " + info.getIp() + ":" + info.getTcpPort());
                row.setGravity(Gravity.CENTER_VERTICAL);
                // 48 dp in pixels: at a density of 2.0 each row is at least 96 px tall.
                row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                row.setOnClickListener(this);
                addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        selected = servers.get(index);
        for (int i = 0; i < getChildCount(); i++) {
            // Repaints every row, so only the tapped one keeps its colour and the others lose any
            // earlier highlight.
            getChildAt(i).setBackgroundColor(i == index ? 0xFFCCE0FF : 0x00000000);
        }
        if (listener != null) {
            listener.onSwitchServer(selected);
        }
    }

    public ServerInfo getSwitchServerInfo() {
        return selected;
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void addSwitchNewServerListen(OnSwitchServerListener listener) {
        this.listener = listener;
    }

    public void removeSwitchNewServerListen() {
        listener = null;
    }
}
