/*
 * Wraps one page of score-exchange records with a result code, message and page count; each
 * ExchangeRec names the gift, its image, the score spent and when, all as strings.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * 积分兑换记录
 */
public class ScoreExchangeRec {
    private String code;
    private String msg;
    private String totalPageNum;
    private List<ExchangeRec> userScoreExchangeRec;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public List<ExchangeRec> getUserScoreExchangeRec() {
        return userScoreExchangeRec;
    }

    public static class ExchangeRec {
        private String giftName;
        private String giftImg;
        /**
         * exchangeScore and exchangeTime are text, so sorting or summing them needs parsing first.
         */
        private String exchangeScore;
        private String exchangeTime;

        public String getGiftName() {
            return giftName;
        }

        public String getGiftImg() {
            return giftImg;
        }

        public String getExchangeScore() {
            return exchangeScore;
        }

        public String getExchangeTime() {
            return exchangeTime;
        }
    }
}
