package com.cytevia.cttapi.process;

import android.content.Context;

import com.cytevia.cttapi.request.CttApi;

/**
 * @类名： ChannelAndGameInfo
 * @描述：
 *   渠道和游戏信息: how the payment requests name this app to the SDK server, its game id, its
 *   name (the application label) and its app id (the package name). Not the same thing as
 *   model.ChannelAndGameinfo, which is the signed-in user's info that CttApi answers.
 */
public class ChannelAndGameInfo {

    //本应用在 SDK 服务器上的游戏 id
    private static final String GAME_ID = "1";

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static ChannelAndGameInfo instance;

    private final String gameName;
    private final String gameAppId;

    private ChannelAndGameInfo(Context context) {
        // The label and package are read once, so later label changes are not seen.
        gameName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        gameAppId = context.getPackageName();
    }

    public static synchronized ChannelAndGameInfo getInstance() {
        if (instance == null) {
            // The first call reads CttApi's application context. The instance keeps only the two
            // strings, not the context.
            instance = new ChannelAndGameInfo(CttApi.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getGameId() {
        // Fixed in the code; the same for every user and call.
        return GAME_ID;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameAppId() {
        return gameAppId;
    }
}
