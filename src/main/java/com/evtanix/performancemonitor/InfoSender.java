/*
 * Queues paths of saved record files and, when the network is available, starts one SendRunnable
 * thread per queued path and then empties the queue; while offline, paths stay queued until a
 * later addList or postAndDeleteInfoList call finds a connection.
 */
package com.evtanix.performancemonitor;

import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.util.ArrayList;
import java.util.List;

public class InfoSender {
    private static final String TAG = "InfoSender";

    private static List<String> fileList = new ArrayList<String>();

    public synchronized static void addList(String path) {
        fileList.add(path);
        postAndDeleteInfoList();
    }

    public synchronized static void postAndDeleteInfoList() {
        if (NetWorkManager.isAvaliable(PerformanceMonitor.getPMContext().provideContext())) {
            for (String path : fileList) {
                new Thread(new SendRunnable(path)).start();
            }
            fileList.clear();
        }
    }
}
