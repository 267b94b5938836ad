/*
 * Plain data holder for one list entry: its title, link, id, date, pin flag, author and summary.
 */
package unnamed;

public class FuncItem {
    public String title;
    public String url;
    public int id;
    public String date;
    public boolean isTop;
    public String author;
    public String summary;
}
