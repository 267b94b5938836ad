package unnamed;

/** The slot AppFrame keeps for push data; push itself runs through AppPushManager. */
public class PushDataManager {
}
