package standin;

/**
 * Pingbacks and usage reports (part of the stand-in for the app's servers): only taken in. Each
 * is answered with an empty 200 and recorded in Store.taken() as "host/path".
 */
class Pingbacks extends Area {

    Pingbacks(Store store) {
        super(store);
        for (String where : new String[] {"ping.example/*", "collect.example/q", "stats.example/pingback.gif",
                "example.com/stats*", "example.com/SogouServlet*", "config.example/ime/android/data_receiver",
                "get.report.example/q", "pingback.report.example/pingback.gif", "qqpy.evrovan.com/pingback.gif",
                "upload.example/q", "report.example/pingback.gif", "crashlog.example/*",
                "config.example/input/android/crash_report"}) {
            on(where, this::take);
        }
    }

    private Answer take(Call call) {
        store.take(call.host + call.path);
        return Answer.taken();
    }
}
