/*
 * Mutable pair of floats, commented as X and Y. Both start at -1, so an unset coordinate reads as
 * -1 rather than 0.
 */
package unnamed;

/**
 * 组成坐标点的实目
 * ValuePair
 */
public class ValuePair {
	
	private float firstValue=-1;	//X
	
	private float secondValue=-1;	//Y
	
	public ValuePair() {
		super();
	}
	public void setFirstValue(float firstValue) {
		this.firstValue = firstValue;
	}
	public float getFirstValue() {
		return firstValue;
	}
	public void setSecondValue(float secondValue) {
		this.secondValue = secondValue;
	}
	public float getSecondValue() {
		return secondValue;
	}
}
