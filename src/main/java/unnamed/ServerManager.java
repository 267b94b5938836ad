/*
 * Keeps the server address lists used for connecting and picks the next address to try. parseXml
 * reads address.xml into per-network lists: entries with net 1, 2 or 3 also go into staticList,
 * and entries with server_type 1 go to cbasList. updateDnsServers resolves the net 4 host names
 * (net 6 for VIP users) into dnsResolvedList. rebuildServerList and switchNetType combine these
 * lists into serverList. Callers walk serverList with getServerByIndex and advanceIndex:
 * serverIndex is the next entry to hand out and currentIndex is the one in use.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器地址管理类， 提供DSN ， 静态地址 管理的功能
 * 
 */
public final class ServerManager {
	/**
	 * 服务器列表
	 */
	private StringList serverList = new StringList();
	/**
	 * 移动
	 */
	private StringList cmccList = new StringList();
	/**
	 * 联通
	 */
	private StringList unicomList = new StringList();
	/**
	 * 电信
	 */
	private StringList telecomList = new StringList();
	/**
	 * 动态地址 列表
	 */
	private StringList dnsList = new StringList();
	/**
	 * 未知服务器
	 */
	private StringList unknownList = new StringList();
	/**
	 * cbas
	 */
	private StringList cbasList = new StringList();

	/**
	 * vip列表
	 */
	private StringList vipList = new StringList();
	/**
	 * VIP 备用地址列表
	 */
	private StringList specialList = new StringList();

	/**
	 * 服务器索引
	 */
	private int serverIndex;
	/**
	 * 当前索引
	 */
	private int currentIndex;
	/**
	 * CBAS 使用索引
	 */
	private int cbasIndex;

	/**
	 * dns解析列表
	 */
	private StringList dnsResolvedList = new StringList();
	/**
	 * 用静态地址快速 初始化服务器列表
	 */
	private StringList staticList = new StringList();
	
	/**
	 * Creates empty lists only; they are filled by loadConfig or by the reparse in
	 * addServersToList.
	 */
	public ServerManager() {
		Logger.info("ServerManager", "ServerManager constructor " + this);
	}

	/**
	 * load 配置地址
	 */
	public void loadConfig(Context context) {
		// The context is only logged. parseXml closes the stream it is given.
		Logger.error("ServerManager", "loadConfig context =" + context);
		InputStream in = FileCacheUtil.openFileOrAsset("address.xml");
		parseXml(in);
	}

	/**
	 * 解析原生态资源文件address.xml 提取动态服务,和静态服务
	 * 
	 * @param in
	 *            原生态数据文件
	 */
	private void parseXml(InputStream in) {
		Logger.info("ServerManager", "parseXml in=" + in);
		try {
			// Entries are appended to the existing lists, which are never cleared here, so each
			// parse adds to whatever an earlier parse left.
			XmlPullParser xmlpullparser = Xml.newPullParser();
			xmlpullparser.setInput(in, "UTF-8");

			// Only START_TAG events named "server" do any work; every other event just advances
			// the parser. An exception stops the parse but keeps the entries added before it, and
			// the finally block closes the stream either way.
			int event = xmlpullparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlpullparser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:

					if ("server".equals(tagName)) {

						String name = xmlpullparser.getAttributeValue(null, "name");
						String ip = xmlpullparser.getAttributeValue(null, "ip");
						String tcpPortStr = xmlpullparser.getAttributeValue(null, "tcp_port");
						// Missing attributes take defaults: tcp_port 9528, vip false, net 0,
						// server_type 0. For example, a server tag with only ip and net="2" gets
						// port 9528 and goes to unicomList and staticList. A non-numeric tcp_port,
						// net or server_type throws NumberFormatException, which the generic catch
						// handles, ending the parse.
						int tcpPort = tcpPortStr == null ? 9528 : Integer.parseInt(tcpPortStr);

						String vipStr = xmlpullparser.getAttributeValue(null, "vip");
						boolean vip = vipStr == null ? false : Boolean.parseBoolean(vipStr);

						String netStr = xmlpullparser.getAttributeValue(null, "net");
						int net = netStr == null ? 0 : Integer.parseInt(netStr);

						String serverTypeStr = xmlpullparser.getAttributeValue(null, "server_type");
						int serverType = serverTypeStr == null ? 0 : Integer.parseInt(serverTypeStr);

						ServerInfo info = new ServerInfo(name, ip, tcpPort, vip, net, serverType);

						Logger.debug("ServerManager", "parseStaticAddr: " + info.toString());
						// Entries with server_type 1 go only to cbasList, whatever their net
						// value, and never reach the per-network lists.
						if (serverType == 1) {  //cbas
							cbasList.addElement(info);
						}else{ //正常的静态地址
							addServer(net, info); /* 正常的静态地址添加到Server List 里面*/
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				event = xmlpullparser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Logger.error("ServerManager", "parse XmlPullParserException 1 " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("ServerManager", "parse IOException 2 " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ServerManager", "parse Exception 3 " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error("ServerManager", "parse Exception 4 " + e.getMessage());
			}
		}
		Logger.info("ServerManager", "cmccList=" + cmccList.toString() + "\ntelecomList=" + telecomList.toString() + "\nunicomList=" + unicomList.toString() + "\ndnsList="
				+ dnsList.toString() + "\nunknownList=" + unknownList.toString() + "\nserverList=" + serverList.toString());
	}

	/**
	 * 添加静态服务器
	 * 
	 * @param net
	 *            服务商
	 * @param server
	 *            服务器
	 */
	private void addServer(int net, ServerInfo server) {
		// 服务商
		switch (net) {
		// 移动
		case 1:
			cmccList.addElement(server);
			break;
		// 联通
		case 2:
			unicomList.addElement(server);
			break;
		// 电信
		case 3:
			telecomList.addElement(server);
			break;
		// 动态地址
		case 4:
			dnsList.addElement(server);
			break;
		// VIP地址
		case 6:
			vipList.addElement(server);
			break;
		// 备用地址
		case 7:
			specialList.addElement(server);
			break;
		default:
			// 未知
			unknownList.addElement(server);
			break;
		}

		// Only net 1, 2 and 3 entries are also added to staticList, which the rebuild methods use
		// as the shuffled static part. Any net value the switch does not list, such as 0 or 5,
		// lands in unknownList.
		if (net == 1 || net == 2 || net == 3) {
			staticList.addElement(server);
		}
		Logger.error("ServerManager", "initStaticServerlists net=" + net + ", server=" + server.toString());
	}

	/**
	 * 重置服务器以及cbas 解析动态地址，并完善服务器列表
	 */
	public void refreshServers() {
		// Resets both the server and cbas positions, then resolves DNS before rebuilding so the
		// new serverList includes the fresh addresses. Resolution can wait up to four seconds per
		// host.
		serverIndex = 0;
		cbasIndex = 0;
		updateDnsServers();
		rebuildServerList();
	}

	/**
	 * 索引置为0
	 * 并完善服务器列表
	 */
	public void resetIndex() {
		// Unlike refreshServers, this keeps dnsResolvedList as it is and only rebuilds serverList
		// from the current lists.
		serverIndex = 0;
		rebuildServerList();
		Logger.error("ServerManager", "reset serverIndex=" + serverIndex + "\n" + serverList.toString());
	}

	/**
	 * 禁止dns 缓存
	 */
	public void disableDnsCache() {
		//连接成功的dns地址缓存过期值
		if(System.getProperty("networkaddress.cache.ttl") ==null || !System.getProperty("networkaddress.cache.ttl").equals("0")){
			// Each property is written only when it is absent or not already "0". updateDnsServers
			// calls this only when the network type has changed.
			System.setProperty("networkaddress.cache.ttl", "0");
		}
		//缓存失败dns地址的过期值 
		if(System.getProperty("networkaddress.cache.negative.ttl") ==null||!System.getProperty("networkaddress.cache.negative.ttl").equals("0")){
			System.setProperty("networkaddress.cache.negative.ttl","0");
		}
	}

	/**
	 * 解析dns，最多等待4秒
	 */
	private String[] resolveDns(String dnsAddr) {
		// The lookup runs on a new thread from the pool's thread factory. join returns after at
		// most 4000 ms even if the lookup is still running, and the thread is not stopped.
		// Whatever getAddresses returns at that point is used; any exception yields null.
		String[] dnsResult = null;
		try {
			HostResolver resolver = new HostResolver(dnsAddr);
			Thread thread = ThreadPool.getExecutor().getThreadFactory().newThread(resolver);
			thread.start();
			thread.join(4000L);
			dnsResult = resolver.getAddresses();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dnsResult;
	}

	/**
	 * 动态服务器列表 解析到 dns结果列表里面
	 */
	public synchronized void updateDnsServers() {
		StringList tmpList = new StringList();
		int type;
		// VIP users resolve the net 6 hosts and everyone else resolves the net 4 hosts. For each
		// host, the connection manager, when present, is told that the update started and then
		// whether it failed or finished.
		if (HexinUtils.isUserVIP(MiddlewareProxy.getSidFromLocal())) {
			type = 6;
		} else {
			type = 4;
		}
		StringList dnsHosts = getServerListByType(type);
		if (dnsHosts != null) {
			for (int i = 0; i < dnsHosts.size(); i++) {
				ServerInfo serverInfo = (ServerInfo) dnsHosts.elementAt(i);
				String host = serverInfo.getIp();
				CommunicationService communicationService = CommunicationService.getInstance();
				if (communicationService != null) {
					CommunicationManager connMgr = communicationService.getConnectionManager();
					if (connMgr != null) {
						connMgr.onSessionStatusChanged(null, 2/* ITransmiter.SESSION_DNS_UPDATE_START*/);
						int networkType = connMgr.getNetworkType();
						int lastNetworkType = connMgr.getLastNetworkType();
						// The DNS cache is disabled only when the network type differs from the
						// last one, so lookups on a new network do not reuse earlier answers.
						if (networkType != lastNetworkType) {
							disableDnsCache();
						}
					}
				}

				String[] dnsAddrs = resolveDns(host);
				// A host that resolves to nothing leaves dnsResolvedList unchanged, so earlier
				// results survive a failed lookup.
				if (dnsAddrs == null || dnsAddrs.length <= 0) {
					if (communicationService != null) {
						CommunicationManager connMgr = communicationService.getConnectionManager();
						if (connMgr != null) {
							connMgr.onSessionStatusChanged(null, 12/*ITransmiter.SESSION_DNS_UPDATE_FAILED*/);
						}
					}
				} else {
					// After the first success tmpList is the same object as dnsResolvedList, so
					// each later host appends its shuffled addresses to the published list.
					StringList hostList = new StringList();
					for (int j = 0; j < dnsAddrs.length; j++) {
						// Each resolved address becomes a new entry with net 8 that keeps the host
						// entry's name, port, VIP flag and type. For example, a host resolving to
						// two addresses yields two entries. Net 8 is what isCurrentVipServer
						// accepts, and getServerListByType(8) maps to dnsResolvedList.
						ServerInfo info = new ServerInfo(serverInfo.getName(), dnsAddrs[j], serverInfo.getTcpPort(), serverInfo.isVip(), 8, serverInfo.getServerType());
						hostList.addElement(info);
					}

					Logger.verbose("ServerManager", "dns=" + host + ",shuffle_before=" + hostList.toString());
					shuffle(hostList);
					Logger.verbose("ServerManager", "dns=" + host + ",shuffle_after=" + hostList.toString());
					copyList(hostList, tmpList);
					dnsResolvedList = tmpList;
					if (communicationService != null) {
						CommunicationManager connMgr = communicationService.getConnectionManager();
						if (connMgr != null) {
							connMgr.onSessionStatusChanged(null, /*ITransmiter.SESSION_DNS_UPDATE_FINISHED*/14);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化 服务器列表
	 */
	private synchronized void rebuildServerList() {
		// The new list is built separately and assigned to serverList only at the end, so readers
		// see either the old list or the complete new one.
		StringList tmpList = new StringList();
		String sid = MiddlewareProxy.getSidFromLocal();
		int netType = MiddlewareProxy.getUserSelectedServerType();

		// A user-chosen type other than -1, 100 or 6 puts that network's shuffled servers first,
		// and the automatic entries follow. For example, type 2 puts the unicom servers ahead.
		if (netType != -1 && netType != 100 && netType != 6) {
			// 其他选择项
			fillByNetType(tmpList, netType);
		}

		// VIP users get the resolved addresses, or the shuffled net 7 list if nothing was
		// resolved, followed by the shuffled static list. Other users get the resolved addresses
		// plus the shuffled static list, or the static list alone.
		if (HexinUtils.isUserVIP(sid)) {
			// vip专用线路
			if (dnsResolvedList.size() > 0) {
				copyList(dnsResolvedList, tmpList);
			}else{
				StringList list = getServerListByType(7);
				// Shuffling a copy leaves specialList in its parsed order.
				StringList _specialList = new StringList(list.size());
				copyList(list, _specialList);
				shuffle(_specialList);
				copyList(_specialList, tmpList);
			}
			
			appendStaticList(tmpList);
		} else {
			// 自动选择线路
			if (dnsResolvedList.size() > 0) {
				copyList(dnsResolvedList, tmpList);

				// The static entries are shuffled in a copy so staticList keeps its parsed order.
				StringList _staticList = new StringList(staticList.size());
				copyList(staticList, _staticList);
				shuffle(_staticList);
				copyList(_staticList, tmpList);
			} else {
				appendStaticList(tmpList);
			}
		}

		// Duplicates are removed by IP and the first occurrence is kept. A user-chosen server
		// therefore stays ahead of the same address appearing later; for example, [A, B, A]
		// becomes [A, B].
		removeDuplicates(tmpList);
		serverList = tmpList;
	}

	/**
	 * 置入静态地址
	 * @param tmpList 服务器列表
	 */
	private void appendStaticList(StringList tmpList) {
		StringList _staticList = new StringList(staticList.size());
		copyList(staticList, _staticList);
		shuffle(_staticList);
		copyList(_staticList, tmpList);
		// Clearing the copy does not affect tmpList, which already holds its own references to the
		// entries.
		_staticList.removeAllElements();
	}

	/**
	 * 根据选择的服务器类型，建立列表
	 * 
	 * @param netType（联通/电信/移动）
	 */
	public synchronized void switchNetType(int netType) {

		// Type 6 uses the resolved addresses, or the unshuffled specialList if nothing was
		// resolved. Types 1 to 3 use that network's servers, shuffled. Both paths reset
		// serverIndex, and neither removes duplicates.
		StringList tempServerList = new StringList();
		
		StringList tmpList = new StringList();

		switch (netType) {
		case 6:
			resetServerIndex();
			if (dnsResolvedList.size() > 0) {
				copyList(dnsResolvedList, tempServerList);
			}else{
				copyList(specialList, tempServerList);
			}
			break;
		case 1:
		case 2:
		case 3:
			resetServerIndex();
			addServersToList(tmpList, netType);// 根据netType，填充服务器列表，并打乱顺序
			shuffle(tmpList);
			copyList(tmpList, tempServerList);
			break;
		case 100:
			resetIndex();
			break;
		default:
			break;
		}
		serverList = tempServerList;
	}

	/**
	 * 填 自选服务器列表
	 * @param serverList 服务器列表
	 * @param serverType 服务器类型
	 */
	private void fillByNetType(StringList serverList, int serverType) {

		StringList tmpList = new StringList();

		// Type 0 is filled from the telecom list (3), not from unknownList, even though
		// getServerListByType maps 0 to unknownList.
		if (serverType == 0) {
			addServersToList(tmpList, 3);
		} else {
			addServersToList(tmpList, serverType);
		}
		shuffle(tmpList);
		copyList(tmpList, serverList);
	}

	/**
	 * 拷贝列表
	 * @param src 新服务列表
	 * @param des 原服务列表
	 */
	public void copyList(StringList src, StringList des) {
		// Appends src's references to des without clearing des. A null list on either side makes
		// the call do nothing.
		if (src == null || des == null) {
			return;
		}
		for (int i = 0; i < src.size(); i++) {
			des.addElement(src.elementAt(i));
		}
	}

	/**
	 * 去重
	 * 
	 * @param tmpList
	 *            服务器列表
	 */
	public void removeDuplicates(StringList tmpList) {
		if (tmpList == null || tmpList.size() <= 0) {
			return;
		}
		// Each position i is compared with the later entries from the end backward, so a removal
		// at j does not shift any entry that is still to be checked.
		for (int i = 0; i <= tmpList.size() - 2; i++) {
			ServerInfo serverInfo = (ServerInfo) tmpList.elementAt(i);
			for (int j = tmpList.size() - 1; j > i; j--) {
				ServerInfo serverInfoNew = (ServerInfo) tmpList.elementAt(j);
				String hostNew = serverInfoNew.getIp();
				String host = serverInfo.getIp();
				if (hostNew.equals(host)) {
					tmpList.removeElementAt(j);
				}
			}
		}
	}

	/**
	 * 浅混 随机 功能
	 * 
	 * @param list
	 *            服务器列表
	 */
	private static void shuffle(StringList list) {

		// Each position is swapped with a random position in [0, len); with len 3, Math.random()*3
		// truncates to 0, 1 or 2. Lists with 0 or 1 entries are returned unchanged.
		if (list == null || list.size() <= 1) {
			return;
		}
		int len = list.size();
		for (int i = 0; i < len; i++) {
			swap(list, i, (int) (len * Math.random()));
		}
	}

	/**
	 * 交换两个位置的元素
	 * 
	 * @param list
	 *            服务器列表
	 * @param a
	 *            索引
	 * @param b
	 *            索引
	 */
	private static void swap(StringList list, int a, int b) {
		// Equal positions, out-of-range positions or an empty list leave the list untouched.
		if (list == null || a == b || list.size() == 0) {
			return;
		}
		if (a >= list.size() || b >= list.size()) {
			return;
		}
		Object objA = list.elementAt(a);
		Object objB = list.elementAt(b);
		list.removeElement(objA);
		list.insertElementAt(objB, a);
		list.removeElement(objB);
		list.insertElementAt(objA, b);
	}

	/**
	 * 添加服务列表到表中
	 * 
	 * @param servers
	 *            原servers
	 * @param netType
	 *            服务器类型
	 */
	private void addServersToList(StringList servers, int netType) {
		// Without a CommunicationService instance the method returns and servers is not changed.
		if (CommunicationService.getInstance() == null) {
			return;
		}
		// The file is reparsed only when every list it fills is empty.
		if (cmccList.size() == 0 && unicomList.size() == 0 && telecomList.size() == 0 && dnsList.size() == 0 && vipList.size()==0&&specialList.size()==0) {
			InputStream in = FileCacheUtil.openFileOrAsset("address.xml");
			parseXml(in);
		}
		// A type that getServerListByType does not know returns null, so only the log lines run.
		StringList src = getServerListByType(netType);
		if (src != null && src.size() > 0) {
			int len = src.size();
			for (int i = 0; i < len; i++) {
				servers.addElement(src.elementAt(i));
			}

			Logger.debug("ServerManager", "addServerToServerList netType=" + netType + ", count=" + len + "\n" + servers.toString());
		} else {
			Logger.info("ServerManager", "addServerToServerList list empty netType=" + netType);
			Logger.info("ServerManager", "cmccList=" + cmccList.toString() + "\ntelecomList=" + telecomList.toString() + "\nunicomList=" + unicomList.toString()
					+ "\ndnsList=" + dnsList.toString() + "\nunknownList=" + unknownList.toString() + "\nserverList=" + servers.toString());
		}
	}

	/**
	 * 根据服务器 网络 类型 返回服务器列表
	 * 
	 * @param netType
	 *            服务器网络
	 * @return 服务器列表
	 */
	private StringList getServerListByType(int netType) {
		// Returns the manager's own list, not a copy, so a caller that adds to or shuffles the
		// result changes the manager's state. Any code not in the switch returns null.
		StringList src = null;
		switch (netType) {
		case 1:
			src = cmccList;
			break;
		case 2:
			src = unicomList;
			break;
		case 3:
			src = telecomList;
			break;
		case 4:
			src = dnsList;
			break;
		case 8:
			src = dnsResolvedList;
			break;
		case 6:
			src = vipList;
			break;
		case 0:
			src = unknownList;
			break;
		case 7:
			src = specialList;
			break;
		default:
			src = null;
			break;
		}
		return src;
	}

	/**
	 * 根据服务器索引，返回服务器信息
	 * 
	 * @return 服务器信息
	 */
	public ServerInfo getServerByIndex() {
		// An empty serverList triggers a rebuild first. Once advanceIndex has moved serverIndex
		// past the end, the method returns null. The returned entry is stamped with its position.
		// An exception is printed and also gives null.
		ServerInfo server = null;
		try {
			Logger.error("ServerManager", "serverIndex=" + serverIndex + "\n" + serverList.toString());
			if (serverList == null || serverList.size() <= 0) {
				Logger.info("sendlog", "ServerManager serverList empty");
				rebuildServerList();
				Logger.info("sendlog", "serverIndex=" + serverIndex + "," + serverList.toString());
			}
			if (serverList != null && serverList.size() > 0) {
				if (serverIndex >= 0 && serverIndex < serverList.size()) {
					server = (ServerInfo) serverList.elementAt(serverIndex);
					if (server != null) {
						server.setServerIndex(serverIndex);
					}
				}
			} else {
				Logger.info("sendlog", "Error serverIndex=" + serverIndex + "," + serverList.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return server;
	}

	/**
	 * 是否是vip服务器
	 * 
	 * @return boolean
	 */
	public boolean isCurrentVipServer() {

		ServerInfo server = null;
		// True only when the entry at currentIndex has the VIP flag and net 6, 7 or 8; net 8 marks
		// an address that came from DNS resolution.
		if (serverList != null && currentIndex >= 0 && currentIndex < serverList.size()) {
			server = (ServerInfo) serverList.elementAt(currentIndex);
		}
		if (server == null || !server.isVip() || !(server.getNet() == 7 || server.getNet() == 6
				|| server.getNet() == 8)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 当前的服务器
	 * 
	 * @return 服务器信息
	 */
	public ServerInfo getCurrentServer() {
		if (serverList != null && currentIndex >= 0 && currentIndex < serverList.size()) {
			return (ServerInfo) serverList.elementAt(currentIndex);
		} else {
			return null;
		}
	}

	/**
	 * 使用下一个服务器
	 */
	public void advanceIndex() {
		// Called after getServerByIndex, this makes the entry just handed out the current one and
		// moves serverIndex on by one. For example, serverIndex 2 becomes currentIndex 2 and
		// serverIndex 3.
		currentIndex = serverIndex;
		serverIndex++;
	}

	/**
	 * cbas 服务器
	 * 
	 * @param host
	 *            主机
	 * @param port
	 *            端口
	 */
	public void setCbasServer(String host, int port) {
		// Replaces the cbas list with a single entry (net 0, type 1), or with an empty list when
		// host is null or empty. cbasIndex is not reset here.
		StringList cbasList = new StringList();
		if (host != null && host.length() > 0) {
			cbasList.addElement(new ServerInfo("cbas", host, port, false, 0, 1));
		}
		this.cbasList = cbasList;
	}

	/**
	 * 删除 使用过的cbas ip
	 */
	public void removeCbasServer() {
		Logger.info("ServerManager", "removeServer: cbasIndex=" + cbasIndex);
		// No entry is removed; moving the index past the current entry makes getCbasServer return
		// the next one, or null once past the end.
		cbasIndex++;
	}

	/**
	 * 返回服务列表
	 * 
	 * @return 服务列表
	 */
	public StringList getServerList() {
		return serverList;
	}

	/**
	 * 返回dns 名称
	 * 
	 * @return dns name
	 */
	public String[] getDnsServerNames() {
		String[] dnsNames = null;
		// Builds the array from dnsResolvedList, leaving a null slot for any null entry. It
		// returns null when no addresses have been resolved.
		StringList dnsResolvedList = getServerListByType(8);
		if (dnsResolvedList != null && dnsResolvedList.size() > 0) {
			dnsNames = new String[dnsResolvedList.size()];
			for (int i = 0; i < dnsResolvedList.size(); i++) {
				ServerInfo info = (ServerInfo) dnsResolvedList.elementAt(i);
				if (info != null) {
					dnsNames[i] = info.getIp();
				}
			}
		}

		return dnsNames;
	}

	/**
	 * 返回 cbas 服务器
	 * 
	 * @return 服务器信息
	 */
	public ServerInfo getCbasServer() {
		if (cbasList != null && cbasList.size() > 0 && cbasList.size() > cbasIndex) {
			return (ServerInfo) cbasList.elementAt(cbasIndex);
		} else {
			return null;
		}
	}

	/**
	 * 重置cbas索引
	 */
	public void resetCbasIndex() {
		cbasIndex = 0;
	}

	/**
	 * 根据地址返回服务器类型
	 * 
	 * @param host
	 *            地址
	 * @return 服务器类型
	 */
	public int getNetTypeOfHost(String host) {
		// Checks the cmcc, unicom and telecom lists in that order and returns 1, 2 or 3 for the
		// first list that holds host as an IP. It returns 0 when no list matches or host is null.
		int netType = 0;
		for (int i = 0; i < cmccList.size(); i++) {
			if (host != null && host.equals(((ServerInfo) cmccList.elementAt(i)).getIp())) {
				netType = 1;
				return netType;
			}
		}

		for (int i = 0; i < unicomList.size(); i++) {
			if (host != null && host.equals(((ServerInfo) unicomList.elementAt(i)).getIp())) {
				netType = 2;
				return netType;
			}
		}

		for (int i = 0; i < telecomList.size(); i++) {
			if (host != null && host.equals(((ServerInfo) telecomList.elementAt(i)).getIp())) {
				netType = 3;
				return netType;
			}
		}
		return netType;
	}

	/**
	 * 服务器索引置为0
	 */
	public void resetServerIndex() {
		serverIndex = 0;
	}

	/**
	 * 返回索引
	 * 
	 * @return 返回上一个索引值
	 */
	public int getLastIndex() {
		// After advanceIndex this equals currentIndex. It is -1 right after a reset.
		return serverIndex - 1;
	}
}
