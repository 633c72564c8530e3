package net.telretec.model;

import java.util.List;

/**
 * The external ranking list and the votes the user has left.
 */
public class RankResponse {

    private int left;
    private List<ExternalRanking> list;

    public int getLeft() {
        return left;
    }

    public List<ExternalRanking> getList() {
        return list;
    }
}
