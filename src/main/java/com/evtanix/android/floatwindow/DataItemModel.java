/*
 * Holds one row's display values, with "--" placeholders until data arrives. It can copy those
 * values into an existing instance, so views that keep that instance see the new values.
 */
package com.evtanix.android.floatwindow;

import java.io.Serializable;

/**
 * 小窗口数据模型
 */
public class DataItemModel implements Serializable {
    public static String codeKey = "code";

    public String code = null;
    public String name = "--";
    String price = "--";
    String riseFail = "--";
    public String market = "0";

    int nameColor = 0;
    int priceColor = 0;
    int riseFailColor = 0;

    public boolean selected = false;

    /**
     * 数据拷贝：把sourceModel的数据复制到modelTarget
     */
    public static void copyFrom(DataItemModel sourceModel, DataItemModel modelTarget) {
        // A null source or target makes the copy do nothing. Every instance field, code included,
        // is overwritten, while the static codeKey is left as it is.
        if (sourceModel == null || modelTarget == null) {
            return;
        }
        modelTarget.code = sourceModel.code;
        modelTarget.name = sourceModel.name;
        modelTarget.price = sourceModel.price;
        modelTarget.riseFail = sourceModel.riseFail;
        modelTarget.market = sourceModel.market;

        modelTarget.nameColor = sourceModel.nameColor;
        modelTarget.priceColor = sourceModel.priceColor;
        modelTarget.riseFailColor = sourceModel.riseFailColor;
        modelTarget.selected = sourceModel.selected;
    }

    @Override
    public String toString() {
        // Includes every instance field, for log output such as that written by
        // AutoScrollWithAnimView.
        return "DataItemModel{" +
                "name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", riseFail='" + riseFail + '\'' +
                ", code='" + code + '\'' +
                ", market='" + market + '\'' +
                ", nameColor=" + nameColor +
                ", priceColor=" + priceColor +
                ", riseFailColor=" + riseFailColor +
                ", isSelected=" + selected +
                '}';
    }
}
