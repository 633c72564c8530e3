package net.telretec.model;

import java.util.List;

/**
 * Apps suggested for a sub-category (suggest.php).
 */
public class SuggestData {

    private List<HomePageData.DataBean> list;

    public List<HomePageData.DataBean> getList() {
        return list;
    }
}
