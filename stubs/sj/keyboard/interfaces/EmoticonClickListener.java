// Stand-in for the emoticon keyboard library's click callback (not served).
package sj.keyboard.interfaces;

public interface EmoticonClickListener {

    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
