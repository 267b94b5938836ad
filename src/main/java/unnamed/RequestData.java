/*
 * Mutable holder for a request's raw bytes, name, an arbitrary payload object and a ready flag,
 * exposed through plain accessors.
 */
package unnamed;

public class RequestData{
	byte[] content;
	String name;
	Object payload;
	boolean ready;

	public byte[] getContent() {
		return content;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setName(String name){
		this.name  = name;
	}
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}	
}
