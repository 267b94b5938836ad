package unnamed;

public interface MessageHandler2 {
	void onMessage(ServerMessage message, MessageRelay relay);
}
