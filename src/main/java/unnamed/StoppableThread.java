package unnamed;

public class StoppableThread extends Thread{

	/**
	 * Both flags start false, so a new thread reports not running until setRunning(true).
	 */
	private boolean paused;
	private boolean running;


	/**
	 * Allocates a new {@code Thread} object with the given name.
	 *
	 * @param name the name of the new thread
	 */
	public StoppableThread(String name) {
		super(name);
	}

	public void setPaused(boolean pause) {
		this.paused = pause;
	}


	public boolean getRunning() {
		return running;
	}

	public void setRunning(boolean isRunning){
		this.running = isRunning;
	}
	
	

}
