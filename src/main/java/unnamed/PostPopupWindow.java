package unnamed;

public class PostPopupWindow {
}
