package net.telretec.model;

import java.util.List;

/**
 * Coupons (gift cards) of an app (card_list.php). Each card has a pool of keys: keys_used of
 * keys_num are taken, and key_id / card_key are the key this user holds.
 * {"status":{"code":200,"message":"…"},"data":[{card…},…]}
 */
public class CouponDetailModel {

    /**
     * The shared HttpResult.StatusBean; check its code (200 in the sample) before reading data.
     */
    private HttpResult.StatusBean status;
    private List<DataBean> data;

    public HttpResult.StatusBean getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String card_id;
        private String app_id;
        private String key_id;
        private String card_key;
        private String key_status;
        private String create_date;
        private String expire;
        private String name;
        private String detail;
        private String howtouse;
        /**
         * Both counts are strings, so parse them before computing what remains; for example, "100"
         * and "37" leave 63 keys.
         */
        private String keys_num;
        private String keys_used;
        private String value;
        private String icon;
        private String image;
        private String redeem_link;

        public String getCard_id() {
            return card_id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getKey_id() {
            return key_id;
        }

        public String getCard_key() {
            return card_key;
        }

        public String getKey_status() {
            return key_status;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getExpire() {
            return expire;
        }

        public String getName() {
            return name;
        }

        public String getDetail() {
            return detail;
        }

        public String getHowtouse() {
            return howtouse;
        }

        public String getKeys_num() {
            return keys_num;
        }

        public String getKeys_used() {
            return keys_used;
        }

        public String getValue() {
            return value;
        }

        public String getIcon() {
            return icon;
        }

        public String getImage() {
            return image;
        }

        public String getRedeem_link() {
            return redeem_link;
        }

        /**
         * Only key_id and card_key are settable, so a key obtained later can be written into the
         * parsed card.
         */
        public void setKey_id(String key_id) {
            this.key_id = key_id;
        }

        public void setCard_key(String card_key) {
            this.card_key = card_key;
        }
    }
}
