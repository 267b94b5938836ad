/*
 * Callback that receives the current landscape frame id as an int.
 */
package unnamed;

public interface LandFrameIdListener {
	public void setmCurLandFrameid(int frameid);
}
