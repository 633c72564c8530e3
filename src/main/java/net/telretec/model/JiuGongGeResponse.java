/*
 * Data holder pairing a switch value, kept as a raw String, with a list of recommended app
 * entries. It has plain accessors and does no parsing.
 */
package net.telretec.model;

import java.util.List;

public class JiuGongGeResponse {

    private String jiugongge_switch;
    private List<RecommendedAppData> list;

    public String getJiugongge_switch() {
        return jiugongge_switch;
    }

    public List<RecommendedAppData> getList() {
        return list;
    }

    public void setJiugongge_switch(String jiugongge_switch) {
        this.jiugongge_switch = jiugongge_switch;
    }

    public void setList(List<RecommendedAppData> list) {
        this.list = list;
    }

}
