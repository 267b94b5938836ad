/*
 * Callback handed each server message together with a MessageRelay.
 */
package unnamed;

public interface ServerMessageListener {
	void onMessage(ServerMessage message, MessageRelay relay);
}
