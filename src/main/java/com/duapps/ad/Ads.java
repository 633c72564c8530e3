/*
 * Builds small JSON analytics events for ad, offerwall, download and consent activity and hands
 * each one to the ToolStatsCore singleton for the given Context. Every event is gated by a
 * threshold from 1 to 4 compared against CastEventLog.getLevel, and the call returns silently when
 * the level is lower, so the same call may send nothing at one level and an event at another.
 * Plain events go out under the "behavior" category. Ad-tag events are built twice: the inner
 * object is serialized, passed through AdConfig2.encode and nested under "end" in an outer
 * {"key":"jm"} object sent as "jstag". Serialization failures are caught inside each method and
 * never rethrown.
 */
package com.duapps.ad;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds no instance state; every method is static and uses the Context only to reach CastEventLog,
 * ConsentHelper and the ToolStatsCore singleton.
 */
public class Ads {
    static final String TAG = "eu";

    /**
     * Requires level 2 here and again inside reportStatus. The st field is always the string "0",
     * and i becomes sid; for example, i=7 gives {"key":"dlhn","sid":7,"st":"0","ts":...}.
     */
    public static void reportDlHighNative(Context context, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "dlhn", Integer.toString(0), i);
    }

    /**
     * Delegates to reportBehavior with key "ame", so it is sent only at level 3 or above and
     * always carries sid, co, ts and tsi, even when co is zero or negative.
     */
    public static void reportAmeEvent(Context context, int i, int co, long tsi) {
        reportBehavior(context, i, co, tsi, "ame");
    }

    /**
     * Goes through reportOwTimed, which passes co as -1. Because reportBehaviorTimed writes co
     * only when it is above zero, the "owgs" event never has a co field. Needs level 1.
     */
    public static void reportOwgs(Context context, int i, long tsi) {
        reportOwTimed(context, i, "owgs", tsi);
    }

    /**
     * Unlike reportOwgs, this forwards a caller co, which appears in the payload only when it is
     * positive; co=0 is dropped the same way as the -1 used by reportOwTimed.
     */
    public static void reportOwafEvent(Context context, int i, long tsi, int co) {
        reportBehaviorTimed(context, i, "owaf", tsi, co);
    }

    /**
     * The inner object carries key "jstagcl" with sid, id, bidid and ts, plus logid only when
     * logId is neither null nor empty. It is then wrapped in the jstag envelope and sent with 0 as
     * the last argument.
     */
    public static void reportJsTagClick(Context context, int i, String logId, long id, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            // ts is taken when this object is built, so it records the moment of this call.
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("jstagcl").key("sid").value(i).key("id").value(id).key("bidid").value(bidid).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            // The first stringer is serialized before being replaced, because the outer
            // {"key":"jm"} object needs that text as the input to AdConfig2.encode under "end";
            // s.toString() returns the same String.
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            // Sent under category "jstag" with 0 as the last argument; reportCpmbOut,
            // reportJsTage, reportJsTagTimeout, reportHtmlBe and reportHtmlMbe pass 1 instead.
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Uses the same two-stage jstag envelope as reportJsTagClick, with key "jstagshowerr" and the
     * caller msg added between id and bidid.
     */
    public static void reportJsTagShowError(Context context, int i, String logId, long id, String msg, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("jstagshowerr").key("sid").value(i).key("id").value(id).key("msg").value(msg).key("bidid").value(bidid).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Takes sid, id, bidId and logId from adData, so a null adData throws NullPointerException,
     * which the JSONException handler does not catch. Produces the same inner "show" payload as
     * reportShowAd and reportJsTagShow.
     */
    public static void reportShow(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("show").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Status event "dlhgr" with the caller string s as st, gated at level 2 like reportStatus
     * itself.
     */
    public static void reportDlHighGroup(Context context, String s, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "dlhgr", s, i);
    }

    /**
     * Works like reportDlHighNative but with key "cpmbn"; st is fixed to "0".
     */
    public static void reportCpmbNative(Context context, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "cpmbn", Integer.toString(0), i);
    }

    /**
     * Offerwall timing event "owas" without co, sent at level 1 or above through
     * reportBehaviorTimed.
     */
    public static void reportOwas(Context context, int i, long tsi) {
        reportOwTimed(context, i, "owas", tsi);
    }

    /**
     * Builds the jstag envelope with inner key "cpmbout" from adData fields and passes 1 as the
     * last argument of reportEvent, where reportShow passes 0.
     */
    public static void reportCpmbOut(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("cpmbout").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Group status event "cpmbgr"; s is stored as st and i as sid.
     */
    public static void reportCpmbGroup(Context context, String s, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "cpmbgr", s, i);
    }

    /**
     * Reports "ent" only while no consent decision exists: if consent is held, pending or
     * rejected, nothing is sent regardless of level. The consent checks run before the level
     * check, so ConsentHelper is queried on every call.
     */
    public static void reportEnterConsent(Context context, int i) {
        ConsentHelper helper = ConsentHelper.getInstance(context);
        if (helper.hasConsent() || ConsentHelper.isPending() || helper.isRejected())
            return;
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            // The payload has no sid or ts; i is written as co.
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("ent").key("co").value(i).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Level-1 event with a fixed itype of "offerwall". Its handler catches every Exception, not
     * just JSONException, so any failure thrown inside the try is swallowed here.
     */
    public static void reportOwCu(Context context, int i, long tsi) {
        if (1 > CastEventLog.getLevel(context))
            return;
        // ToolStatsCore.getInstance is called outside the try, so an exception from it reaches the
        // caller.
        ToolStatsCore core = ToolStatsCore.getInstance(context);
        try {
            core.reportEvent("behavior", (new JSONStringer()).object().key("key").value("owcu").key("sid").value(i).key("ts").value(System.currentTimeMillis()).key("tsi").value(tsi).key("itype").value("offerwall").endObject().toString(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Inner key "tctc" with the same fields as reportShow. reportTctcWithMsg and reportTctcUrl
     * send the same key with an added msg.
     */
    public static void reportTctc(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("tctc").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Has no level check of its own; reportStatus applies the level-2 gate.
     */
    public static void reportAmgr(Context context, String s, int i) {
        reportStatus(context, "amgr", s, i);
    }

    /**
     * Builds the jstag envelope with inner key "htmlmbcl" from adData.
     */
    public static void reportHtmlMbClick(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("htmlmbcl").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Status event "olgr"; gating happens inside reportStatus.
     */
    public static void reportOlgr(Context context, String s, int i) {
        reportStatus(context, "olgr", s, i);
    }

    /**
     * Same shape as reportDlnGroup, which also uses key "dln", but st is fixed to "0" here instead
     * of a caller value.
     */
    public static void reportDln(Context context, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "dln", Integer.toString(0), i);
    }

    /**
     * Level-1 behavior event carrying sid, co and ts, with no tsi. Unlike reportBehaviorTimed, co
     * is written even when it is zero or negative.
     */
    public static void reportOw2Show(Context context, int i, int co) {
        if (1 > CastEventLog.getLevel(context))
            return;
        ToolStatsCore core = ToolStatsCore.getInstance(context);
        try {
            core.reportEvent("behavior", (new JSONStringer()).object().key("key").value("ow2show").key("sid").value(i).key("co").value(co).key("ts").value(System.currentTimeMillis()).endObject().toString(), 0);
        } catch (JSONException e) {
        }
    }

    /**
     * Produces the same fields in the same order as reportBehavior would with key "fbe", at the
     * same level-3 gate.
     */
    public static void reportFbe(Context context, int i, int co, long tsi) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("fbe").key("sid").value(i).key("co").value(co).key("ts").value(System.currentTimeMillis()).key("tsi").value(tsi).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Shared builder for level-3 behavior events. It writes key s, sid i, co, ts and tsi, and
     * sends them with 1 as the last argument. Used by reportAmeEvent, reportOleEvent and
     * reportDownloadLevel.
     */
    private static void reportBehavior(Context context, int i, int co, long tsi, String s) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value(s).key("sid").value(i).key("co").value(co).key("ts").value(System.currentTimeMillis()).key("tsi").value(tsi).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * The richest jstag event: inner key "jstage" holding sid, co, id, msg, tsi, bidid and ts,
     * plus an optional logid. It is sent with 1 as the last argument.
     */
    public static void reportJsTage(Context context, int i, int co, long tsi, String logId, long id, String msg, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("jstage").key("sid").value(i).key("co").value(co).key("id").value(id).key("msg").value(msg).key("tsi").value(tsi).key("bidid").value(bidid).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * i is sent as co rather than sid, and there is no sid field.
     */
    public static void reportSrce(Context context, int i, long tsi) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("srce").key("co").value(i).key("ts").value(System.currentTimeMillis()).key("tsi").value(tsi).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Behavior event "owrf"; co is kept only when it is above zero.
     */
    public static void reportOwrf(Context context, int i, long tsi, int co) {
        reportBehaviorTimed(context, i, "owrf", tsi, co);
    }

    /**
     * Sent at level 4 only; i goes into "type" and s into "reason", with no sid.
     */
    public static void reportEfe(Context context, int i, String s) {
        if (4 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("efe").key("ts").value(System.currentTimeMillis()).key("reason").value(s).key("type").value(i).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * The package name s is passed through AdConfig2.encode before it is stored, while result and
     * co are stored as given.
     */
    public static void reportTfe(Context context, int result, String s, int co) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("tfe").key("ts").value(System.currentTimeMillis()).key("result").value(result).key("pkg_name").value(AdConfig2.encode(s)).key("co").value(co).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Fixes co at -1, which reportBehaviorTimed treats as absent because it writes co only when it
     * is positive.
     */
    private static void reportOwTimed(Context context, int i, String s, long tsi) {
        reportBehaviorTimed(context, i, s, tsi, -1);
    }

    /**
     * Level-1 builder used by the offerwall methods. Key s, sid, tsi and ts are always written,
     * and co only when co > 0; for example, co=3 adds "co":3, while co=0 or -1 leaves the field
     * out. Sent under "behavior" with 0 as the last argument, where reportBehavior uses 1.
     */
    private static void reportBehaviorTimed(Context context, int i, String s, long tsi, int co) {
        if (1 > CastEventLog.getLevel(context))
            return;
        ToolStatsCore core = ToolStatsCore.getInstance(context);
        try {
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value(s).key("sid").value(i).key("tsi").value(tsi).key("ts").value(System.currentTimeMillis());
            // Zero and negative values count as absent, so callers cannot send co=0.
            if (co > 0)
                jsonstringer.key("co").value(co);
            jsonstringer.endObject();
            core.reportEvent("behavior", jsonstringer.toString(), 0);
        } catch (JSONException e) {
        }
    }

    /**
     * Variant of reportTctc that takes the identifiers as separate arguments and adds a caller
     * msg, which sits between bidid and ts in the inner object.
     */
    public static void reportTctcWithMsg(Context context, int i, String logId, long id, String msg, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("tctc").key("sid").value(i).key("id").value(id).key("bidid").value(bidid).key("msg").value(msg).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * jstag envelope with inner key "jstagtimeout". It is sent with 1 as the last argument, unlike
     * the click and show variants.
     */
    public static void reportJsTagTimeout(Context context, int i, String logId, long id, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("jstagtimeout").key("sid").value(i).key("id").value(id).key("bidid").value(bidid).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Level-4 event. flag is mapped to co as -1 when true and 1 when false, and st is stored
     * unchanged.
     */
    public static void reportTdme(Context context, int st, boolean flag) {
        if (4 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("tdme").key("ts").value(System.currentTimeMillis()).key("st").value(st).key("co").value(flag ? -1L : 1L).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Works like reportTctc but adds msg: the ad url, or the literal "internal url" when
     * adData.url is null or empty. For example, url "" gives "msg":"internal url".
     */
    public static void reportTctcUrl(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            String msg = TextUtils.isEmpty(adData.url) ? "internal url" : adData.url;
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("tctc").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("msg").value(msg).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Uses the positive form of the usual guard: the body runs only when the level is 3 or more,
     * which matches the early return used elsewhere. The payload has id, sid and co but no ts.
     */
    public static void reportIrc(Context context, AdData adData, int co) {
        if (3 <= CastEventLog.getLevel(context))
            try {
                ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("irc").key("id").value(adData.id).key("sid").value(adData.sid).key("co").value(co).endObject().toString(), 1);
            } catch (JSONException jsonexception) {
                return;
            }
    }

    /**
     * jstag envelope with inner key "htmlbe". logid and error are each added only when non-empty,
     * so an empty error string leaves no error field.
     */
    public static void reportHtmlBe(Context context, AdData adData, int co, String error) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("htmlbe").key("sid").value(adData.sid).key("co").value(co).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            if (!TextUtils.isEmpty(error))
                jsonstringer.key("error").value(error);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Level-1 event about a loaded url. Its field names differ from the jstag events: placementId
     * is stored as "logId" with a capital I, and the timestamp field of downloadadinfo is stored
     * as "id". Only appId is passed through AdConfig2.encode; loadUrl is stored as given.
     */
    public static void reportLoadUrlInfo(Context context, DownloadAdInfo downloadadinfo, String loadUrl) {
        if (1 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("load_url_info").key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdConfig2.encode(downloadadinfo.appId)).key("logId").value(downloadadinfo.placementId).key("id").value(downloadadinfo.timestamp).key("sid").value(downloadadinfo.sid).key("ldUrl").value(loadUrl).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Level-4 event recording both the result url and the redirect url, plus "directgp" taken from
     * downloadadinfo.installed.
     */
    public static void reportGpUrlInfo(Context context, DownloadAdInfo downloadadinfo, String resultUrl, String redirectUrl) {
        if (4 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("gp_url_info").key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdConfig2.encode(downloadadinfo.appId)).key("logId").value(downloadadinfo.placementId).key("id").value(downloadadinfo.timestamp).key("sid").value(downloadadinfo.sid).key("result_url").value(resultUrl).key("redirect_url").value(redirectUrl).key("directgp").value(downloadadinfo.installed).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * flag becomes st as 1 or 0, and pp comes from downloadadinfo.adData.progress. A null adData
     * inside downloadadinfo therefore throws NullPointerException, which is not caught here.
     */
    public static void reportRte(Context context, DownloadAdInfo downloadadinfo, boolean flag) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("rte").key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdConfig2.encode(downloadadinfo.appId)).key("sid").value(downloadadinfo.sid).key("logId").value(downloadadinfo.placementId).key("id").value(downloadadinfo.timestamp).key("st").value(flag ? 1L : 0L).key("pp").value(downloadadinfo.adData.progress).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Builds the same fields in the same order as reportStatus would for key "fbgr", with s as st
     * and i as sid.
     */
    public static void reportFbgr(Context context, String s, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("fbgr").key("sid").value(i).key("st").value(s).key("ts").value(System.currentTimeMillis()).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Chooses the event key from the level name: "high" gives "dlhe", "cpmb" gives "cpmbe", and
     * anything else, including null, gives "dle". The comparison is case-sensitive, so "HIGH" also
     * maps to "dle". The event is then sent through reportBehavior at level 3.
     */
    public static void reportDownloadLevel(Context context, String s, int i, int co, long tsi) {
        String s1 = "dle";
        if ("high".equals(s))
            s1 = "dlhe";
        else if ("cpmb".equals(s))
            s1 = "cpmbe";
        reportBehavior(context, i, co, tsi, s1);
    }

    /**
     * Shared builder for level-2 status events: key s, sid i, st s1 and ts, sent under "behavior"
     * with 1 as the last argument. st is always written as a string, so numeric callers pass "0"
     * from Integer.toString(0).
     */
    private static void reportStatus(Context context, String s, String s1, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value(s).key("sid").value(i).key("st").value(s1).key("ts").value(System.currentTimeMillis()).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Needs CastEventLog.isEnabled as well as level 3. Each of the three string arguments is
     * passed through AdConfig2.encode before it is stored as pkg_name, dl_pkg and tl. flag maps to
     * co as -1 when true and 1 when false.
     */
    public static void reportTdm(Context context, String s, boolean flag, String s1, String s2) {
        if (!CastEventLog.isEnabled(context))
            return;
        if (3 > CastEventLog.getLevel(context))
            return;
        if (!CastEventLog.isEnabled(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value("tdm").key("ts").value(System.currentTimeMillis()).key("pkg_name").value(AdConfig2.encode(s)).key("co").value(flag ? -1L : 1L).key("dl_pkg").value(AdConfig2.encode(s1)).key("tl").value(AdConfig2.encode(s2)).endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * The payload is only the key: "regain_consent" when flag is true and "no_consent" otherwise,
     * with no timestamp.
     */
    public static void reportConsent(Context context, boolean flag) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore.getInstance(context).reportEvent("behavior", (new JSONStringer()).object().key("key").value(flag ? "regain_consent" : "no_consent").endObject().toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Context is the third parameter here, unlike in the other methods. The level-4 event is
     * parsed back into a JSONObject and placed as the single element of a JSON array. That array
     * goes to reportEventLog with the caller category and tag instead of to reportEvent.
     */
    public static void reportRe(String channel, int co, Context context, int sid, long tsi, String tag, String category, String stack) {
        if (4 > CastEventLog.getLevel(context))
            return;
        try {
            JSONStringer json = (new JSONStringer()).object().key("key").value("re").key("sid").value(sid).key("co").value(co).key("tsi").value(tsi).key("stack").value(stack).key("channel").value(channel).endObject();
            JSONStringer jsonarray = new JSONStringer();
            jsonarray.array();
            // Parsing the serialized text into a JSONObject lets the array hold it as an object
            // value rather than a quoted string.
            jsonarray.value(new JSONObject(json.toString()));
            jsonarray.endArray();
            ToolStatsCore.getInstance(context).reportEventLog(category, tag, jsonarray.toString());
        } catch (JSONException jsonexception) {
            // Unlike the other methods, this one prints a JSONException before returning.
            jsonexception.printStackTrace();
            return;
        }
    }

    /**
     * Builds the jstag envelope with inner key "htmlmbplayv" from adData.
     */
    public static void reportHtmlMbPlayV(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore  core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("htmlmbplayv").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Shares key "dln" with reportDln but lets the caller set st; level gating is done inside
     * reportStatus.
     */
    public static void reportDlnGroup(Context context, String s, int i) {
        reportStatus(context, "dln", s, i);
    }

    /**
     * Builds exactly the same payload as reportShow, including the same last argument of 0.
     */
    public static void reportShowAd(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("show").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Status event "oln" with st fixed to "0". It has no level check of its own, so the level-2
     * gate in reportStatus applies.
     */
    public static void reportOln(Context context, int i) {
        reportStatus(context, "oln", Integer.toString(0), i);
    }

    /**
     * Level-3 behavior event "ole", sent through reportBehavior.
     */
    public static void reportOleEvent(Context context, int i, int co, long tsi) {
        reportBehavior(context, i, co, tsi, "ole");
    }

    /**
     * Offerwall timing event "owrs" without co.
     */
    public static void reportOwrs(Context context, int i, long tsi) {
        reportOwTimed(context, i, "owrs", tsi);
    }

    /**
     * Offerwall timing event "owgf"; co is included only when it is positive.
     */
    public static void reportOwgf(Context context, int i, long tsi, int co) {
        reportBehaviorTimed(context, i, "owgf", tsi, co);
    }

    /**
     * Uses the same inner key "show" as reportShow, but takes the identifiers as separate
     * arguments instead of an AdData.
     */
    public static void reportJsTagShow(Context context, int i, String logId, long id, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("show").key("sid").value(i).key("id").value(id).key("bidid").value(bidid).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * jstag envelope with inner key "jstagplayv" and a caller msg placed after bidid.
     */
    public static void reportJsTagPlayV(Context context, int i, String logId, long id, String msg, String bidid) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("jstagplayv").key("sid").value(i).key("id").value(id).key("bidid").value(bidid).key("msg").value(msg).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(logId))
                jsonstringer.key("logid").value(logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Builds the jstag envelope with inner key "htmlbcl" from adData.
     */
    public static void reportHtmlBcl(Context context, AdData adData) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("htmlbcl").key("sid").value(adData.sid).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 0);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Mirror of reportHtmlBe with inner key "htmlmbe". error and logid are optional, and 1 is
     * passed as the last argument.
     */
    public static void reportHtmlMbe(Context context, AdData adData, int co, String error) {
        if (3 > CastEventLog.getLevel(context))
            return;
        try {
            ToolStatsCore core = ToolStatsCore.getInstance(context);
            JSONStringer jsonstringer = (new JSONStringer()).object().key("key").value("htmlmbe").key("sid").value(adData.sid).key("co").value(co).key("id").value(adData.id).key("bidid").value(adData.bidId).key("ts").value(System.currentTimeMillis());
            if (!TextUtils.isEmpty(adData.logId))
                jsonstringer.key("logid").value(adData.logId);
            if (!TextUtils.isEmpty(error))
                jsonstringer.key("error").value(error);
            jsonstringer.endObject();
            String s = jsonstringer.toString();
            jsonstringer = (new JSONStringer()).object().key("key").value("jm").key("end").value(AdConfig2.encode(s.toString()));
            jsonstringer.endObject();
            core.reportEvent("jstag", jsonstringer.toString(), 1);
        } catch (JSONException jsonexception) {
            return;
        }
    }

    /**
     * Status event "dlgr"; s becomes st and i becomes sid.
     */
    public static void reportDlgr(Context context, String s, int i) {
        if (2 > CastEventLog.getLevel(context))
            return;
        reportStatus(context, "dlgr", s, i);
    }
}
