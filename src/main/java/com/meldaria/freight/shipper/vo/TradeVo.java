/*
 * Wraps one page of account trades with a result code, message, page count and two totals, plus
 * the Trade entries. Each Trade carries type, amount, time, payment way and status; only tradeTime
 * is numeric.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 交易记录：tradeType 1收入 2支出
 */
public class TradeVo {
    private String code;
    private String msg;
    private String totalPageNum;
    /**
     * fillTotal and consumeTotal come as strings separate from the list; nothing here sums
     * tradeRecList to check them.
     */
    private String fillTotal;
    private String consumeTotal;
    private List<Trade> tradeRecList;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public String getFillTotal() {
        return fillTotal;
    }

    public String getConsumeTotal() {
        return consumeTotal;
    }

    public List<Trade> getTradeRecList() {
        return tradeRecList;
    }

    public static class Trade implements Serializable {
        private static final long serialVersionUID = 1L;
        private String tradeType;
        private String account;
        /**
         * The amount is a string, which keeps its decimal text exactly as sent.
         */
        private String tradeMoney;
        /**
         * A primitive long, so a record without a time reads as 0.
         */
        private long tradeTime;
        private String payWay;
        private String tradeName;
        private String payRecNo;
        private String tradeStatus;

        public String getTradeType() {
            return tradeType;
        }

        public String getAccount() {
            return account;
        }

        public String getTradeMoney() {
            return tradeMoney;
        }

        public long getTradeTime() {
            return tradeTime;
        }

        public String getPayWay() {
            return payWay;
        }

        public String getTradeName() {
            return tradeName;
        }

        public String getPayRecNo() {
            return payRecNo;
        }

        public String getTradeStatus() {
            return tradeStatus;
        }
    }
}
