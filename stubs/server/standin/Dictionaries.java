package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cell dictionary store and the hot words (part of the stand-in for the app's servers), from
 * data/dicts/catalogue.json and data/dicts/hotwords.json:
 * <ul>
 * <li>POST api.example/cata_dict_new, a JSON body {ServiceID, Cmd, DictID, ...}
 * (DictConfigClient), answered {ErrorCode, ...}: Cmd 0 for "index_trim.xml" gives the catalogue's
 * Version, for a node the page Page/Count of its dictionaries as catalogue XML in Content; Cmd 1
 * for "index_trim.xml" gives the catalogue (each sub-category with its first page of
 * dictionaries, its number the count it holds), for a node all of its dictionaries, both as a
 * JSON header, a zero char and the XML (the form the client splits); Cmd 2 {Version} gives Flags
 * 1 when the dictionary is newer; Cmd 3 counts a download; Cmd 4 gives the dictionaries whose
 * name holds DictID as a keyword, inside an l_type (ErrorCode 2: none).</li>
 * <li>GET files.example/download?dict_id= : data {"dl_url"} of that dictionary's file.</li>
 * <li>GET config.example/hotwords?date= : the hot words dated after date, and the latest date.</li>
 * </ul>
 * Each dictionary's file is made in the plain form the engine stand-in reads (UTF-8 lines "code
 * word") and kept on the file host at dicts/&lt;id&gt;.scel.
 */
class Dictionaries extends Area {

    private static final String INDEX = "index_trim.xml";
    private static final int PAGE = 2;

    private final String version;
    private final List<String> hot = new ArrayList<>();
    /** Categories, sub-categories and dictionaries by id, each a JSON object of the catalogue. */
    private final Map<String, JSONObject> nodes = new LinkedHashMap<>();
    private final List<JSONObject> categories;
    private final Map<String, Integer> downloads = new LinkedHashMap<>();

    Dictionaries(Store store) throws Exception {
        super(store);
        JSONObject catalogue = store.json("dicts/catalogue.json");
        version = catalogue.getString("version");
        categories = Store.objects(catalogue.getJSONArray("categories"));
        for (JSONObject category : categories) {
            nodes.put(category.getString("id"), category);
            for (JSONObject sub : Store.objects(category.getJSONArray("subs"))) {
                nodes.put(sub.getString("id"), sub);
                for (JSONObject dict : Store.objects(sub.getJSONArray("dicts"))) {
                    nodes.put(dict.getString("id"), dict);
                    StringBuilder file = new StringBuilder();
                    JSONArray words = dict.getJSONArray("words");
                    for (int i = 0; i < words.length(); i++) {
                        file.append(words.getJSONArray(i).getString(0)).append(' ')
                                .append(words.getJSONArray(i).getString(1)).append('\n');
                    }
                    store.putFile(fileOf(dict), file.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        for (int i = 0; i < catalogue.getJSONArray("hot").length(); i++) {
            hot.add(catalogue.getJSONArray("hot").getString(i));
        }
        on("api.example/cata_dict_new", this::command);
        on("files.example/download", this::downloadUrl);
        on("config.example/hotwords", this::hotWords);
    }

    private static String fileOf(JSONObject dict) throws JSONException {
        return "dicts/" + dict.getString("id") + ".scel";
    }

    private Answer command(Call call) throws Exception {
        JSONObject request = new JSONObject(call.text());
        String id = request.optString("DictID");
        JSONObject node = nodes.get(id);
        JSONObject answer = new JSONObject().put("ErrorCode", 0);
        switch (request.optInt("Cmd", -1)) {
            case 0:
                if (INDEX.equals(id)) {
                    answer.put("Version", version);
                } else if (node != null) {
                    List<JSONObject> dicts = dictsOf(node);
                    int count = request.optInt("Count", dicts.size());
                    int from = Math.max(0, request.optInt("Page", 0)) * count;
                    answer.put("Content", xml(dicts.subList(Math.min(from, dicts.size()),
                            Math.min(from + count, dicts.size()))));
                } else {
                    answer.put("ErrorCode", 2);
                }
                break;
            case 1:
                if (INDEX.equals(id)) {
                    answer.put("Content", "{\"Version\":\"" + version + "\"}\u0000" + index());
                } else if (node != null) {
                    answer.put("Content", "{\"DictID\":\"" + id + "\"}\u0000" + xml(dictsOf(node)));
                } else {
                    answer.put("ErrorCode", 2);
                }
                break;
            case 2:
                if (node == null) {
                    answer.put("ErrorCode", 2);
                    break;
                }
                int newer = node.optInt("version", 1);
                answer.put("Flags", newer > request.optInt("Version", 0) ? 1 : 0).put("Version", newer)
                        .put("ModifyTime", "").put("Content", "");
                break;
            case 3:
                synchronized (downloads) {
                    downloads.merge(id, 1, Integer::sum);
                }
                break;
            case 4:
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject dict : nodes.values()) {
                    if (dict.has("words") && !id.isEmpty()
                            && dict.getString("name").toLowerCase().contains(id.toLowerCase())) {
                        found.add(dict);
                    }
                }
                // Found dictionaries come inside an l_type, where DictListParser reads them.
                answer.put("ErrorCode", found.isEmpty() ? 2 : 0).put("Content",
                        "<lexicon_type>" + xml(found, "l_type") + "</lexicon_type>");
                break;
            default:
                answer.put("ErrorCode", -1);
        }
        return Answer.json(answer);
    }

    /** The dictionaries under a node (itself, if it is one). */
    private List<JSONObject> dictsOf(JSONObject node) throws JSONException {
        List<JSONObject> dicts = new ArrayList<>();
        if (node.has("words")) {
            dicts.add(node);
        } else if (node.has("dicts")) {
            dicts.addAll(Store.objects(node.getJSONArray("dicts")));
        } else {
            for (JSONObject sub : Store.objects(node.getJSONArray("subs"))) {
                dicts.addAll(Store.objects(sub.getJSONArray("dicts")));
            }
        }
        return dicts;
    }

    /** The catalogue: the hot list (node 1.1), then each category, its sub-categories' first pages. */
    private String index() throws Exception {
        StringBuilder xml = new StringBuilder("<lexicon_type>");
        xml.append("<l_type id=\"1\" name=\"").append(b64("Hot")).append("\"><l_type id=\"1.1\" name=\"")
                .append(b64("Hot")).append("\" number=\"").append(hot.size()).append("\">");
        for (String id : hot) {
            file(xml, nodes.get(id));
        }
        xml.append("</l_type></l_type>");
        for (JSONObject category : categories) {
            xml.append("<l_type id=\"").append(category.getString("id")).append("\" name=\"")
                    .append(b64(category.getString("name"))).append("\" number=\"")
                    .append(dictsOf(category).size()).append("\">");
            for (JSONObject sub : Store.objects(category.getJSONArray("subs"))) {
                List<JSONObject> dicts = dictsOf(sub);
                xml.append("<l_type id=\"").append(sub.getString("id")).append("\" name=\"")
                        .append(b64(sub.getString("name"))).append("\" number=\"").append(dicts.size()).append("\">");
                for (JSONObject dict : dicts.subList(0, Math.min(PAGE, dicts.size()))) {
                    file(xml, dict);
                }
                xml.append("</l_type>");
            }
            xml.append("</l_type>");
        }
        return xml.append("</lexicon_type>").toString();
    }

    private String xml(List<JSONObject> dicts) throws Exception {
        return xml(dicts, "lexicon_type");
    }

    /** The dictionaries as l_file elements inside one element of the given name. */
    private String xml(List<JSONObject> dicts, String element) throws Exception {
        StringBuilder xml = new StringBuilder("<" + element + ">");
        for (JSONObject dict : dicts) {
            file(xml, dict);
        }
        return xml.append("</").append(element).append(">").toString();
    }

    /** One dictionary as an l_file element (LexiconManager, DictListParser). */
    private void file(StringBuilder xml, JSONObject dict) throws Exception {
        JSONArray words = dict.getJSONArray("words");
        String id = dict.getString("id");
        int downloaded;
        synchronized (downloads) {
            downloaded = downloads.getOrDefault(id, 0);
        }
        xml.append("<l_file id=\"").append(id).append("\" dic_id=\"").append(id).append("\" name=\"").append(b64(dict.getString("name")))
                .append("\" wordnumber=\"").append(words.length())
                .append("\" size=\"").append(store.getFile(fileOf(dict)).length)
                .append("\" downloadnum=\"").append(downloaded)
                .append("\" descr=\"").append(escape(dict.optString("descr")))
                .append("\" version=\"").append(dict.optInt("version", 1))
                .append("\" url=\"").append(Store.fileUrl(fileOf(dict)))
                .append("\" author=\"").append(b64(dict.optString("author")))
                .append("\" example=\"").append(b64(words.getJSONArray(0).getString(1)))
                .append("\"/>");
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** files.example/download?dict_id= : {"data": "{\"dl_url\": ...}"} (DictConfigClient.getDownloadUrl). */
    private Answer downloadUrl(Call call) throws JSONException {
        JSONObject dict = nodes.get(String.valueOf(call.param("dict_id")));
        if (dict == null || !dict.has("words")) {
            return Answer.fail(404, "no such dictionary");
        }
        return Answer.ok(new JSONObject().put("dl_url", Store.fileUrl(fileOf(dict))).toString());
    }

    /** config.example/hotwords?date= : {total, date, words [{word, pinyin}]} after that date (WordPack). */
    private Answer hotWords(Call call) throws Exception {
        String since = call.param("date") == null ? "0" : call.param("date");
        String latest = since;
        JSONArray words = new JSONArray();
        for (JSONObject word : Store.objects(store.json("dicts/hotwords.json").getJSONArray("words"))) {
            String date = word.getString("date");
            if (date.compareTo(since) > 0) {
                words.put(new JSONObject().put("word", word.getString("word")).put("pinyin", word.getString("pinyin")));
                latest = date.compareTo(latest) > 0 ? date : latest;
            }
        }
        return Answer.json(new JSONObject().put("total", words.length()).put("date", latest).put("words", words));
    }
}
