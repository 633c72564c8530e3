/*
 * Converts server models for apps, recommended apps, books and home-page entries into the app's
 * BaseItem and DownloadItem types. It also maps layout names to view type codes and drawable names
 * to resource ids. The DownloadItem builders that have a data location share one rule: a location
 * containing "SDcard/" is rewritten under the external storage directory. The two
 * detail-to-BaseItem converters catch every exception and return whatever fields were set before
 * the failure.
 */
package net.telretec.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.model.AppDetails;
import net.telretec.model.BaseItem;
import net.telretec.model.BookDetails;
import net.telretec.model.BookPageData;
import net.telretec.model.DownloadItem;
import net.telretec.model.HomePageData;
import net.telretec.model.ItemDetailInfo;
import net.telretec.model.RecommendedAppData;

public class ClassUtil {

    /**
     * Reads only the first link. A null appinfo or an empty link list throws, which the catch
     * swallows, leaving a partly filled item.
     */
    public static BaseItem appInfo2BaseItem(AppDetails.DataBean source){
        BaseItem target = new BaseItem();
        try {
            target.setFileId(source.getAppinfo().getAppid());
            target.setSeller(source.getAppinfo().getSeller());
            target.setIconUrl(source.getAppinfo().getIcon());
            target.setName(source.getAppinfo().getName());
            target.setUrl(source.getLinks().get(0).getReal_link());
            target.setFileType("apk");
            target.setTrackingUrl(source.getLinks().get(0).getTrack_link());
            target.setVersion(source.getLinks().get(0).getVersion());
            // The data location is stored raw here; baseItem2DownloadItem later turns an "SDcard/"
            // prefix into an external-storage path.
            if (!TextUtils.isEmpty(source.getLinks().get(0).getData_link())){
                target.setDataUrl(source.getLinks().get(0).getData_link());
                target.setDataPath(source.getLinks().get(0).getData_location());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    public static DownloadItem appInfo2DownloadItem(AppDetails.DataBean source){
       return appInfo2DownloadItem(source, 0);
    }

    /**
     * Returns null when source or its links are null or linkNumber is past the end of the list.
     * With a valid index, the item is built from that link's URL, version and data fields.
     */
    public static DownloadItem appInfo2DownloadItem(AppDetails.DataBean source, int linkNumber){
        if (source == null || source.getLinks() == null || linkNumber >= source.getLinks().size())
            return null;
        DownloadItem target = new DownloadItem();
        ItemDetailInfo detailInfo = new ItemDetailInfo();
        detailInfo.name = source.getAppinfo().getName();
        detailInfo.icon = source.getAppinfo().getIcon();
        detailInfo.seller = source.getAppinfo().getSeller();

        detailInfo.itemId = source.getAppinfo().getAppid();
        if (source.getLinks() != null && source.getLinks().size() > 0){
            target.link = source.getLinks().get(linkNumber).getReal_link();
            target.fileType = "apk";
            target.apkVersion = source.getLinks().get(linkNumber).getVersion();
            // Data fields hang on the data location being non-empty, not on the data link, unlike
            // appInfo2BaseItem.
            if (!TextUtils.isEmpty(source.getLinks().get(linkNumber).getData_location())){
                target.dataLink = source.getLinks().get(linkNumber).getData_link();
                if (!source.getLinks().get(linkNumber).getData_location().startsWith("SDcard/")){
                    target.dataFilePath = source.getLinks().get(linkNumber).getData_location();
                }else {
                    // replace removes every "SDcard/" occurrence, not just the prefix. For example
                    // "SDcard/Android/obb/x" becomes the external storage path + "/Android/obb/x".
                    target.dataFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + source.getLinks().get(linkNumber).getData_location().replace("SDcard/", "");
                }
            }
        }else {
            target.fileType = "error";
            return target;
        }

        // itemInfo is attached only on this path, so the "error" result above carries no name or
        // icon.
        target.itemInfo = detailInfo;

        return target;
    }

    /**
     * Built like appInfo2DownloadItem from the entry's single link. An entry without a link gives
     * fileType "error".
     */
    public static DownloadItem recommendedAppData2DownloadItem(RecommendedAppData source){
        // itemInfo is set before the link check, so even the "error" result keeps name, icon and
        // seller. This builder also copies the tracking link, which appInfo2DownloadItem does not.
        DownloadItem target = new DownloadItem();
        ItemDetailInfo detailInfo = new ItemDetailInfo();
        detailInfo.name = source.getName();
        detailInfo.icon = source.getIcon();
        detailInfo.seller = source.getSeller();
        detailInfo.itemId = source.getAppid();
        target.itemInfo = detailInfo;

        AppDetails.DataBean.LinksBean link = source.getLink();
        if (link == null) {
            target.fileType = "error";
            return target;
        }
        target.link = link.getReal_link();
        target.fileType = "apk";
        target.apkVersion = link.getVersion();
        target.trackingUrl = link.getTrack_link();
        if (!TextUtils.isEmpty(link.getData_location())){
            target.dataLink = link.getData_link();
            if (!link.getData_location().startsWith("SDcard/")){
                target.dataFilePath = link.getData_location();
            }else {
                target.dataFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + link.getData_location().replace("SDcard/", "");
            }
        }
        return target;
    }

    /**
     * Copies fileType unchanged from the BaseItem. dataLink is set whenever a data URL exists, but
     * dataFilePath only when a data path is also present.
     */
    public static DownloadItem baseItem2DownloadItem(BaseItem source){
        DownloadItem target = new DownloadItem();
        ItemDetailInfo detailInfo = new ItemDetailInfo();
        detailInfo.name = source.getName();
        detailInfo.icon = source.getIconUrl();
        detailInfo.seller = source.getSeller();
        detailInfo.itemId = source.getFileId();
        target.link = source.getUrl();
        target.apkVersion = source.getVersion();
        target.trackingUrl = source.getTrackingUrl();

        if (!TextUtils.isEmpty(source.getDataUrl())){
            target.dataLink = source.getDataUrl();
            if (!TextUtils.isEmpty(source.getDataPath())){
                if (!source.getDataPath().startsWith("SDcard/")){
                    target.dataFilePath = source.getDataPath();
                }else {
                    target.dataFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + source.getDataPath().replace("SDcard/", "");
                }
            }
        }

        target.fileType = source.getFileType();

        target.itemInfo = detailInfo;

        return target;
    }

    /**
     * Uses the first link for URL, type and tracking link; any exception, including an empty link
     * list, is caught, leaving the remaining fields unset.
     */
    public static BaseItem bookInfo2BaseItem(BookDetails.DataBean source){
        BaseItem target = new BaseItem();
        try {
            target.setFileId(source.getBookinfo().getBid());
            target.setSeller(source.getBookinfo().getAuthor());
            target.setIconUrl(source.getBookinfo().getCover());
            target.setName(source.getBookinfo().getName());
            target.setUrl(source.getLinks().get(0).getLink());
            target.setFileType(source.getLinks().get(0).getType());
            target.setTrackingUrl(source.getLinks().get(0).getTrack_link());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Unlike the BaseItem converter, an empty link list is detected and returns fileType "error"
     * with itemInfo already attached; otherwise the first link's type becomes fileType.
     */
    public static DownloadItem bookInfo2DownloadItem(BookDetails.DataBean source){
        DownloadItem target = new DownloadItem();
        ItemDetailInfo detailInfo = new ItemDetailInfo();
        detailInfo.name = source.getBookinfo().getName();
        detailInfo.icon = source.getBookinfo().getCover();
        detailInfo.seller = source.getBookinfo().getAuthor();
        detailInfo.itemId = source.getBookinfo().getBid();
        target.itemInfo = detailInfo;
        if (source.getLinks().isEmpty()) {
            target.fileType = "error";
            return target;
        }
        target.link = source.getLinks().get(0).getLink();
        target.fileType = source.getLinks().get(0).getType();
        return target;
    }

    /**
     * Keeps input order and tags each entry as "book" with no URL; an empty input gives an empty
     * list.
     */
    public static List<BaseItem> bookList2ItemList(List<BookPageData.DataBean.ListBean> bookPageItems){
        List<BaseItem> baseItemList = new ArrayList<>();
        for (int i = 0; i < bookPageItems.size(); i++) {
            BaseItem baseItem = new BaseItem();

            baseItem.setName(bookPageItems.get(i).getName());
            baseItem.setIconUrl(bookPageItems.get(i).getCover());
            baseItem.setFileType("book");
            baseItem.setAuthor(bookPageItems.get(i).getAuthor());
            baseItem.setFileId(bookPageItems.get(i).getBid());

            baseItemList.add(baseItem);
        }
        return baseItemList;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name in this package, which is the case
     * swapped for the app logo.
     */
    public static int getDrawableId(String name, Context context){
        int resId = 0;
        resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0)
            resId = R.drawable.acm_icon_logo;
        return resId;
    }

    /**
     * "apps" and "games" share 1003, and any unknown name gives 0. A null name throws
     * NullPointerException, as a switch on a String does.
     */
    public static int getViewBaseType(String viewName){
        switch (viewName){
            case "banners":
                return 1001;
            case "flyer":
                return 1002;
            case "apps":
            case "games":
                return 1003;
            case "books":
                return 1004;
            case "newrelease":
                return 1005;
            case "podium":
                return 1006;
            case "cate":
                return 1007;
            case "loading":
                return 1008;
            case "hometopic":
                return 1016;
            case "card":
                return 1017;
            default:
                return 0;
        }
    }

    /**
     * Sets only the fields that are non-empty. fileType becomes "apk" only when an app id is
     * present; otherwise it is left unset.
     */
    public static BaseItem homeItem2BaseItem(HomePageData.DataBean homepageItem){
        BaseItem baseItem = new BaseItem();
        if (!TextUtils.isEmpty(homepageItem.getAppid())){
            baseItem.setFileId(homepageItem.getAppid());
            baseItem.setFileType("apk");
        }
        if (!TextUtils.isEmpty(homepageItem.getIcon())){
            baseItem.setIconUrl(homepageItem.getIcon());
        }
        if (!TextUtils.isEmpty(homepageItem.getName())){
            baseItem.setName(homepageItem.getName());
        }
        return baseItem;
    }

}
