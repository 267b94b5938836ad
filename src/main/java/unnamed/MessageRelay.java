package unnamed;

public abstract class MessageRelay implements DataChannel {
		public int code;
		private MessageHandler2 listener;
		private int priority = 1;
        
        /*
         * 实现DataChannel
         */
        @Override
		public void receive(final ServerMessage msg)
        {
			InstanceIdManager.findClientByInstanceId(code);
			
        	if(listener != null){
    			listener.onMessage(msg, this);
    		}
		}

		public void setListener(MessageHandler2 listener) {
			this.listener = listener;
		}
		
		public int getPriority(){
			return priority;
		}
}
