/*
 * Holds a chart's numeric series, keyed by integer, plus a metadata object, and merges newly
 * fetched data into them. Series key 1 serves as the time axis: its length sets the expected
 * length of every other series, and its values are matched exactly to find where old and new data
 * overlap. appendData places a new batch in front of the current data. mergeTrailing and
 * mergeLeading splice a fresh fetch onto the head or tail through prependSegment and
 * appendSegment, which write resized arrays back into the same map. formatRequest is separate and
 * fills placeholders in a request URL template.
 */
package com.evtanix.android.component.curve.data;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.CurveConfig;
import unnamed.CurveDataSet;
import unnamed.CurveMeta;
import unnamed.Logger;
import unnamed.StringResourceManager;

/**
 * 曲线网络数据，包含数据集和附加信息
 */
public class CurveNetDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mode = 0;

	/**
	 * 数据集，key为DataMap中的key，value为double[]
	 */
	public CurveDataSet dataSet = new CurveDataSet();

	/**
	 * 其他附加信息
	 */
	public CurveMeta extra = null;

	public CurveDataSet getDataSet() {
		return dataSet;
	}

	public CurveMeta getExtra() {
		return extra;
	}

	/**
	 * 将新数据拼接在当前数据之前
	 * 
	 * @param model
	 */
	public void appendData(CurveNetDataModel model) {
		// Results are built in a separate map and installed only after every key passes, so a
		// length mismatch on any key returns early and leaves the current data untouched. Example:
		// a new key-1 length of 3 and an old length of 5 give 8-value arrays, with new values at
		// 0-2 and old at 3-7. Keys present only in the new map are not carried over.
		HashMap<Integer, Object> newDataMap = model.getDataSet().getDataMap();
		HashMap<Integer, Object> oldDataMap = this.dataSet.getDataMap();

		HashMap<Integer, Object> massMap = new HashMap<Integer, Object>();
		// 如果没有旧数据
		if (oldDataMap == null || oldDataMap.isEmpty()) {
			this.dataSet.setDataMap(newDataMap);
			if (model.extra != null) {
				extra = model.extra;
			}
			return;
		}

		Iterator<Integer> keys = oldDataMap.keySet().iterator();
		Integer key;
		double[] newData;
		double[] oldData;
		int newLength;
		int oldLength;
		int totalLength;
		if (newDataMap == null || !(newDataMap.get(1) instanceof double[])) {
			return;
		}
		while (keys.hasNext()) {
			key = keys.next();
			newLength = ((double[]) newDataMap.get(1)).length;
			oldLength = ((double[]) oldDataMap.get(1)).length;
			totalLength = newLength + oldLength;
			newData = (double[]) newDataMap.get(key);
			oldData = (double[]) oldDataMap.get(key);

			if (newData == null || newData.length != newLength) {// 这里可能还是有问题，1对应时间
				return;
			}

			if (oldData == null || oldData.length != oldLength) {// 这里可能还是有问题，1对应时间
				return;
			}
			double[] newMass = new double[totalLength];
			System.arraycopy(newData, 0, newMass, 0, newLength);
			System.arraycopy(oldData, 0, newMass, newLength, oldData.length);

			massMap.put(key, newMass);
		}

		this.dataSet.setDataMap(massMap);

		if (model.extra != null) {
			extra = model.extra;
		}

		return;
	}

	/**
	 * 以当前序列的首个点和倒数第五个点为基准合并新数据
	 * 
	 * @param newModel
	 */
	public void mergeTrailing(CurveNetDataModel newModel) {
		// Takes two reference times from the current key-1 series: its first value and the value
		// at index length-5. Each is searched for in the new key-1 series, and when several points
		// match, the last match wins. Finding only the tail reference extends the end; finding
		// only the head reference extends the start.
		if (newModel == null) {
			return;
		}

		int pointCount = getPointCount();
		// Five or fewer points leave no usable tail reference at length-5, so the new set simply
		// replaces the current one.
		if (pointCount <= 5) {
			this.dataSet = newModel.dataSet;
			if (newModel.extra != null) {
				extra = newModel.extra;
			}
			return;
		}

		int firstIndex = -1;
		int secondIndex = -1;

		Object firstArray = newModel.getDataSet().getDataMap().get(1);
		Object secondArray = getDataSet().getDataMap().get(1);
		if (!(firstArray instanceof double[]) || !(secondArray instanceof double[])) {
			if (newModel.extra != null) {
				extra = newModel.extra;
			}
			return;
		}

		double[] chartOneData = (double[]) firstArray;
		double[] chartTwoData = (double[]) secondArray;

		double secondMinTime = chartTwoData[0];
		int offSet = chartTwoData.length - 5;
		double firstMaxTime = chartTwoData[offSet];

		for (int i = 0; i < chartOneData.length; i++) {
			if (chartOneData[i] == secondMinTime) {
				firstIndex = i;
			} else if (chartOneData[i] == firstMaxTime) {
				secondIndex = i;
			}
		}

		// 如果连头带尾都没有找到，那么，看一下新数据头是否比旧数据的参考时间还大，是则直接替换，否则不用管了
		if (firstIndex == -1 && secondIndex == -1) {
			// The comparison is strict: with a reference of 100, a new first time of 105 replaces
			// the data, while 95 keeps it.
			if (chartOneData.length > 0 && firstMaxTime < chartOneData[0]) {
				this.dataSet = newModel.dataSet;
			}
			return;
		} else if (firstIndex >= 0 && secondIndex >= 0) {// 如果连头带尾都找到了，也别管了，重新替换一下得了
			this.dataSet = newModel.dataSet;
			return;
		}

		int defaultAppendLength = 0;
		int businessHour = 0;
		if (firstIndex >= 0) {
			businessHour = firstIndex;
		} else if (secondIndex >= 0) {
			businessHour = chartOneData.length - secondIndex - 1;
		}
		defaultAppendLength = businessHour;

		int newSize = chartTwoData.length + defaultAppendLength;

		Map<Integer, Object> dataMap = getDataSet().getDataMap();
		Iterator<Integer> key = dataMap.keySet().iterator();
		Integer kInt;
		Object sobj;
		while (key.hasNext()) {
			kInt = key.next();
			Logger.d("Curve_Data", "Curve_Data_mergeFile:key=" + kInt);
			sobj = newModel.getDataSet().getDataMap().get(kInt);
			// 保存的是新的数据
			Logger.d("Curve_Data", "Curve_Data_mergeFile:key=" + kInt + ",newSize=" + newSize + ",sobj=" + sobj);
			// 尾部追加数据
			if (secondIndex >= 0 && sobj instanceof double[]) {
				Object oldSeries = dataMap.get(kInt);
				// Each current series is trimmed to offSet+1 points so that it ends on the tail
				// reference. appendSegment then overwrites that last point with the matching new
				// point and adds everything after it. Example: 10 old points give offSet 5 and a
				// 6-point array; a match at new index 2 of 8 yields 6 + 5 = 11 points.
				if (oldSeries instanceof double[] && ((double[]) oldSeries).length > offSet + 1) {
					dataMap.put(kInt, Arrays.copyOf((double[]) oldSeries, offSet + 1));
				}
				appendSegment(kInt, (double[]) sobj, secondIndex);
			}

			else if (firstIndex >= 0 && sobj instanceof double[]) {// 头部插入数据
				// Inserts the new points before index firstIndex; the point matching the current
				// first time is not duplicated.
				prependSegment(kInt, (double[]) sobj, firstIndex);
			} else {
				Logger.e("Curve_Data", "Curve_Data_mergeFile:key=" + kInt + ",newSize=" + newSize + ",sobj=" + sobj);
			}
		}

		if (newModel.extra != null) {
			extra = newModel.extra;
		}

		return;
	}

	/**
	 * Returns the length of the key-1 series, or 0 when the map or that entry is missing. The cast
	 * expects that entry to be a double array.
	 */
	public int getPointCount() {
		int pointCount = 0;
		if (this.dataSet.getDataMap() != null && this.dataSet.getDataMap().get(1) != null) {
			double[] doubles = (double[]) this.dataSet.getDataMap().get(1);
			pointCount = doubles.length;
		}

		return pointCount;
	}

	/**
	 * 以当前序列的首尾两个点为基准合并新数据
	 * 
	 * @param newModel
	 */
	public void mergeLeading(CurveNetDataModel newModel) {

		// Same splice as mergeTrailing, except that the tail reference is the last current point,
		// nothing is trimmed before appending, and short data is replaced only when the current
		// set is empty.
		if (newModel == null) {
			return;
		}

		if (getPointCount() == 0) {
			this.dataSet = newModel.dataSet;
			if (newModel.extra != null) {
				extra = newModel.extra;
			}
			return;
		}

		int firstIndex = -1;
		int secondIndex = -1;

		Object firstArray = newModel.getDataSet().getDataMap().get(1);
		Object secondArray = getDataSet().getDataMap().get(1);
		if (!(firstArray instanceof double[]) || !(secondArray instanceof double[])) {
			if (newModel.extra != null) {
				extra = newModel.extra;
			}
			return;
		}

		double[] chartOneData = (double[]) firstArray;
		double[] chartTwoData = (double[]) secondArray;

		double secondMinTime = chartTwoData[0];
		double firstMaxTime = chartTwoData[chartTwoData.length - 1];

		for (int i = 0; i < chartOneData.length; i++) {
			if (chartOneData[i] == secondMinTime) {
				firstIndex = i;
			} else if (chartOneData[i] == firstMaxTime) {
				secondIndex = i;
			}
		}

		// 如果连头带尾都没有找到，那么，看一下新数据头是否比旧数据的参考时间还大，是则直接替换，否则不用管了
		if (firstIndex == -1 && secondIndex == -1) {
			if (chartOneData.length > 0 && firstMaxTime < chartOneData[0]) {
				this.dataSet = newModel.dataSet;
			}

			return;
		} else if (firstIndex >= 0 && secondIndex >= 0) {// 如果连头带尾都找到了，也别管了，重新替换一下得了
			this.dataSet = newModel.dataSet;
			return;
		}

		int defaultAppendLength = 0;
		int businessHour = 0;
		if (firstIndex >= 0) {
			businessHour = firstIndex;
		} else if (secondIndex >= 0) {
			businessHour = chartOneData.length - secondIndex - 1;
		}
		defaultAppendLength = businessHour;

		int newSize = chartTwoData.length + defaultAppendLength;

		Map<Integer, Object> dataMap = getDataSet().getDataMap();
		Iterator<Integer> key = dataMap.keySet().iterator();
		Integer kInt;
		Object sobj;
		while (key.hasNext()) {
			kInt = key.next();
			Logger.d("Curve_Data", "Curve_Data_mergeFile:key=" + kInt);
			sobj = newModel.getDataSet().getDataMap().get(kInt);
			// 保存的是新的数据
			Logger.d("Curve_Data", "Curve_Data_mergeFile:key=" + kInt + ",newSize=" + newSize + ",sobj=" + sobj);
			// 尾部追加数据
			if (secondIndex >= 0 && sobj instanceof double[]) {
				appendSegment(kInt, (double[]) sobj, secondIndex);
			}

			else if (firstIndex >= 0 && sobj instanceof double[]) {// 头部插入数据
				prependSegment(kInt, (double[]) sobj, firstIndex);
			} else {
				Logger.e("Curve_Data", "Curve_Data_mergeFile:key=" + kInt + ",newSize=" + newSize + ",sobj=" + sobj);
			}
		}

		if (newModel.extra != null) {
			extra = newModel.extra;
		}

		return;
	}

	/**
	 * 将一个序列的某段追加到当前序列<br/>
	 * 将第key序列的stack中，from参数位置到末尾的部分追加到当前序列中
	 * 
	 * @param key
	 *            序列编号
	 * @param stack
	 *            数据集,每个序列中已经加载的数据
	 * @param from
	 *            开始index（包含）
	 * @return boolean
	 */
	public synchronized boolean appendSegment(int key, double[] stack, int from) {
		// The result is one shorter than old plus copied tail because stack[from] overwrites the
		// last current point. Example: 6 old points, a stack of 8 and from 2 give 8-2-1+6 = 11
		// points. Returns false without change for a negative from, a null stack or a non-array
		// series. from must be below stack.length.
		if (from < 0) {
			return false;
		}

		if (stack == null) {
			return false;
		}

		Object object = this.getDataSet().getDataMap().get(key);
		if (object instanceof double[]) {
			double[] doubles = (double[]) object;
			// - 1 尾巴少一个
			double[] newData = new double[stack.length - from - 1 + doubles.length];
			System.arraycopy(doubles, 0, newData, 0, doubles.length);
			// - 1
			System.arraycopy(stack, from, newData, doubles.length - 1, stack.length - from);

			this.getDataSet().getDataMap().put(key, newData);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 将一个序列的某段从数组的头部插入<br/>
	 * 
	 * @param key
	 *            序列编号
	 * @param stack
	 *            数据集,每个序列中已经加载的数据
	 * @param from
	 *            插入的长度，取stack中index小于from的部分
	 * @return boolean
	 */
	public synchronized boolean prependSegment(int key, double[] stack, int from) {
		// Writes stack[0..from-1] in front of the current series, shifting old values right by
		// from; e.g. 5 old points and from 3 give 8. from equal to stack.length prepends the whole
		// stack.
		if (from < 0) {
			return false;
		}

		if (stack == null) {
			return false;
		}

		if (from > stack.length) {
			return false;
		}

		Object object = this.getDataSet().getDataMap().get(key);
		if (object instanceof double[]) {
			double[] doubles = (double[]) object;
			int newSize = doubles.length + from;
			// Even in this case the method reports true, but the series is left unchanged.
			if (newSize < doubles.length) {// 防止整型溢出
				return true;
			}
			double[] newData = new double[newSize];
			System.arraycopy(doubles, 0, newData, from, doubles.length);

			System.arraycopy(stack, 0, newData, 0, from);
			this.getDataSet().getDataMap().put(key, newData);
			return true;
		} else {
			return false;
		}

	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Substitutes $code, $type, $count and $index. Only templates equal to the new_zlld or
	 * new_jcmm strings get a different URL or $type for types 5 and 6. Types 3, 4, 10 and 11 map
	 * to 30, 60, 120 and 240; other types keep "1". Example: type 4, code X and index 2 turn
	 * $code/$type/$index into X/60/2.
	 */
	public String formatRequest(String url, int type, String code, int index) {
		boolean isnew = StringResourceManager.getString(R.string.new_zlld).equals(url);
		boolean isjcmm = StringResourceManager.getString(R.string.new_jcmm).equals(url);
		// This local shadows the field of the same name, so the model's extra is never changed
		// here.
		String extra = "1";
		if (type == 5) {
			if (isnew) {
				url = StringResourceManager.getString(R.string.old_zlld);
				extra = "1";
			} else if (isjcmm) {
				url = StringResourceManager.getString(R.string.old_jcmm);
				extra = "1";
			}
		} else if (type == 6) {
			if (isnew) {
				extra = "week";
			} else if (isjcmm) {
				url = HexinApplication.getInstance().getResources().getString(R.string.old_jcmm);
				extra = "2";
			}
		} else if (type == 3) {
			extra = "30";
		} else if (type == 4) {
			extra = "60";
		} else if (type == 10) {
			extra = "120";
		} else if (type == 11) {
			extra = "240";
		}

		return url.replace("$code", code).replace("$type", extra).replace("$count", String.valueOf(CurveConfig.getRequestCount()))
				.replace("$index", String.valueOf(index));
	}

}
