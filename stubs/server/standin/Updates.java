package standin;

import org.json.JSONObject;

/**
 * App updates and the offline voice downloads (part of the stand-in for the app's servers):
 * <ul>
 * <li>POST api.example/update, a JSON body {Cmd, GUID, CVer, ...} (UpdateService.requestUpdate):
 * when CVer ("versionName.versionCode") is older than the version of data/updates/latest.json,
 * {ErrCode: 0, Flags: 1, NewVer, DownloadUrl, Desp}, the package (placeholder) on the file host
 * under updates/; else Flags 0.</li>
 * <li>GET cdn.example/model2.0.awb (VoiceDownloadManager), cdn2.model-download.example/model.awb
 * (ModelDownloader) and dl.pinyin.evrovan.com/wapdl/offlinespeech/service_qq.apk: the offline voice
 * model and plug-in from data/files/voice (placeholders; the app checks only that they are not
 * empty).</li>
 * </ul>
 */
class Updates extends Area {

    Updates(Store store) {
        super(store);
        on("api.example/update", this::check);
        on("cdn.example/model2.0.awb", call -> file("voice/model2.0.awb"));
        on("cdn2.model-download.example/model.awb", call -> file("voice/model2.0.awb"));
        on("dl.pinyin.evrovan.com/wapdl/offlinespeech/service_qq.apk", call -> file("voice/service_qq.apk"));
    }

    private Answer check(Call call) throws Exception {
        JSONObject latest = store.json("updates/latest.json");
        String newest = latest.getString("version");
        String current = new JSONObject(call.text()).optString("CVer");
        JSONObject answer = new JSONObject().put("ErrCode", 0);
        if (compare(current, newest) < 0) {
            answer.put("Flags", 1).put("NewVer", newest).put("Desp", latest.getString("desp"))
                    .put("DownloadUrl", Store.fileUrl("updates/qqinput-" + newest + ".apk"));
        } else {
            answer.put("Flags", 0);
        }
        return Answer.json(answer);
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Answer file(String path) throws Exception {
        byte[] bytes = store.getFile(path);
        return bytes == null ? Answer.notFound() : Answer.bytes("application/octet-stream", bytes);
    }
}
