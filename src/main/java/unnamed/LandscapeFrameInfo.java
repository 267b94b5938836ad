package unnamed;

/** A frame event handed to the UI managers (AppFrame.onMessage); none carries data yet. */
public class LandscapeFrameInfo {
}
