/*
 * Holds two int values exposed only through getters; both read 0 until assigned.
 */
package unnamed;

public class IntPair {
  private int first;
  private int second;
  
  public int getFirst() {
   return first;
  }
  public int getSecond() {
   return second;
  }
}
