package unnamed;

/** The slot AppFrame keeps for push data; push itself runs through PushManager2. */
public class PushDataManager {
}
