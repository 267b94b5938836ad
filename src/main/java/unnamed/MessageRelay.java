/*
 * Abstract DataChannel that passes each received ServerMessage, with this relay, to a listener if
 * one is set; priority stays 1 because nothing here changes it.
 */
package unnamed;

public abstract class MessageRelay implements DataChannel {
		public int code;
		private ServerMessageListener listener;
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

		public void setListener(ServerMessageListener listener) {
			this.listener = listener;
		}
		
		public int getPriority(){
			return priority;
		}
}
