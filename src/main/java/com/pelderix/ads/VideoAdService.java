/*
 * Fetches video ad campaigns from a server and reports the outcome to callbacks, and also sends
 * play and event-tracking requests. loadPlacement checks the config, the network and a
 * per-placement cache, then either returns a cached campaign or queues a CampaignRequestTask on
 * LoadExecutor, which later calls requestCampaign. requestCampaign posts an encrypted JSON body
 * describing the placement and device, and parses the reply into a campaign. preloadCampaigns runs
 * the same request synchronously with no callback for each qualifying placement, saves the raw
 * reply and downloads the campaign's media. One shared instance is exposed through getInstance.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.aiming.mdt.sdk.common.network.NetCallback;
import com.aiming.mdt.sdk.common.network.NetworkExecutor;
import com.aiming.mdt.sdk.common.network.NetworkInfo;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdService extends AdEvents {
	/**
	 * Created eagerly as the single shared instance, so callers reach it through getInstance
	 * instead of constructing their own.
	 */
	private static final VideoAdService instance = new VideoAdService();

	/**
	 * Blocks for the whole HTTP exchange. The raw response bytes are returned only when a campaign
	 * was parsed and given to the callback. Every failure path reports through loadCallback when
	 * it is non-null and returns null, so preloadCampaigns can pass a null callback and rely on
	 * the returned stream alone.
	 */
	final ByteArrayOutputStream requestCampaign(final Context context, final PlacementInfo placementInfo, final String vpcUrl, final LoadCallback loadCallback) {
		HttpURLConnection connection = null;
		// vpcUrl is the base host here, and "/cl" with its fixed query parameters is appended to
		// it.
		String url = vpcUrl + "/cl?v=6&plat=1&mv=127&sdkv=4.8.1";
		AdLog.debug(String.format("loadCampaign : %s", new Object[] { placementInfo.toString() }));
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		Map<String, String> params = new HashMap<>();
		String placementId = placementInfo.getPlacementId();
		params.put("pid", placementId);
		params.put("width", Integer.toString(placementInfo.getWidth()));
		params.put("height", Integer.toString(placementInfo.getHeight()));
		params.put("device_id", deviceInfo.getParam("gaid"));
		params.put("con_type", DeviceInfo.getConnectionType(context));
		params.put("maker", deviceInfo.getParam("device_manufacturer"));
		params.put("model", deviceInfo.getParam("model"));
		params.put("brand", deviceInfo.getParam("brand"));
		params.put("osv", deviceInfo.getParam("os_version"));
		// Fields come from the placement size and from DeviceInfo parameters, with width and
		// height sent as decimal strings.
		JSONObject json = new JSONObject(params);
		try {
			AdConfig2 adConfig = AdConfigHelper.getPById(placementId);
			// cids are added only when a config exists for this placement and its max impression
			// value is non-zero. A JSONException here is only logged, and the request goes on
			// without cids.
			if ((adConfig != null) && (adConfig.getMaxImpr() != 0)) {
				json.put("cids", getCidsByPid(context, adConfig));
			}
		} catch (JSONException e) {
			AdLog.debug("cids error");
		}
		try {
			// The JSON is encrypted before it is sent, and a null result aborts before any
			// connection is opened.
			byte[] bodyData = AesCipher.encryptString(json.toString());
			AdLog.debug(json.toString());
			if (bodyData == null) {
				String errMsg = "build req data error";
				if (loadCallback != null) {
					loadCallback.onError(errMsg);
				}
				AdLog.debug(errMsg);
				return null;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setInstanceFollowRedirects(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			DeviceInfo dif = DeviceInfo.getInstance(context);
			connection.setRequestProperty("User-Agent", dif.getParam("ua"));
			// Connect waits up to 30000 ms and read up to 60000 ms. A timeout becomes an exception
			// that is caught below and reported as "cl error".
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.connect();
			// The encrypted bytes form the whole request body, and closing the stream finishes the
			// upload before the response code is read.
			OutputStream output = connection.getOutputStream();
			output.write(bodyData);
			output.flush();
			output.close();
			// Any status other than 200 is reported as the code followed by the message, for
			// example "404 Not Found".
			if (connection.getResponseCode() == 200) {
				InputStream bodyDataInput = connection.getInputStream();
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(1024);
				IOUtil.copy(bodyDataInput, arrayOutputStream);
				bodyDataInput.close();
				connection.disconnect();
				// The body is decoded as UTF-8, and an empty string is reported as "empty body"
				// without parsing.
				String respBody = arrayOutputStream.toString("UTF-8");
				if (!TextUtils.isEmpty(respBody)) {
					PlacementConfig pc = parseCampaignList(respBody);
					// Only one campaign is taken from the parsed list, through pop, even if the
					// list holds more.
					if (pc != null && pc.getCampaigns().size() > 0) {
						Ad2 campaign = (Ad2) pc.getCampaigns().pop();
						if (campaign != null) {
							AdLog.debug("campaign:" + campaign.toString());
							if (loadCallback != null) {
								loadCallback.onCampaignLoaded(campaign);
							}
							// Returning the stream lets preloadCampaigns save the full response
							// with saveCampaigns.
							return arrayOutputStream;
						}
					}
					// no campaign could be taken from the response
					if (loadCallback != null) {
						loadCallback.onError("empty campaign");
					}
					AdLog.debug("empty campaign");
				} else {
					String errMsg = "empty body";
					if (loadCallback != null) {
						loadCallback.onError(errMsg);
					}
					AdLog.debug(errMsg);
				}
			} else {
				String errMsg = connection.getResponseCode() + " " + connection.getResponseMessage();
				AdLog.debug("cl : " + errMsg);
				if (loadCallback != null)
					loadCallback.onError(errMsg);
			}
		} catch (Throwable e) {
			AdLog.debug("cl error:", e);
			if (loadCallback != null) {
				loadCallback.onError("cl error");
			}
		} finally {
			// Runs on every path once a connection was opened, including success, where the input
			// stream was already closed above.
			if (connection != null) {
				try {
					connection.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			IOUtil.close(connection);
		}
		return null;
	}


	/**
	 * Returns an empty string when no sdk host is configured, so playVideoAd can fail early.
	 * Otherwise it appends the vpc path, the fixed query and the app key from AdtAds.
	 */
	private String buildVpcUrl(final Context context) {
		String host = AdConfigHelper.getHost(context, HostType.sdk);
		if (TextUtils.isEmpty(host)) {
			return "";
		}
		String url = host + "/vpc?v=4&plat=1&sdkv=4.8.1&k=" + AdtAds.getAppKey(context) + "&mv=127";
		return url;
	}

	public static VideoAdService getInstance() {
		return instance;
	}

	/**
	 * Sends a GET with no callback. A missing tk host, or a tracker that is empty or has no "?",
	 * sends nothing, and exceptions are only logged.
	 */
	public void addVideoEvent(final Context context, final String event, final String tracker) {
		try {
			String host = AdConfigHelper.getHost(context, HostType.tk);
			if (TextUtils.isEmpty(host)) {
				return;
			}
			if (!TextUtils.isEmpty(tracker) && tracker.contains("?")) {
				// reuse the query string of the tracker url for the event request
				String reqEventUrl = host + "/videotr" + tracker.substring(tracker.indexOf("?")) + "&event=" + event;
				AdLog.debug(String.format("video event url %s", new Object[] { reqEventUrl }));
				NetworkInfo networkInfo = NetworkInfo.buildGetInfo(reqEventUrl, null, null);
				NetworkExecutor.getInstance().doNetRequest(context, networkInfo, null);
			}
		} catch (Exception e) {
			AdLog.debug("addVideoEvent error", e);
		}
	}

	/**
	 * Reports only through loadCallback, which may be null. The checks run in order (shell config,
	 * network, cache, host), and the first one that ends the call decides the reported outcome.
	 */
	public void loadPlacement(final Context context, final PlacementInfo placementInfo, final LoadCallback loadCallback) {
		AdLog.debug(String.format("load placement : %s", new Object[] { placementInfo.toString() }));
		ShellConfig initConfig = AdConfigHelper.getShellConfig(context);
		if (initConfig == null) {
			if (loadCallback != null) {
				loadCallback.onError("empty init info");
			}
			AdLog.debug("initinfo is null return");
			return;
		}
		if (IOUtil.isNetworkUnavailable(context)) {
			if (loadCallback != null) {
				loadCallback.onError("network unavailable");
			}
			return;
		}
		Ad2 cachedCampaign = getCachedCampaign(context, placementInfo.getPlacementId());
		if (cachedCampaign != null) {
			long expireAt = cachedCampaign.getExpireAt();
			long currentTimeMillis = System.currentTimeMillis();
			// A cached campaign is used only while now is strictly before its expiry. For example,
			// with expireAt 1000 and now 1000, the call falls through to a fresh request.
			if (currentTimeMillis < expireAt) {
				AdLog.debug("use cache campaign :" + cachedCampaign.getCampaignId());
				if (loadCallback != null) {
					loadCallback.onCampaignLoaded(cachedCampaign);
				}
				return;
			}
		}
		String host = AdConfigHelper.getHost(context, HostType.sdk);
		if (!TextUtils.isEmpty(host)) {
			try {
				// The request runs through LoadExecutor, so the callback fires later from
				// requestCampaign, and the stream it returns is ignored on this path.
				LoadExecutor.execute(new CampaignRequestTask(this, context, placementInfo, host, loadCallback));
			} catch (Exception e) {
				AdLog.debug("load execute error " + e.toString());
				if (loadCallback != null) {
					loadCallback.onError("execute error");
				}
			}
			return;
		}
		AdLog.debug("empty host");
		if (loadCallback != null)
			loadCallback.onError("empty host");
	}

	/**
	 * Runs on the calling thread and makes one blocking request per placement, one after another.
	 */
	public void preloadCampaigns(final Context context) throws Exception {
		AdLog.debug("VideoService start dopreload-----------");
		ShellConfig initConfig = AdConfigHelper.getShellConfig(context);
		if (initConfig == null) {
			AdLog.debug("initinfo is null return");
			return;
		}
		if (IOUtil.isNetworkUnavailable(context)) {
			AdLog.debug("dopreload network unavailable");
			return;
		}
		String host = AdConfigHelper.getHost(context, HostType.sdk);
		if (TextUtils.isEmpty(host)) {
			AdLog.debug("dopreload empty host");
			return;
		}
		List<String> preloadIds = new ArrayList<>();
		for (AdConfig2 placementConfig : initConfig.getPlacements().values()) {
			// Only placements whose type is 2 are preloaded.
			if (placementConfig.getType() == 2) {
				preloadIds.add(placementConfig.getIdString());
			}
		}
		AdLog.debug("preload idList size:" + preloadIds.size());

		for (String preloadId : preloadIds) {
			// This PlacementInfo is given only the placement id before it is sent.
			PlacementInfo placementInfo = new PlacementInfo();
			placementInfo.setPlacementId(preloadId);
			AdLog.debug(String.format("preload placement : %s", new Object[] { placementInfo.toString() }));
			Ad2 campaign2 = getCachedCampaign(context, preloadId);
			// Here the cache counts as fresh up to and including expireAt, that is, while now
			// minus expireAt is zero or less.
			if (campaign2 != null && System.currentTimeMillis() - campaign2.getExpireAt() <= 0L) {
				AdLog.debug("preload use cache campaign :" + campaign2.getCampaignId());
			} else {
				// With a null callback, success is judged only by the returned stream. That stream
				// is saved and then read back from the cache, so campaign2 is the stored copy.
				ByteArrayOutputStream loadRespStream = requestCampaign(context, placementInfo, host, null);
				if (loadRespStream != null) {
					saveCampaigns(context, preloadId, loadRespStream);
					campaign2 = getCachedCampaign(context, preloadId);
				}
			}
			if (campaign2 != null) {
				List<String> preloadResourceList = new ArrayList<>();
				// Only the first resource is queued, and only if the list is non-empty, while the
				// video, main image and icon URLs are always added.
				if (!campaign2.getResources().isEmpty()) {
					preloadResourceList.add(campaign2.getResources().get(0));
				}
				preloadResourceList.add(campaign2.getVideoUrl());
				preloadResourceList.add(campaign2.getMainImgUrl());
				preloadResourceList.add(campaign2.getIconUrl());
				ResourceDownloader.download(context, preloadResourceList);
				// continue skips the log below, which is reached only when no campaign was cached
				// or fetched.
				continue;
			}
			AdLog.debug("preload loadCampaign error empty for placementId:" + preloadId);
		}
	}

	/**
	 * Every failure, whether local or remote, reports the same code "2016" through onADFail, and
	 * success calls onAdFinish with the placement id and showBrand.
	 */
	public void playVideoAd(final Context context, final String placementId, final String extId, final VideoAdListener listener, final boolean showBrand) {
		if (TextUtils.isEmpty(placementId)) {
			AdLog.debug("placementId is empty");
			if (listener != null) {
				listener.onADFail("2016");
			}
			return;
		}
		if (TextUtils.isEmpty(extId)) {
			AdLog.debug("extId is empty");
			if (listener != null) {
				listener.onADFail("2016");
			}
			return;
		}
		Map<String, String> requestParams = new HashMap<>();
		// The body holds the current time, the placement id and extId, serialised as JSON and then
		// encrypted.
		requestParams.put("t", Long.toString(System.currentTimeMillis()));
		requestParams.put("p", placementId);
		requestParams.put("content", extId);
		NetworkInfo networkInfo;
		try {
			String reqUrl = buildVpcUrl(context);
			if (TextUtils.isEmpty(reqUrl)) {
				AdLog.debug("empty url");
				if (listener != null) {
					listener.onADFail("2016");
				}
				return;
			}
			// Building the request sits inside a catch of Throwable, so encryption or header
			// errors become onADFail instead of propagating.
			networkInfo = NetworkInfo.buildPostInfo(reqUrl, DeviceInfo.getInstance(context).getOctetStreamHeaders(context), null);
			networkInfo.setReqContent(AesCipher.encryptString(new JSONObject(requestParams).toString()));
		} catch (Throwable th) {
			AdLog.debug("networkInfo build error", th);
			if (listener != null) {
				listener.onADFail("2016");
			}
			return;
		}
		NetworkExecutor.getInstance().doNetRequest(context, networkInfo, new NetCallback() {
			@Override
			public void onFail(final NetworkInfo response, final Throwable error) {
				AdLog.debug(response.getRespMsg());
				if (listener != null) {
					listener.onADFail("2016");
				}
			}

			@Override
			public void onResp(final NetworkInfo response) {
				// Only HTTP 200 counts as success, and the response body is not examined.
				if (response.getResponseCode() == 200) {
					if (listener != null) {
						listener.onAdFinish(placementId, showBrand);
					}
				} else {
					AdLog.debug(response.getRespMsg());
					if (listener != null) {
						listener.onADFail("2016");
					}
				}
			}
		});
	}


}
