package com.tencent.qqpinyin.report.sogou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpinyin.task.QTaskService;

/**
 * Turns a settings broadcast into one usage count. The int extra "Action" picks a counter key that
 * is handed to ReportManager.addCount. Each broadcast adds at most one count, except action 24,
 * which triggers the daily app pingback instead.
 */
public class SettingProcessBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the "Action" extra reads as 0, which no case handles, so it counts
        // nothing. The value must agree with what sendSettingBroadcast puts under the same extra
        // name.
        int push = intent.getIntExtra("Action", 0);

        // Action numbers and counter keys are not in step. Keys skip and sometimes run backwards
        // (73 counts b241 while 74 counts b239), so a key can never be computed from the action
        // number, and each pair must be kept as written.
        switch (push) {
        case 1:
            ReportManager.getInstance().addCount("b18");
            break;

        case 2:
            ReportManager.getInstance().addCount("b70");
            break;

        case 3:
            ReportManager.getInstance().addCount("b71");
            break;

        case 4:
            ReportManager.getInstance().addCount("b72");
            break;

        case 5:
            ReportManager.getInstance().addCount("b73");
            break;

        case 6:
            ReportManager.getInstance().addCount("b74");
            break;

        case 7:
            ReportManager.getInstance().addCount("b82");
            break;

        case 8:
            ReportManager.getInstance().addCount("b102");
            break;

        case 9:
            ReportManager.getInstance().addCount("b103");
            break;

        case 10:
            ReportManager.getInstance().addCount("b104");
            break;

        case 11:
            ReportManager.getInstance().addCount("b105");
            break;

        case 12:
            ReportManager.getInstance().addCount("b107");
            break;

        case 13:
            ReportManager.getInstance().addCount("b114");
            break;

        case 14:
            ReportManager.getInstance().addCount("b115");
            break;

        case 15:
            ReportManager.getInstance().addCount("b116");
            break;

        case 16:
            ReportManager.getInstance().addCount("b117");
            break;

        case 17:
            ReportManager.getInstance().addCount("b128");
            break;

        case 18:
            ReportManager.getInstance().addCount("b129");
            break;

        case 19:
            ReportManager.getInstance().addCount("b130");
            break;

        case 20:
            ReportManager.getInstance().addCount("b131");
            break;
        case 21:
            ReportManager.getInstance().addCount("b142");
            break;
        case 22:
            ReportManager.getInstance().addCount("b143");
            break;
        case 23:
            ReportManager.getInstance().addCount("b144");
            break;
        // Action 24 counts no key. It asks the scheduler whether the app pingback already went out
        // today, and only queues the report if it has not.
        case 24: {
            // scheduler is captured by the anonymous Runnable, so it has to stay effectively
            // final; reassigning it would not compile.
            ReportManager scheduler = ReportManager.getInstance(context);

            if (!scheduler.isAppAliveToday()) {
                // onReceive runs on the main thread, so the report is handed to QTaskService to
                // run later instead of inline. The receiver returns before the report completes.
                QTaskService.submit(new Runnable() {
                    @Override
                    public final void run() {
                        scheduler.reportAppAlive();
                    }
                });
            }


        }
        // This break sits outside the closing brace, since the block only scopes the local
        // variable. Without it, case 24 would fall through into case 25 and also count b156.
        break;
        case 25:
            ReportManager.getInstance().addCount("b156");
            break;
        case 26:
            ReportManager.getInstance().addCount("b157");
            break;
        case 27:
            ReportManager.getInstance().addCount("b158");
            break;
        case 28:
            ReportManager.getInstance().addCount("b159");
            break;
        case 29:
            ReportManager.getInstance().addCount("b160");
            break;
        case 30:
            ReportManager.getInstance().addCount("b161");
            break;
        case 31:
            ReportManager.getInstance().addCount("b162");
            break;
        case 32:
            ReportManager.getInstance().addCount("b163");
            break;
        case 33:
            ReportManager.getInstance().addCount("b164");
            break;
        case 34:
            ReportManager.getInstance().addCount("b165");
            break;
        case 35:
            ReportManager.getInstance().addCount("b166");
            break;
        case 36:
            ReportManager.getInstance().addCount("b167");
            break;
        case 37:
            ReportManager.getInstance().addCount("b168");
            break;
        case 38:
            ReportManager.getInstance().addCount("b169");
            break;
        case 39:
            ReportManager.getInstance().addCount("b170");
            break;
        case 40:
            ReportManager.getInstance().addCount("b171");
            break;
        case 41:
            ReportManager.getInstance().addCount("b172");
            break;
        case 42:
            ReportManager.getInstance().addCount("b173");
            break;
        case 43:
            ReportManager.getInstance().addCount("b174");
            break;
        case 44:
            ReportManager.getInstance().addCount("b175");
            break;
        case 45:
            ReportManager.getInstance().addCount("b176");
            break;
        case 46:
            ReportManager.getInstance().addCount("b177");
            break;
        case 47:
            ReportManager.getInstance().addCount("b178");
            break;
        case 48:
            ReportManager.getInstance().addCount("b179");
            break;
        case 49:
            ReportManager.getInstance().addCount("b180");
            break;
        case 50:
            ReportManager.getInstance().addCount("b181");
            break;
        case 51:
            ReportManager.getInstance().addCount("b182");
            break;
        case 52:
            ReportManager.getInstance().addCount("b183");
            break;
        case 53:
            ReportManager.getInstance().addCount("b184");
            break;

        // Numbers 54 to 56 have no case and fall to default, so sending them counts nothing.
        // Adding one means adding a case, not shifting the existing ones. As in the other braced
        // cases, the braces only add a scope, and the break after them still ends the case.
        case 57: {
            ReportManager.getInstance().addCount("b188");
        }
        break;
        case 58: {
            ReportManager.getInstance().addCount("b189");
        }
        break;
        case 59:
            ReportManager.getInstance().addCount("b190");
            break;
        case 60:
            ReportManager.getInstance().addCount("b191");
            break;
        case 61:
            ReportManager.getInstance().addCount("b192");
            break;
        case 62:
            ReportManager.getInstance().addCount("b193");
            break;
        case 63:
            ReportManager.getInstance().addCount("b194");
            break;
        case 64: {
            ReportManager.getInstance().addCount("b216");
        }
        break;
        case 65: {
            ReportManager.getInstance().addCount("b217");
        }
        break;
        case 66: {
            ReportManager.getInstance().addCount("b218");
        }
        break;
        case 67: {
            ReportManager.getInstance().addCount("b219");
        }
        break;
        case 68: {
            ReportManager.getInstance().addCount("b220");
        }
        break;
        case 69: {
            ReportManager.getInstance().addCount("b221");
        }
        break;
        case 70: {
            ReportManager.getInstance().addCount("b227");
        }
        break;
        case 71: {
            ReportManager.getInstance().addCount("b228");
        }
        break;
        case 72: {
            ReportManager.getInstance().addCount("b238");
        }
        break;
        case 73: {
            ReportManager.getInstance().addCount("b241");
        }
        break;
        case 74: {
            ReportManager.getInstance().addCount("b239");
        }
        break;
        case 75: {
            ReportManager.getInstance().addCount("b240");
        }
        break;
        case 76: {
            ReportManager.getInstance().addCount("b237");
        }
        break;

        // 77 has no case either and counts nothing.
        case 78: {
            ReportManager.getInstance().addCount("b233");
        }
        break;
        case 79: {
            ReportManager.getInstance().addCount("b262");
        }
        break;
        case 80: {
            ReportManager.getInstance().addCount("b263");
        }
        break;
        case 81: {
            ReportManager.getInstance().addCount("b264");
        }
        break;
        case 82: {
            ReportManager.getInstance().addCount("b265");
        }
        break;
        case 83: {
            ReportManager.getInstance().addCount("b266");
        }
        break;
        case 84: {
            ReportManager.getInstance().addCount("b267");
        }
        break;
        case 85: {
            ReportManager.getInstance().addCount("b268");
        }
        break;
        case 86: {
            ReportManager.getInstance().addCount("b269");
        }
        break;
        case 87: {
            ReportManager.getInstance().addCount("b270");
        }
        break;
        case 88: {
            ReportManager.getInstance().addCount("b271");
        }
        break;
        case 89: {
            ReportManager.getInstance().addCount("b272");
        }
        break;
        case 90: {
            ReportManager.getInstance().addCount("b273");
        }
        break;
        case 91: {
            ReportManager.getInstance().addCount("b274");
        }
        break;
        case 92: {
            ReportManager.getInstance().addCount("b275");
        }
        break;
        case 93: {
            ReportManager.getInstance().addCount("b276");
        }
        break;
        case 94: {
            ReportManager.getInstance().addCount("b277");
        }
        break;
        case 95: {
            ReportManager.getInstance().addCount("b278");
        }
        break;
        case 96: {
            ReportManager.getInstance().addCount("b279");
        }
        break;
        case 97: {
            ReportManager.getInstance().addCount("b280");
        }
        break;
        case 98: {
            ReportManager.getInstance().addCount("b281");
        }
        break;
        case 99: {
            ReportManager.getInstance().addCount("b282");
        }
        break;
        case 100: {
            ReportManager.getInstance().addCount("b283");
        }
        break;
        case 101: {
            ReportManager.getInstance().addCount("b284");
        }
        break;
        case 102: {
            ReportManager.getInstance().addCount("b285");
        }
        break;
        case 103: {
            ReportManager.getInstance().addCount("b286");
        }
        break;
        case 104: {
            ReportManager.getInstance().addCount("b287");
        }
        break;
        case 105: {
            ReportManager.getInstance().addCount("b288");
        }
        break;
        case 106: {
            ReportManager.getInstance().addCount("b289");
        }
        break;
        case 107: {
            ReportManager.getInstance().addCount("b290");
        }
        break;
        case 108: {
            ReportManager.getInstance().addCount("b291");
        }
        break;
        case 109: {
            ReportManager.getInstance().addCount("b292");
        }
        break;
        case 110:
            ReportManager.getInstance().addCount("b313");
            break;
        case 111:
            ReportManager.getInstance().addCount("b314");
            break;
        case 112:
            ReportManager.getInstance().addCount("b315");
            break;
        case 113:
            ReportManager.getInstance().addCount("b316");
            break;
        case 114:
            ReportManager.getInstance().addCount("b317");
            break;
        case 115:
            // 115 counts b307, below the keys of 110 to 114; the pairing is fixed per action, not
            // ordered.
            ReportManager.getInstance().addCount("b307");
            break;
        // 116 to 120 have no case, so they count nothing.
        case 121:
            ReportManager.getInstance().addCount("b319");
            break;
        case 122:
            // 122 uses a much lower key, b59. Every key appears in exactly one case of this
            // switch.
            ReportManager.getInstance().addCount("b59");
            break;
        case 123: {
            ReportManager.getInstance().addCount("b335");
        }
        break;
        case 124: {
            ReportManager.getInstance().addCount("b336");
        }
        break;
        case 125: {
            ReportManager.getInstance().addCount("b337");
        }
        break;
        case 126: {
            ReportManager.getInstance().addCount("b338");
        }
        break;
        case 127: {
            ReportManager.getInstance().addCount("b339");
        }
        break;
        case 128: {
            ReportManager.getInstance().addCount("b340");
        }
        break;
        case 129: {
            ReportManager.getInstance().addCount("b341");
        }
        break;
        case 130: {
            ReportManager.getInstance().addCount("b342");
        }
        break;
        case 131: {
            ReportManager.getInstance().addCount("b343");
        }
        break;
        case 132: {
            ReportManager.getInstance().addCount("b344");
        }
        break;
        case 133: {
            ReportManager.getInstance().addCount("b345");
        }
        break;
        case 134: {
            ReportManager.getInstance().addCount("b346");
        }
        break;
        case 135: {
            ReportManager.getInstance().addCount("b347");
        }
        break;
        case 136: {
            ReportManager.getInstance().addCount("b348");
        }
        break;
        case 137: {
            ReportManager.getInstance().addCount("b357");
        }
        break;
        case 138: {
            ReportManager.getInstance().addCount("b364");
        }
        break;
        // 139 has no case; 140 follows 138 directly.
        case 140: {
            ReportManager.getInstance().addCount("b366");
        }
        break;
        case 141: {
            ReportManager.getInstance().addCount("b402");
        }
        break;
        case 142: {
            ReportManager.getInstance().addCount("b403");
        }
        break;
        case 143: {
            ReportManager.getInstance().addCount("b404");
        }
        break;
        case 144: {
            ReportManager.getInstance().addCount("b405");
        }
        break;


        case 145:
            ReportManager.getInstance().addCount("b420");
            break;
        case 146:
            ReportManager.getInstance().addCount("b421");
            break;
        case 147:
            ReportManager.getInstance().addCount("b422");
            break;
        case 148:
            ReportManager.getInstance().addCount("b423");
            break;
        case 149:
            ReportManager.getInstance().addCount("b424");
            break;
        case 150:
            ReportManager.getInstance().addCount("b452");
            break;
        // Any other value, including 0, negatives and numbers above 150, is ignored without any
        // record.
        default:
            break;
        }

    }

    /**
     * Sends the broadcast this receiver decodes. A null context sends nothing and reports no
     * error.
     */
    public static void sendSettingBroadcast(Context context, int action) {
        if (context != null) {
            Intent broad = new Intent();
            // The intent names only an action, with no package or component, so it reaches every
            // receiver registered for this action string. This receiver sees it only if its filter
            // uses exactly this string.
            broad.setAction("com.tencent.qqpinyin.setting_action");
            // The extra name must stay "Action" to match the lookup in onReceive. Values with no
            // case there are dropped.
            broad.putExtra("Action", action);
            context.sendBroadcast(broad);
        }
    }

}
