/*
 * Link entry with a title, address, optional summary and detail, plus sort index and position,
 * both -1 when unset.
 */
package unnamed;

public class LinkItem  {
    public DetailInfo detail;
    public String title; // 标题
    public String url;   // 地址
    public String summary=null; // 摘要
    public int sortIndex = -1;  //排序
    public int position = -1;
    /**
     * Omits detail, summary and the indexes.
     */
    public String toString(){
        return "title="+title+",url="+url;
    }
}
