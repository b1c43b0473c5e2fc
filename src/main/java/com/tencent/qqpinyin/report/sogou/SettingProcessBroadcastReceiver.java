/*
 * Maps an integer action number from a broadcast to a pingback counter key through one large
 * switch. sendSettingBroadcast is the sending side: it puts the number under the same "Action"
 * extra that onReceive reads. In most cases a key string is passed to the logger, fetched anew in
 * each case. Action 24 asks ReportManager whether the daily alive report has been made and, if
 * not, queues it on QTaskService. Numbers without a case are ignored.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpinyin.pingback.action.PingbackLogger.PingbackLoggerHolder;
import com.tencent.qqpinyin.task.QTaskService;

/**
 * Turns a settings broadcast into one usage count. The int extra "Action" picks a counter key that
 * is handed to the B-class pingback logger. Each broadcast adds at most one count, except action 24,
 * which triggers the daily app pingback instead.
 */
public class SettingProcessBroadcastReceiver extends BroadcastReceiver {
    /**
     * The key comes only from the literal in the matching case; no key is computed from the action
     * number, so adding an action means adding a case with its own literal.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the broadcast has no "Action" extra, the value is 0, which has no case and reaches
        // default.
        int push = intent.getIntExtra("Action", 0);

        switch (push) {
        // Action 1 maps to b18, alone before the run that starts at action 2.
        case 1:
            PingbackLoggerHolder.getInstance(context).log("b18");
            break;

        // Actions 2 to 6 map in order to b70 to b74. Example: action 4 gives b70 + (4 − 2) = b72.
        case 2:
            PingbackLoggerHolder.getInstance(context).log("b70");
            break;

        case 3:
            PingbackLoggerHolder.getInstance(context).log("b71");
            break;

        case 4:
            PingbackLoggerHolder.getInstance(context).log("b72");
            break;

        case 5:
            PingbackLoggerHolder.getInstance(context).log("b73");
            break;

        case 6:
            PingbackLoggerHolder.getInstance(context).log("b74");
            break;

        // Action 7 maps to b82, which jumps ahead of the b74 used by action 6.
        case 7:
            PingbackLoggerHolder.getInstance(context).log("b82");
            break;

        // Actions 8 to 11 map in order to b102 to b105.
        case 8:
            PingbackLoggerHolder.getInstance(context).log("b102");
            break;

        case 9:
            PingbackLoggerHolder.getInstance(context).log("b103");
            break;

        case 10:
            PingbackLoggerHolder.getInstance(context).log("b104");
            break;

        case 11:
            PingbackLoggerHolder.getInstance(context).log("b105");
            break;

        // Action 12 maps to b107, skipping b106.
        case 12:
            PingbackLoggerHolder.getInstance(context).log("b107");
            break;

        // Actions 13 to 16 map in order to b114 to b117.
        case 13:
            PingbackLoggerHolder.getInstance(context).log("b114");
            break;

        case 14:
            PingbackLoggerHolder.getInstance(context).log("b115");
            break;

        case 15:
            PingbackLoggerHolder.getInstance(context).log("b116");
            break;

        case 16:
            PingbackLoggerHolder.getInstance(context).log("b117");
            break;

        // Actions 17 to 20 map in order to b128 to b131.
        case 17:
            PingbackLoggerHolder.getInstance(context).log("b128");
            break;

        case 18:
            PingbackLoggerHolder.getInstance(context).log("b129");
            break;

        case 19:
            PingbackLoggerHolder.getInstance(context).log("b130");
            break;

        case 20:
            PingbackLoggerHolder.getInstance(context).log("b131");
            break;
        // Actions 21 to 23 map in order to b142 to b144.
        case 21:
            PingbackLoggerHolder.getInstance(context).log("b142");
            break;
        case 22:
            PingbackLoggerHolder.getInstance(context).log("b143");
            break;
        case 23:
            PingbackLoggerHolder.getInstance(context).log("b144");
            break;
        // Action 24 logs no key. It gets the ReportManager for this context instead.
        case 24: {
            ReportManager scheduler = ReportManager.getInstance(context);

            // The check runs when the broadcast is received. When the app has already been
            // reported alive today, nothing is queued and nothing else happens for this broadcast.
            if (!scheduler.isAppAliveToday()) {
                // The anonymous Runnable captures scheduler, which Java allows only because the
                // local is never reassigned. reportAppAlive runs whenever QTaskService runs the
                // task, not inside this call.
                QTaskService.enqueue(new Runnable() {
                    @Override
                    public final void run() {
                        scheduler.reportAppAlive();
                    }
                });
            }


        }
        // This break sits outside the braces of case 24. Without it, control would fall into case
        // 25 and also log b156.
        break;
        // Actions 25 to 53 map in order to b156 to b184. Example: action 39 gives b156 + (39 − 25)
        // = b170, matching its case.
        case 25:
            PingbackLoggerHolder.getInstance(context).log("b156");
            break;
        case 26:
            PingbackLoggerHolder.getInstance(context).log("b157");
            break;
        case 27:
            PingbackLoggerHolder.getInstance(context).log("b158");
            break;
        case 28:
            PingbackLoggerHolder.getInstance(context).log("b159");
            break;
        case 29:
            PingbackLoggerHolder.getInstance(context).log("b160");
            break;
        case 30:
            PingbackLoggerHolder.getInstance(context).log("b161");
            break;
        case 31:
            PingbackLoggerHolder.getInstance(context).log("b162");
            break;
        case 32:
            PingbackLoggerHolder.getInstance(context).log("b163");
            break;
        case 33:
            PingbackLoggerHolder.getInstance(context).log("b164");
            break;
        case 34:
            PingbackLoggerHolder.getInstance(context).log("b165");
            break;
        case 35:
            PingbackLoggerHolder.getInstance(context).log("b166");
            break;
        case 36:
            PingbackLoggerHolder.getInstance(context).log("b167");
            break;
        case 37:
            PingbackLoggerHolder.getInstance(context).log("b168");
            break;
        case 38:
            PingbackLoggerHolder.getInstance(context).log("b169");
            break;
        case 39:
            PingbackLoggerHolder.getInstance(context).log("b170");
            break;
        case 40:
            PingbackLoggerHolder.getInstance(context).log("b171");
            break;
        case 41:
            PingbackLoggerHolder.getInstance(context).log("b172");
            break;
        case 42:
            PingbackLoggerHolder.getInstance(context).log("b173");
            break;
        case 43:
            PingbackLoggerHolder.getInstance(context).log("b174");
            break;
        case 44:
            PingbackLoggerHolder.getInstance(context).log("b175");
            break;
        case 45:
            PingbackLoggerHolder.getInstance(context).log("b176");
            break;
        case 46:
            PingbackLoggerHolder.getInstance(context).log("b177");
            break;
        case 47:
            PingbackLoggerHolder.getInstance(context).log("b178");
            break;
        case 48:
            PingbackLoggerHolder.getInstance(context).log("b179");
            break;
        case 49:
            PingbackLoggerHolder.getInstance(context).log("b180");
            break;
        case 50:
            PingbackLoggerHolder.getInstance(context).log("b181");
            break;
        case 51:
            PingbackLoggerHolder.getInstance(context).log("b182");
            break;
        case 52:
            PingbackLoggerHolder.getInstance(context).log("b183");
            break;
        case 53:
            PingbackLoggerHolder.getInstance(context).log("b184");
            break;

        // Actions 54 to 56 have no case and reach default. Actions 57 to 63 map in order to b188
        // to b194.
        case 57: {
            PingbackLoggerHolder.getInstance(context).log("b188");
        }
        // As with case 24, the break after the closing brace is what stops the fall-through into
        // the next case.
        break;
        case 58: {
            PingbackLoggerHolder.getInstance(context).log("b189");
        }
        break;
        case 59:
            PingbackLoggerHolder.getInstance(context).log("b190");
            break;
        case 60:
            PingbackLoggerHolder.getInstance(context).log("b191");
            break;
        case 61:
            PingbackLoggerHolder.getInstance(context).log("b192");
            break;
        case 62:
            PingbackLoggerHolder.getInstance(context).log("b193");
            break;
        case 63:
            PingbackLoggerHolder.getInstance(context).log("b194");
            break;
        // Actions 64 to 69 map in order to b216 to b221.
        case 64: {
            PingbackLoggerHolder.getInstance(context).log("b216");
        }
        break;
        case 65: {
            PingbackLoggerHolder.getInstance(context).log("b217");
        }
        break;
        case 66: {
            PingbackLoggerHolder.getInstance(context).log("b218");
        }
        break;
        case 67: {
            PingbackLoggerHolder.getInstance(context).log("b219");
        }
        break;
        case 68: {
            PingbackLoggerHolder.getInstance(context).log("b220");
        }
        break;
        case 69: {
            PingbackLoggerHolder.getInstance(context).log("b221");
        }
        break;
        // Actions 70 and 71 map to b227 and b228.
        case 70: {
            PingbackLoggerHolder.getInstance(context).log("b227");
        }
        break;
        case 71: {
            PingbackLoggerHolder.getInstance(context).log("b228");
        }
        break;
        // Actions 72 to 76 are not in key order: 72 gives b238, 73 gives b241, 74 gives b239, 75
        // gives b240 and 76 gives b237. Renumbering them by pattern would change what is reported.
        case 72: {
            PingbackLoggerHolder.getInstance(context).log("b238");
        }
        break;
        case 73: {
            PingbackLoggerHolder.getInstance(context).log("b241");
        }
        break;
        case 74: {
            PingbackLoggerHolder.getInstance(context).log("b239");
        }
        break;
        case 75: {
            PingbackLoggerHolder.getInstance(context).log("b240");
        }
        break;
        case 76: {
            PingbackLoggerHolder.getInstance(context).log("b237");
        }
        break;

        // Action 77 has no case. Action 78 maps to b233, below the keys of actions 72 to 76.
        case 78: {
            PingbackLoggerHolder.getInstance(context).log("b233");
        }
        break;
        // Actions 79 to 109 map in order to b262 to b292. Example: action 100 gives b262 + (100 −
        // 79) = b283, matching its case.
        case 79: {
            PingbackLoggerHolder.getInstance(context).log("b262");
        }
        break;
        case 80: {
            PingbackLoggerHolder.getInstance(context).log("b263");
        }
        break;
        case 81: {
            PingbackLoggerHolder.getInstance(context).log("b264");
        }
        break;
        case 82: {
            PingbackLoggerHolder.getInstance(context).log("b265");
        }
        break;
        case 83: {
            PingbackLoggerHolder.getInstance(context).log("b266");
        }
        break;
        case 84: {
            PingbackLoggerHolder.getInstance(context).log("b267");
        }
        break;
        case 85: {
            PingbackLoggerHolder.getInstance(context).log("b268");
        }
        break;
        case 86: {
            PingbackLoggerHolder.getInstance(context).log("b269");
        }
        break;
        case 87: {
            PingbackLoggerHolder.getInstance(context).log("b270");
        }
        break;
        case 88: {
            PingbackLoggerHolder.getInstance(context).log("b271");
        }
        break;
        case 89: {
            PingbackLoggerHolder.getInstance(context).log("b272");
        }
        break;
        case 90: {
            PingbackLoggerHolder.getInstance(context).log("b273");
        }
        break;
        case 91: {
            PingbackLoggerHolder.getInstance(context).log("b274");
        }
        break;
        case 92: {
            PingbackLoggerHolder.getInstance(context).log("b275");
        }
        break;
        case 93: {
            PingbackLoggerHolder.getInstance(context).log("b276");
        }
        break;
        case 94: {
            PingbackLoggerHolder.getInstance(context).log("b277");
        }
        break;
        case 95: {
            PingbackLoggerHolder.getInstance(context).log("b278");
        }
        break;
        case 96: {
            PingbackLoggerHolder.getInstance(context).log("b279");
        }
        break;
        case 97: {
            PingbackLoggerHolder.getInstance(context).log("b280");
        }
        break;
        case 98: {
            PingbackLoggerHolder.getInstance(context).log("b281");
        }
        break;
        case 99: {
            PingbackLoggerHolder.getInstance(context).log("b282");
        }
        break;
        case 100: {
            PingbackLoggerHolder.getInstance(context).log("b283");
        }
        break;
        case 101: {
            PingbackLoggerHolder.getInstance(context).log("b284");
        }
        break;
        case 102: {
            PingbackLoggerHolder.getInstance(context).log("b285");
        }
        break;
        case 103: {
            PingbackLoggerHolder.getInstance(context).log("b286");
        }
        break;
        case 104: {
            PingbackLoggerHolder.getInstance(context).log("b287");
        }
        break;
        case 105: {
            PingbackLoggerHolder.getInstance(context).log("b288");
        }
        break;
        case 106: {
            PingbackLoggerHolder.getInstance(context).log("b289");
        }
        break;
        case 107: {
            PingbackLoggerHolder.getInstance(context).log("b290");
        }
        break;
        case 108: {
            PingbackLoggerHolder.getInstance(context).log("b291");
        }
        break;
        case 109: {
            PingbackLoggerHolder.getInstance(context).log("b292");
        }
        break;
        // Actions 110 to 114 map in order to b313 to b317.
        case 110:
            PingbackLoggerHolder.getInstance(context).log("b313");
            break;
        case 111:
            PingbackLoggerHolder.getInstance(context).log("b314");
            break;
        case 112:
            PingbackLoggerHolder.getInstance(context).log("b315");
            break;
        case 113:
            PingbackLoggerHolder.getInstance(context).log("b316");
            break;
        case 114:
            PingbackLoggerHolder.getInstance(context).log("b317");
            break;
        // Action 115 maps to b307, lower than the keys of actions 110 to 114.
        case 115:
            PingbackLoggerHolder.getInstance(context).log("b307");
            break;
        // Actions 116 to 120 have no case and reach default. Action 121 maps to b319.
        case 121:
            PingbackLoggerHolder.getInstance(context).log("b319");
            break;
        // Action 122 maps to b59, which lies outside the rising key order around it.
        case 122:
            PingbackLoggerHolder.getInstance(context).log("b59");
            break;
        // Actions 123 to 136 map in order to b335 to b348.
        case 123: {
            PingbackLoggerHolder.getInstance(context).log("b335");
        }
        break;
        case 124: {
            PingbackLoggerHolder.getInstance(context).log("b336");
        }
        break;
        case 125: {
            PingbackLoggerHolder.getInstance(context).log("b337");
        }
        break;
        case 126: {
            PingbackLoggerHolder.getInstance(context).log("b338");
        }
        break;
        case 127: {
            PingbackLoggerHolder.getInstance(context).log("b339");
        }
        break;
        case 128: {
            PingbackLoggerHolder.getInstance(context).log("b340");
        }
        break;
        case 129: {
            PingbackLoggerHolder.getInstance(context).log("b341");
        }
        break;
        case 130: {
            PingbackLoggerHolder.getInstance(context).log("b342");
        }
        break;
        case 131: {
            PingbackLoggerHolder.getInstance(context).log("b343");
        }
        break;
        case 132: {
            PingbackLoggerHolder.getInstance(context).log("b344");
        }
        break;
        case 133: {
            PingbackLoggerHolder.getInstance(context).log("b345");
        }
        break;
        case 134: {
            PingbackLoggerHolder.getInstance(context).log("b346");
        }
        break;
        case 135: {
            PingbackLoggerHolder.getInstance(context).log("b347");
        }
        break;
        case 136: {
            PingbackLoggerHolder.getInstance(context).log("b348");
        }
        break;
        // Actions 137 and 138 map to b357 and b364, which are not consecutive keys.
        case 137: {
            PingbackLoggerHolder.getInstance(context).log("b357");
        }
        break;
        case 138: {
            PingbackLoggerHolder.getInstance(context).log("b364");
        }
        break;
        // Action 139 has no case and reaches default. Action 140 maps to b366.
        case 140: {
            PingbackLoggerHolder.getInstance(context).log("b366");
        }
        break;
        // Actions 141 to 144 map in order to b402 to b405.
        case 141: {
            PingbackLoggerHolder.getInstance(context).log("b402");
        }
        break;
        case 142: {
            PingbackLoggerHolder.getInstance(context).log("b403");
        }
        break;
        case 143: {
            PingbackLoggerHolder.getInstance(context).log("b404");
        }
        break;
        case 144: {
            PingbackLoggerHolder.getInstance(context).log("b405");
        }
        break;


        // Actions 145 to 149 map in order to b420 to b424.
        case 145:
            PingbackLoggerHolder.getInstance(context).log("b420");
            break;
        case 146:
            PingbackLoggerHolder.getInstance(context).log("b421");
            break;
        case 147:
            PingbackLoggerHolder.getInstance(context).log("b422");
            break;
        case 148:
            PingbackLoggerHolder.getInstance(context).log("b423");
            break;
        case 149:
            PingbackLoggerHolder.getInstance(context).log("b424");
            break;
        // Action 150 maps to b452 and is the highest number with a case.
        case 150:
            PingbackLoggerHolder.getInstance(context).log("b452");
            break;
        // Catches 0, negative numbers, the unhandled numbers between cases and anything above 150.
        // No key is logged for them and no error is raised.
        default:
            break;
        }

    }

    /**
     * Builds an intent with the action string and the number. Nothing in this method checks that
     * the number has a case in onReceive.
     */
    public static void sendSettingBroadcast(Context context, int action) {
        // With a null context, nothing is sent and no exception is thrown.
        if (context != null) {
            Intent broad = new Intent();
            broad.setAction("com.tencent.qqpinyin.setting_action");
            // The extra name must match the "Action" read in onReceive exactly, or the receiver
            // sees the default 0 and logs nothing.
            broad.putExtra("Action", action);
            context.sendBroadcast(broad);
        }
    }

}
