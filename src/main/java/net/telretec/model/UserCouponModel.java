package net.telretec.model;

import java.util.List;

/**
 * The user's coupons (card_list.php with uuid, hash and page p), each with the key the user got:
 * {"status":{"code":200,"message":"…"},"data":[{card…, "key_id":…, "card_key":…},…]}. A page past
 * the last one has an empty data list.
 */
public class UserCouponModel {

    private HttpResult.StatusBean status;
    private List<CouponDetailModel.DataBean> data;

    public HttpResult.StatusBean getStatus() {
        return status;
    }

    public List<CouponDetailModel.DataBean> getData() {
        return data;
    }
}
