package com.evtanix.android.component;

/** The quote a price warning is set against (frame 2205 page 1260 reply). */
public class PrewarningAddCondition {

    public static class WarningCondition {
        private String stockName;
        private String stockCode;
        private Double price;
        private Double changeValue;
        private Double changeRatio;

        public WarningCondition(String stockName, String stockCode) {
            this.stockName = stockName;
            this.stockCode = stockCode;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
        }

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setChangeValue(double changeValue) {
            this.changeValue = changeValue;
        }

        public void setChangeRatio(double changeRatio) {
            this.changeRatio = changeRatio;
        }

        public String getName() {
            return stockName;
        }

        public Double getPrice() {
            return price;
        }

        public Double getCurrentPrice() {
            return price;
        }

        public Double getChange() {
            return changeValue;
        }

        public Double getChangePercent() {
            return changeRatio;
        }

        public Double getCurrentRatio() {
            return changeRatio;
        }
    }
}
