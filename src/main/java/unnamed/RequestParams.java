/*
 * Mutable holder for the settings of one request. It has getters and setters over package-visible
 * fields, which code in the same package can also read or write directly. Every field starts at
 * its Java default except ready, which starts true. finished and ids can only be written through
 * this class's methods.
 */
package unnamed;

import java.util.Vector;

public class RequestParams{
	int priority;// 优先级
	int kind;
	int id;
	int offset;
	byte[] data;
	String name;
	int timeout;
	int retries;
	boolean enabled;
	int flags;
	boolean visible;
	/**
	 * ready is the only field that starts true, so a new instance reports isReady() as true until
	 * setReady(false) is called.
	 */
	boolean ready = true;
	/**
	 * setIds stores the caller's vector by reference, so later changes made through that vector
	 * are seen through this field.
	 */
	Vector<Integer> ids;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	boolean cancelled = false;
	/**
	 * finished is private, unlike the other fields, so outside this class only setFinished can
	 * change it.
	 */
	private boolean finished = false;

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * 请求参数
	 */
	public RequestParams() {
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setIds(Vector<Integer> ids) {
		this.ids = ids;
	}


}
