/*
 * Parses a session setup response, given as a JSON string, into public fields. The constructor
 * reads code first. With 200 it fills source, cid, token and the address lists, and when a config
 * object is present, the codec bitrate and network options; with any other code it reads only
 * desc. A missing or mistyped required key makes the JSON library throw JSONException, which is
 * rethrown unchecked. Errors inside the optional proxy list or config object are printed and
 * skipped, leaving the affected fields unset.
 */
package com.netease.nrtc.engine.session;

import android.text.TextUtils;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionConfig
{
    /**
     * Stays empty unless a non-200 response carries a non-null desc.
     */
    public String desc;
    public long cid;
    public int code;
    public String token;
    public int source;
    public RtcConfig.NetOptionalParam netParam;
    public RtcConfig.VideoOptionalParam videoParam;
    public RtcConfig.AudioOptionalParam audioParam;
    public boolean record;
    /**
     * Both lists stay null when the response gives no non-empty entries; turnAddrs holds one list
     * of address strings per group.
     */
    public List proxyAddrs;
    public List turnAddrs;

    /**
     * Null or empty input throws IllegalArgumentException before any parsing.
     */
    public SessionConfig(String s)
    {
        desc = "";
        record = false;
        if (TextUtils.isEmpty(s))
            throw new IllegalArgumentException("config json is empty!");
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            code = jsonobject.getInt("code");
            if (code != 200)
            {
                if (!jsonobject.isNull("desc"))
                    desc = jsonobject.getString("desc");
            } else
            {
                // source defaults to 0 when missing; cid, token and ips are required.
                source = jsonobject.optInt("source", 0);
                cid = jsonobject.getLong("cid");
                token = jsonobject.getString("token");
                parseAddrs(jsonobject.getJSONObject("ips"));
                if (!jsonobject.isNull("config"))
                    parseCodecConfig(jsonobject.getJSONObject("config"));
            }
        }
        catch (JSONException e)
        {
            // sneakyThrow throws on its own, so the JSONException reaches the caller unwrapped
            // even though the constructor declares no checked exception; the throw keyword here
            // only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * Maps op text to codes: force gives 0, upper 1, lower 2, and any other text 0.
     */
    private static int parseOperation(String s)
    {
        int i = 0;
        if (s.equals("force"))
        {
            i = 0;
        } else
        {
            if (s.equals("upper"))
                i = 1;
            else
            if (s.equals("lower"))
                i = 2;
            else
                i = 0;
        }
        return i;
    }

    private void parseAddrs(JSONObject jsonobject)
        throws JSONException
    {
        // turnaddrs is required, so a missing key fails the whole constructor; each entry must
        // itself be an array of strings.
        JSONArray turnArray = jsonobject.getJSONArray("turnaddrs");
        List groups = new ArrayList();
        for (int j = 0; j < turnArray.length(); j++)
        {
            List group = new ArrayList();
            JSONArray addrs = turnArray.getJSONArray(j);
            for (int k = 0; k < addrs.length(); k++)
                group.add(addrs.getString(k));

            // Empty groups are dropped; for example [["a","b"],[]] yields one group of two
            // addresses.
            if (group.size() > 0)
                groups.add(group);
        }

        if (groups.size() > 0)
            turnAddrs = groups;
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!jsonobject.isNull("proxyaddrs"))
            {
                List proxies = new ArrayList();
                JSONArray proxyArray = jsonobject.getJSONArray("proxyaddrs");
                for (int i = 0; i < proxyArray.length(); i++)
                    proxies.add(proxyArray.getString(i));

                if (proxies.size() > 0)
                    proxyAddrs = proxies;
            }
        }
        catch (Exception exception)
        {
            // A bad proxy entry leaves proxyAddrs null but keeps the TURN groups already stored.
            exception.printStackTrace();
        }
    }

    /**
     * First collects the video and audio arrays into maps keyed by each item's net value, then
     * copies the recognised keys into videoParam and audioParam.
     */
    private void parseCodecConfig(JSONObject jsonobject)
    {
        Map map = new HashMap();
        if (jsonobject != null)
        {
            try
            {
                if (!jsonobject.isNull("video"))
                {
                    JSONArray videoArray = jsonobject.getJSONArray("video");
                    Map videoRates = new HashMap();
                    for (int i = 0; i < videoArray.length(); i++)
                    {
                        JSONObject item = videoArray.getJSONObject(i);
                        if (item != null)
                        {
                            RtcConfig.CodecBitrate codecbitrate = new RtcConfig.CodecBitrate();
                            codecbitrate.operation = parseOperation(item.getString("op"));
                            codecbitrate.value = item.getInt("rate");
                            String net = item.getString("net");
                            // A repeated net value overwrites the earlier entry, so the last one
                            // wins.
                            videoRates.put(net, codecbitrate);
                        }
                    }

                    // The map entry is added only after the whole array parsed, so a JSONException
                    // partway through drops every rate for that media.
                    map.put("video", videoRates);
                }
                if (!jsonobject.isNull("audio"))
                {
                    JSONArray audioArray = jsonobject.getJSONArray("audio");
                    Map audioRates = new HashMap();
                    for (int j = 0; j < audioArray.length(); j++)
                    {
                        JSONObject item = audioArray.getJSONObject(j);
                        if (item != null)
                        {
                            RtcConfig.CodecBitrate codecbitrate = new RtcConfig.CodecBitrate();
                            codecbitrate.operation = parseOperation(item.getString("op"));
                            codecbitrate.value = item.getInt("rate");
                            String net = item.getString("net");
                            audioRates.put(net, codecbitrate);
                        }
                    }

                    map.put("audio", audioRates);
                }
                if (!jsonobject.isNull("net"))
                {
                    JSONObject netObject = jsonobject.getJSONObject("net");
                    if (!netObject.isNull("p2p"))
                    {
                        // netParam is created on first need and shared by the p2p and dtunnel
                        // flags.
                        if (netParam == null)
                            netParam = new RtcConfig.NetOptionalParam();
                        netParam.p2p = new RtcConfig.NetOptionalParam.P2PStatus();
                        netParam.p2p.enable = netObject.getBoolean("p2p");
                    }
                    if (!netObject.isNull("dtunnel"))
                    {
                        if (netParam == null)
                            netParam = new RtcConfig.NetOptionalParam();
                        netParam.dTunnel = new RtcConfig.NetOptionalParam.DTunnel();
                        netParam.dTunnel.enable = netObject.getBoolean("dtunnel");
                    }
                    if (!netObject.isNull("record"))
                        record = netObject.getBoolean("record");
                }
            }
            catch (JSONException jsonexception)
            {
                // Whatever was stored before the failure, such as a completed video map or
                // netParam flags, is kept, and parsing stops here.
                jsonexception.printStackTrace();
            }
        }
        Map videoMap = (Map)map.get("video");
        Map audioMap = (Map)map.get("audio");
        // videoParam is created whenever a video array parsed, even if none of cellular, ethernet
        // or wifi appear, and other net keys are ignored. Example: op upper, rate 800, net wifi
        // sets bitrateWifi to operation 1 and value 800.
        if (videoMap != null)
        {
            if (videoParam == null)
                videoParam = new RtcConfig.VideoOptionalParam();
            if (videoMap.containsKey("cellular"))
                videoParam.bitrateCellular = (RtcConfig.CodecBitrate)videoMap.get("cellular");
            if (videoMap.containsKey("ethernet"))
                videoParam.bitrateEthernet = (RtcConfig.CodecBitrate)videoMap.get("ethernet");
            if (videoMap.containsKey("wifi"))
                videoParam.bitrateWifi = (RtcConfig.CodecBitrate)videoMap.get("wifi");
        }
        if (audioMap != null)
        {
            if (audioParam == null)
                audioParam = new RtcConfig.AudioOptionalParam();
            // Audio recognises only 2g, 3g, 4g and wifi as net keys.
            if (audioMap.containsKey("2g"))
                audioParam.bitrate2G = (RtcConfig.CodecBitrate)audioMap.get("2g");
            if (audioMap.containsKey("3g"))
                audioParam.bitrate3G = (RtcConfig.CodecBitrate)audioMap.get("3g");
            if (audioMap.containsKey("4g"))
                audioParam.bitrate4G = (RtcConfig.CodecBitrate)audioMap.get("4g");
            if (audioMap.containsKey("wifi"))
                audioParam.bitrateWifi = (RtcConfig.CodecBitrate)audioMap.get("wifi");
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }
}
