/*
 * Receives flash-order status and new prices, reports whether it is still valid, and holds one
 * price-selection listener.
 */
package unnamed;

public interface StockSelectListener {

	public void notifyFlashOrderStatus(boolean flashorder);

	public void notifyGetNewStockPrice(int price);

	public boolean isValid();

	public void addStockWDMMSelectChangeListner(PriceSelectListener listener);

	public void removeStockWDMMSelectChangeListner();
}
