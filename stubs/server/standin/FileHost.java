package standin;

/**
 * The stand-in server's file host (part of the stand-in for the app's servers): GET
 * https://static.example/&lt;path&gt; answers the file the Store keeps under that path or the data
 * file data/files/&lt;path&gt;: pictures, skin packages and the other files the JSON answers name.
 * It also serves https://cdn.ime.example/shenrenweibo.png, the keyboard's share picture for Weibo
 * (data/files/shenrenweibo.png, a plain placeholder).
 */
class FileHost extends Area {

    FileHost(Store store) {
        super(store);
        on(Store.FILE_HOST + "/*", this::file);
        on("cdn.ime.example/shenrenweibo.png", this::file);
    }

    private Answer file(Call call) throws Exception {
        byte[] bytes = store.getFile(call.path.substring(1));
        if (bytes == null) {
            return Answer.notFound();
        }
        String type = call.path.endsWith(".png") ? "image/png" : "application/octet-stream";
        return Answer.bytes(type, bytes);
    }
}
