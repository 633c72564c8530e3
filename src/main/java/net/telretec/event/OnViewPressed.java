/*
 * Carries a view press as a request code plus whichever payload the chosen constructor fills.
 * Every other payload field keeps its default of null, 0 or false. No field records which
 * constructor was used, so receivers must decide from requestCode which field to read. setAppId
 * returns the same object, so an app id can be chained onto any constructor call.
 */
package net.telretec.event;

import android.support.annotation.Nullable;

import java.util.List;

import net.telretec.model.AppDetails;
import net.telretec.model.BaseItem;
import net.telretec.model.DownloadItem;
import net.telretec.model.HomePageData;

public class OnViewPressed {
    public int requestCode;//响应ID
    public HomePageData.DataBean dataBean;//单个对象
    public String extra;//字符串
    public List<String> downloadList;//下载队列
    public AppDetails.DataBean.LinksBean linkBean;//下载对象
    public BaseItem mBaseItem;//基础数据对象
    public DownloadItem mDownloadItem;
    public AppDetails.DownloadBean torrentBean;//种子下载对象
    /**
     * Set only through setAppId or by writing the public field; no constructor fills it.
     */
    public String appId;
    //下载对象来自推荐应用弹窗
    public boolean fromRecommend;
    //应用信息的不同来源
    public int sourceType;
    /**
     * Named values for sourceType; the constructors store any int without checking it against
     * these.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_APPS = 2;

    public OnViewPressed(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * A bare null second argument is ambiguous among this and the single-object overloads below,
     * so callers must cast null to the wanted type.
     */
    public OnViewPressed(int requestCode, @Nullable String extra) {
        this.requestCode = requestCode;
        this.extra = extra;
    }

    /**
     * The only constructor that sets both the text extra and a sourceType.
     */
    public OnViewPressed(int requestCode, @Nullable String extra, int sourceType) {
        this.requestCode = requestCode;
        this.extra = extra;
        this.sourceType = sourceType;
    }



    public OnViewPressed(int requestCode, @Nullable List<String> list) {
        this.requestCode = requestCode;
        this.downloadList = list;
    }

    public OnViewPressed(int requestCode, @Nullable AppDetails.DataBean.LinksBean linkBean) {
        this.requestCode = requestCode;
        this.linkBean = linkBean;
    }

    public OnViewPressed(int requestCode, BaseItem mBaseItem) {
        this.requestCode = requestCode;
        this.mBaseItem = mBaseItem;
    }

    /**
     * Leaves fromRecommend false; use the three-argument form below to mark an item from the
     * recommend popup.
     */
    public OnViewPressed(int requestCode, DownloadItem mDownloadItem) {
        this.requestCode = requestCode;
        this.mDownloadItem = mDownloadItem;
    }

    public OnViewPressed(int requestCode, DownloadItem mDownloadItem, boolean fromRecommend) {
        this.requestCode = requestCode;
        this.mDownloadItem = mDownloadItem;
        this.fromRecommend = fromRecommend;
    }

    public OnViewPressed(int requestCode, AppDetails.DownloadBean torrentBean) {
        this.requestCode = requestCode;
        this.torrentBean = torrentBean;
    }

    /**
     * Same argument shape as the String-and-int form above; the static type of the second argument
     * picks between them.
     */
    public OnViewPressed(int requestCode, HomePageData.DataBean dataBean, int sourceType) {
        this.requestCode = requestCode;
        this.dataBean = dataBean;
        this.sourceType = sourceType;
    }

    /**
     * Returns this, so a call such as new OnViewPressed(code, item).setAppId(id) builds and tags
     * the event in one expression.
     */
    public OnViewPressed setAppId(String appId) {
        this.appId = appId;
        return this;
    }
}
