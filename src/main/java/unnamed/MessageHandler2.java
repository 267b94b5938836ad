package unnamed;

public interface MessageHandler2 {
	void onMessage(Message2 message, MessageRelay relay);
}
