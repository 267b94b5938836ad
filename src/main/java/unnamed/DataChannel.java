/*
 * Declares a contract with a request() call and a receive() call that takes a ServerMessage.
 */
package unnamed;

public interface DataChannel {

	void request();
	void receive(ServerMessage message2);
}
