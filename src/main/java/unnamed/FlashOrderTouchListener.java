package unnamed;

/**
 * Receives the head line's change and latest price, each as {text, color}.
 */
public interface FlashOrderTouchListener {

    public void notifyZhangDieChanged(String[] zhangdie);

    public void notifyZuiXinJiaChanged(String[] zuixinjia);
}
