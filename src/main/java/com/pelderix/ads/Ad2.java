/*
 * Holds one ad's data: ids, text, media and landing URLs, tracker lists, score, rating, expiry and
 * display flags. Callers fill it through setters and read it back through getters or toString.
 * Every accessor and toString also advances two static counters that all Ad2 instances share. Each
 * new counter value is an earlier counter plus a constant, taken modulo 128, and in many accessors
 * its parity picks between two branches that store or return the same field. Because the counters
 * are static, the path any call takes depends on every accessor call made before it on any Ad2
 * object, not on this object's data.
 */
package com.pelderix.ads;

import java.util.ArrayList;

import org.json.JSONArray;

public class Ad2 {
    // Opaque state counters driving the branch checks in the accessors.
    private static int nextState;
    /**
     * lastState starts at 1 and nextState at 0, so on first use setDescription computes 1 + 11 =
     * 12 and setRating computes 0 + 69 = 69; after that, each value depends on the whole call
     * history.
     */
    private static int lastState = 1;

    private String adId;
    private String title;
    private String description;
    private String iconUrl;
    private String videoUrl;
    private String mainImgUrl;
    private String resourceMd5;
    private String advertiser;
    /**
     * toString prints score under the key 'sc', and unlike the other numbers it is wrapped in
     * quotes.
     */
    private int score;

    private String packageName;
    private String adType;

    /**
     * The three lists keep whatever list objects the setters receive; toString wraps each one in a
     * JSONArray so it prints as a JSON array.
     */
    private ArrayList<String> resources;
    private ArrayList<String> impTrackers;
    private ArrayList<String> clickTrackers;

    private String apkUrl;

    private boolean cacheVideo;

    private long expireAt;

    private String campaignId;
    private double rating;
    private int action;
    private String googlePlayId;
    private String adUrl;
    private String playUrl;
    private String cid;
    private boolean webview;

    public void setClickTrackers(ArrayList<String> clickTrackers) {
        // lastState becomes nextState + 13; the parity locals here and in similar accessors are
        // computed but never read, so only the counter writes have any effect.
        int step = nextState + 14 - 1;
        lastState = step % 128;
        int parity = step % 2;
        // The caller's list reference is stored as is, so later changes the caller makes to that
        // list show up in toString.
        this.clickTrackers = clickTrackers;
        int step2 = nextState + 79;
        lastState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setRating(double rating) {
        int step = nextState + 70 - 1;
        lastState = step % 128;
        // step is nextState + 69; an even step selects 11, which differs from 4, and enters the
        // first branch, while an odd step takes the second; with nextState 0, step is 69, so only
        // the plain store runs.
        if ((step % 2 == 0 ? 11 : 4) != 4) {
            this.rating = rating;
            ((Ad2) null).superHashCode();
        } else {
            this.rating = rating;
        }
    }

    public void setDescription(String description) {
        int state = lastState;
        // ((s | 11) << 1) - (s ^ 11) equals s + 11, because OR minus XOR is AND and OR plus AND is
        // the sum; this form and the forms (s ^ k) + ((s & k) << 1) and (s & k) + (s | k) all
        // compute s + k.
        int step = ((state | 0xb) << 1) - (state ^ 0xb);
        nextState = step % 128;
        // With lastState 1, step is 12, which is even, so the test yields 0 and the second branch
        // stores description.
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            this.description = description;
            ((Ad2) null).superHashCode();
        } else {
            this.description = description;
        }
    }

    public void setMainImgUrl(String mainImgUrl) {
        int step = lastState + 72 - 1;
        nextState = step % 128;
        int parity = step % 2;
        this.mainImgUrl = mainImgUrl;
        int state = lastState;
        int step2 = (state ^ 0x7d) + ((state & 0x7d) << 1);
        // This overwrites the nextState written a few lines above, so the call leaves nextState at
        // lastState + 125.
        nextState = step2 % 128;
        // The guarded block runs only when step2 is odd; with lastState 1, step2 is 126, so the
        // block is skipped.
        if ((step2 % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
    }

    public void setWebview(boolean webview) {
        int state = nextState;
        // lastState becomes nextState + 15 and is then replaced by nextState + 113; both values
        // come from the same nextState, because this method never writes nextState.
        int step = (state ^ 0xf) + ((state & 0xf) << 1);
        lastState = step % 128;
        int parity = step % 2;
        this.webview = webview;
        int state2 = nextState;
        int step2 = (state2 ^ 0x71) + ((state2 & 0x71) << 1);
        lastState = step2 % 128;
        // An even step2 selects 54, which differs from 17, so the block runs only for even values.
        if ((step2 % 2 == 0 ? 54 : 17) != 17) {
            int length = ((Object[]) null).length;
        }
    }

    public void setAdType(String adType) {
        int state = lastState;
        int step = (state ^ 9) + ((state & 9) << 1);
        nextState = step % 128;
        int parity = step % 2;
        this.adType = adType;
        int state2 = lastState;
        // This replaces the earlier nextState value with lastState + 115; setAdType never changes
        // lastState.
        int step2 = ((state2 | 0x73) << 1) - (state2 ^ 0x73);
        nextState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setResources(ArrayList<String> resources) {
        int state = lastState;
        int step = (state ^ 0xf) + ((state & 0xf) << 1);
        nextState = step % 128;
        int parity = step % 2;
        this.resources = resources;
        int state2 = nextState;
        // The updates chain: lastState + 15 goes to nextState, and that new nextState + 79 goes to
        // lastState; starting from lastState 1 this gives nextState 16 and lastState 95.
        int step2 = ((state2 | 0x4f) << 1) - (state2 ^ 0x4f);
        lastState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setCampaignId(String campaignId) {
        int state = lastState;
        int step = (state ^ 0x67) + ((state & 0x67) << 1);
        nextState = step % 128;
        // step is lastState + 103; an even step takes the first branch and an odd one the second,
        // so lastState 1 gives 104 and the first branch.
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            this.campaignId = campaignId;
        } else {
            this.campaignId = campaignId;
            int length = ((Object[]) null).length;
        }
        int state2 = lastState;
        int step2 = (state2 ^ 0x1b) + ((state2 & 0x1b) << 1);
        nextState = step2 % 128;
        // step2 is lastState + 27; an odd step2 selects 88 and runs the block, an even one selects
        // 91 and skips it.
        if ((step2 % 2 != 0 ? 88 : 91) != 91) {
            int length = ((Object[]) null).length;
        }
    }

    public String getTitle() {
        int state = lastState;
        int step = (state & 0x47) + (state | 0x47);
        nextState = step % 128;
        String title;
        // step is lastState + 71, and an odd step takes the first branch; lastState 1 gives 72, so
        // the second branch supplies the returned title.
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            title = this.title;
            int crash = 60 / 0;
        } else {
            title = this.title;
        }
        // This overwrites nextState with lastState + 15; title was already read, so the returned
        // value does not change.
        int step2 = lastState + 16 - 1;
        nextState = step2 % 128;
        int parity = step2 % 2;
        return title;
    }

    public void setImpTrackers(ArrayList<String> impTrackers) {
        int step = lastState + 111;
        nextState = step % 128;
        int parity = step % 2;
        this.impTrackers = impTrackers;
        int state = nextState;
        // Starting from lastState 1, nextState becomes 112 and lastState becomes (112 + 113) % 128
        // = 97.
        int step2 = (state & 0x71) + (state | 0x71);
        lastState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setPlayUrl(String playUrl) {
        int step = lastState + 22 - 1;
        nextState = step % 128;
        int parity = step % 2;
        this.playUrl = playUrl;
        int step2 = lastState + 46 - 1;
        nextState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setAction(int action) {
        int step = lastState + 126 - 1;
        nextState = step % 128;
        int parity = step % 2;
        this.action = action;
        int state = nextState;
        int step2 = (state & 0x45) + (state | 0x45);
        lastState = step2 % 128;
        // With lastState 1, nextState becomes 126 and step2 becomes 195, which is odd and selects
        // 72, so the block is skipped and lastState ends at 67.
        if ((step2 % 2 == 0 ? 25 : 72) != 72) {
            int length = ((Object[]) null).length;
        }
    }

    public void setIconUrl(String iconUrl) {
        int state = nextState;
        int step = ((state | 0x15) << 1) - (state ^ 0x15);
        lastState = step % 128;
        // step is nextState + 21; an odd step selects 85 and takes the first branch, an even one
        // selects 6 and takes the second; nextState 0 gives 21 and the first branch.
        if ((step % 2 == 0 ? 6 : 85) != 6) {
            this.iconUrl = iconUrl;
        } else {
            this.iconUrl = iconUrl;
            int length = ((Object[]) null).length;
        }
    }

    public void setAdId(String adId) {
        int step = lastState + 51;
        nextState = step % 128;
        int parity = step % 2;
        this.adId = adId;
        int state = lastState;
        int step2 = (state ^ 0x1b) + ((state & 0x1b) << 1);
        nextState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public int getScore() {
        int state = nextState;
        // The two writes to lastState (nextState + 9, then nextState + 27) use the same nextState,
        // so only the second one lasts.
        int step = ((state | 9) << 1) - (state ^ 9);
        lastState = step % 128;
        int parity = step % 2;
        int score = this.score;
        int state2 = nextState;
        int step2 = ((state2 | 0x1b) << 1) - (state2 ^ 0x1b);
        lastState = step2 % 128;
        // An odd step2 returns at once; an even one falls through to the second return, which
        // returns the same score.
        if ((step2 % 2 == 0 ? 0 : 1) != 0) {
            return score;
        }
        ((Ad2) null).superHashCode();
        return score;
    }

    public void setResourceMd5(String resourceMd5) {
        int state = nextState;
        int step = (state ^ 0x1f) + ((state & 0x1f) << 1);
        lastState = step % 128;
        int parity = step % 2;
        this.resourceMd5 = resourceMd5;
        int state2 = nextState;
        int step2 = ((state2 | 0x29) << 1) - (state2 ^ 0x29);
        lastState = step2 % 128;
        // step2 is nextState + 41; an odd value selects 38 and returns early.
        if ((step2 % 2 == 0 ? 0 : 38) != 0) {
            return;
        }
        ((Ad2) null).superHashCode();
    }

    public void setExpireAt(long expireAt) {
        int state = lastState;
        int step = ((state | 0x59) << 1) - (state ^ 0x59);
        nextState = step % 128;
        int parity = step % 2;
        this.expireAt = expireAt;
        int step2 = lastState + 68 - 1;
        nextState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setScore(int score) {
        int state = nextState;
        int step = (state ^ 1) + ((state & 1) << 1);
        lastState = step % 128;
        // step is nextState + 1; an even step selects 54 and enters the first branch; with
        // nextState 0, step is 1, so the second branch stores score.
        if ((step % 2 == 0 ? 54 : 17) != 17) {
            this.score = score;
            int crash = 11 / 0;
        } else {
            this.score = score;
        }
    }

    public void setApkUrl(String apkUrl) {
        int step = nextState + 109;
        lastState = step % 128;
        int parity = step % 2;
        this.apkUrl = apkUrl;
        int state = lastState;
        // This reads the lastState written just above: starting from nextState 0, lastState
        // becomes 109 and nextState becomes 148 % 128 = 20.
        int step2 = (state & 0x27) + (state | 0x27);
        nextState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setVideoUrl(String videoUrl) {
        int state = nextState;
        int step = ((state | 0x71) << 1) - (state ^ 0x71);
        lastState = step % 128;
        int parity = step % 2;
        this.videoUrl = videoUrl;
        int step2 = nextState + 32 - 1;
        lastState = step2 % 128;
        int parity2 = step2 % 2;
    }

    public void setAdvertiser(String advertiser) {
        int step = nextState + 33;
        lastState = step % 128;
        int parity = step % 2;
        this.advertiser = advertiser;
        int state = nextState;
        int step2 = (state ^ 3) + ((state & 3) << 1);
        lastState = step2 % 128;
        // step2 is nextState + 3; the method returns here when step2 is odd.
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        ((Ad2) null).superHashCode();
    }

    public String getAdUrl() {
        int step = lastState + 32 - 1;
        nextState = step % 128;
        int parity = step % 2;
        String adUrl = this.adUrl;
        int state = nextState;
        // step2 is the freshly written nextState + 37; with lastState 1, nextState becomes 32 and
        // step2 becomes 69, which is odd, so the first return is taken.
        int step2 = (state ^ 0x25) + ((state & 0x25) << 1);
        lastState = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return adUrl;
        }
        ((Ad2) null).superHashCode();
        return adUrl;
    }

    public String getIconUrl() {
        int state = nextState;
        int step = ((state | 0x2f) << 1) - (state ^ 0x2f);
        lastState = step % 128;
        String iconUrl;
        // step is nextState + 47; an even step selects 45 and takes the first branch, an odd one
        // takes the second.
        if ((step % 2 == 0 ? 45 : 85) != 85) {
            iconUrl = this.iconUrl;
            int length = ((Object[]) null).length;
        } else {
            iconUrl = this.iconUrl;
        }
        return iconUrl;
    }

    public ArrayList<String> getImpTrackers() {
        int state = lastState;
        int step = (state & 0x5f) + (state | 0x5f);
        nextState = step % 128;
        ArrayList<String> impTrackers;
        // step is lastState + 95, and an odd step takes the first branch.
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            impTrackers = this.impTrackers;
            ((Ad2) null).superHashCode();
        } else {
            impTrackers = this.impTrackers;
        }
        return impTrackers;
    }

    public void setGooglePlayId(String googlePlayId) {
        int state = nextState;
        int step = (state & 0x6b) + (state | 0x6b);
        lastState = step % 128;
        int parity = step % 2;
        this.googlePlayId = googlePlayId;
        int state2 = nextState;
        int step2 = (state2 ^ 0x13) + ((state2 & 0x13) << 1);
        lastState = step2 % 128;
        // step2 is nextState + 19; the block runs only when step2 is even.
        if ((step2 % 2 == 0 ? 50 : 22) != 22) {
            ((Ad2) null).superHashCode();
        }
    }

    public void setCid(String cid) {
        int state = lastState;
        int step = ((state | 0x2d) << 1) - (state ^ 0x2d);
        nextState = step % 128;
        int parity = step % 2;
        this.cid = cid;
        int state2 = lastState;
        int step2 = ((state2 | 0x53) << 1) - (state2 ^ 0x53);
        nextState = step2 % 128;
        // step2 is lastState + 83; an even value selects 82, which differs from 40, and returns;
        // lastState 1 gives 84, so the method returns here.
        if ((step2 % 2 != 0 ? 40 : 82) != 40) {
            return;
        }
        ((Ad2) null).superHashCode();
    }

    public String getPackageName() {
        int step = lastState + 115;
        nextState = step % 128;
        int parity = step % 2;
        String packageName = this.packageName;
        int step2 = lastState + 88 - 1;
        nextState = step2 % 128;
        // step2 is lastState + 87; an even value selects 33 and returns at once, which happens
        // with lastState 1 because step2 is 88.
        if ((step2 % 2 != 0 ? 12 : 33) != 12) {
            return packageName;
        }
        int crash = 13 / 0;
        return packageName;
    }

    public void setTitle(String title) {
        int state = nextState;
        int step = (state & 0x2d) + (state | 0x2d);
        lastState = step % 128;
        // step is nextState + 45; an even step enters the first branch.
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            this.title = title;
            int crash = 87 / 0;
        } else {
            this.title = title;
        }
        int state2 = lastState;
        int step2 = ((state2 | 0x6b) << 1) - (state2 ^ 0x6b);
        nextState = step2 % 128;
        // step2 adds 107 to the lastState written just above; an odd value selects 71 and runs the
        // block.
        if ((step2 % 2 != 0 ? 71 : 91) != 91) {
            int crash = 68 / 0;
        }
    }

    public String getCampaignId() {
        int state = nextState;
        // offset holds 55, which also serves as the odd-case value in the second test.
        int offset = 55;
        int step = state + 55;
        lastState = step % 128;
        String campaignId;
        // An odd step takes the first branch; an even one takes the second.
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            campaignId = this.campaignId;
        } else {
            campaignId = this.campaignId;
            int length = ((Object[]) null).length;
        }
        int step2 = lastState + 96 - 1;
        nextState = step2 % 128;
        // step2 is lastState + 95; an even value selects 50 and skips the block, an odd one
        // selects offset and runs it.
        if ((step2 % 2 == 0 ? 50 : offset) != 50) {
            int length = ((Object[]) null).length;
        }
        return campaignId;
    }

    public void setAdUrl(String adUrl) {
        int step = nextState + 75;
        lastState = step % 128;
        int parity = step % 2;
        this.adUrl = adUrl;
        int state = nextState;
        // 0x4b is 75, so lastState gets the same nextState + 75 twice; the block runs when that
        // value is even.
        int step2 = ((state | 0x4b) << 1) - (state ^ 0x4b);
        lastState = step2 % 128;
        if ((step2 % 2 == 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public String toString() {
        // String fields are placed between single quotes, so a null field prints as 'null', while
        // numbers and booleans appear bare; several keys differ from the field names, such as
        // play_url, is_webview, sc, mainimgUrl, package_name, apk_url, imptrackers, clktrackers
        // and expire_at.
        String s = "{'campaignId':'" + this.campaignId + "', 'adId':'" + this.adId + "', 'title':'" + this.title +
                "', 'description':'" + this.description + "', 'adUrl':'" + this.adUrl +
                "', 'play_url':'" + this.playUrl + "', 'videoUrl':'" + this.videoUrl +
                "', 'cacheVideo':" + this.cacheVideo + ", 'is_webview':" + this.webview +
                ", 'iconUrl':'" + this.iconUrl + "', 'cid':'" + this.cid +
                "', 'sc':'" + this.score + "', 'mainimgUrl':'" + this.mainImgUrl +
                "', 'resourceMd5':'" + this.resourceMd5 + "', 'googlePlayId':'" +
                this.googlePlayId + "', 'rating':" + this.rating + ", 'package_name':'" +
                this.packageName + "', 'apk_url':'" + this.apkUrl + "', 'adType':'" +
                this.adType + "', 'resources':" + new JSONArray(this.resources).toString() +
                ", 'imptrackers':" + new JSONArray(this.impTrackers).toString() + ", 'clktrackers':" +
                new JSONArray(this.clickTrackers).toString() + ", 'action':" + this.action +
                ", 'expire_at':" + this.expireAt + "}";
        // The counter step happens after s is built, so it cannot change the returned text.
        int state = lastState;
        int step = (state ^ 0xd) + ((state & 0xd) << 1);
        nextState = step % 128;
        int parity = step % 2;
        return s;
    }

    public ArrayList<String> getResources() {
        int step = nextState + 8 - 1;
        lastState = step % 128;
        int parity = step % 2;
        ArrayList<String> resources = this.resources;
        // Both steps compute nextState + 7, so lastState gets the same value twice.
        int step2 = nextState + 8 - 1;
        lastState = step2 % 128;
        int parity2 = step2 % 2;
        return resources;
    }

    public String getVideoUrl() {
        int state = nextState;
        int step = (state & 0x73) + (state | 0x73);
        lastState = step % 128;
        int parity = step % 2;
        String videoUrl = this.videoUrl;
        int step2 = lastState + 99;
        nextState = step2 % 128;
        // step2 is the new lastState + 99; the block runs only when step2 is odd.
        if ((step2 % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
        return videoUrl;
    }

    public void setCacheVideo(boolean cacheVideo) {
        int step = nextState + 6 - 1;
        lastState = step % 128;
        int parity = step % 2;
        this.cacheVideo = cacheVideo;
        int step2 = nextState + 18 - 1;
        lastState = step2 % 128;
        // step2 is nextState + 17; an odd value selects 31 and returns early.
        if ((step2 % 2 == 0 ? 27 : 31) != 27) {
            return;
        }
        ((Ad2) null).superHashCode();
    }

    public String getAdvertiser() {
        int step = lastState + 81;
        nextState = step % 128;
        int parity = step % 2;
        int zero = 0;
        String advertiser;
        // step is lastState + 81; an even parity takes the first branch, an odd one the second.
        if ((parity != 0 ? 1 : 0) != 1) {
            advertiser = this.advertiser;
        } else {
            advertiser = this.advertiser;
            ((Ad2) null).superHashCode();
        }
        int state = lastState;
        int step2 = (state ^ 0x21) + ((state & 0x21) << 1);
        nextState = step2 % 128;
        // step2 is lastState + 33; an even value selects 1 and returns here, an odd one selects
        // zero and falls through.
        if ((step2 % 2 == 0 ? 1 : zero) != 0) {
            return advertiser;
        }
        ((Ad2) null).superHashCode();
        return advertiser;
    }

    public long getExpireAt() {
        int step = lastState + 11;
        nextState = step % 128;
        int parity = step % 2;
        long expireAt = this.expireAt;
        int state = nextState;
        int step2 = (state ^ 1) + ((state & 1) << 1);
        lastState = step2 % 128;
        // step2 is the new nextState + 1; the block runs when step2 is even.
        if ((step2 % 2 != 0 ? 0 : 1) != 0) {
            ((Ad2) null).superHashCode();
        }
        return expireAt;
    }

    public String getDescription() {
        int state = nextState;
        int step = (state ^ 3) + ((state & 3) << 1);
        lastState = step % 128;
        int parity = step % 2;
        String description = this.description;
        int step2 = lastState + 43;
        nextState = step2 % 128;
        int parity2 = step2 % 2;
        return description;
    }

    public String getMainImgUrl() {
        int step = lastState + 103;
        nextState = step % 128;
        int parity = step % 2;
        String mainImgUrl = this.mainImgUrl;
        int step2 = nextState + 42 - 1;
        lastState = step2 % 128;
        int parity2 = step2 % 2;
        return mainImgUrl;
    }

    public boolean isWebview() {
        int state = nextState;
        // step is nextState + 15, and an even step takes the first branch.
        int step = ((state | 0xf) << 1) - (state ^ 0xf);
        lastState = step % 128;
        boolean webview;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            webview = this.webview;
            int length = ((Object[]) null).length;
        } else {
            webview = this.webview;
        }
        int step2 = nextState + 83;
        lastState = step2 % 128;
        int parity = step2 % 2;
        return webview;
    }

    public void setPackageName(String packageName) {
        int step = lastState + 101;
        nextState = step % 128;
        // step is lastState + 101; an odd step selects 12 and takes the first branch.
        if ((step % 2 != 0 ? 12 : 41) != 41) {
            this.packageName = packageName;
            int length = ((Object[]) null).length;
        } else {
            this.packageName = packageName;
        }
        int state = nextState;
        int step2 = ((state | 0x2b) << 1) - (state ^ 0x2b);
        lastState = step2 % 128;
        // step2 is nextState + 43; the block runs when step2 is even.
        if ((step2 % 2 != 0 ? 0 : 1) != 0) {
            ((Ad2) null).superHashCode();
        }
    }

    /**
     * Returns the hash code inherited from Object; Ad2 does not override hashCode, so the result
     * matches hashCode().
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
