package net.telretec.model;

/**
 * One coupon of the user: the key handed out by card_get.php (key_id, card_key and the card's
 * fields), or the key removed by card_del.php.
 * {"status":{"code":200,"message":"…"},"data":{card…, "key_id":…, "card_key":…}}
 */
public class SingleCardModel {

    private HttpResult.StatusBean status;
    private CouponDetailModel.DataBean data;

    public HttpResult.StatusBean getStatus() {
        return status;
    }

    public CouponDetailModel.DataBean getData() {
        return data;
    }
}
