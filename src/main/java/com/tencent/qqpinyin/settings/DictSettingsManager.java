/*
 * Runs the background work behind the dictionary and contact settings screens: downloading and
 * parsing the category catalog, checking for and downloading dictionary updates, importing
 * dictionary files, user dictionaries and contacts. Most operations show a progress or waiting
 * dialog, put a BaseTask on workerThread and often start a monitorThread that spins until the task
 * finishes and then forwards currentTask.getMessage() to a main-thread Handler. Each handler
 * branches on Message.what, updates or closes the dialog, shows an alert or toast, and sometimes
 * chains into the next step, such as download, then import. The thread, task and dialog fields are
 * shared and overwritten by each new operation, and cancelTasks, the back key and the cancel
 * button interrupt them. Contacts are read by loadContacts and then shown by bindContactAdapter,
 * in that order.
 */
package com.tencent.qqpinyin.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.adapter.DictSummaryAdapter;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.plugin.contacts.ContactCache;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.notification.Analytics;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CatalogUpdateTask;
import com.tencent.qqpinyin.task.CellDictBuildTask;
import com.tencent.qqpinyin.task.ConfigFetchTask;
import com.tencent.qqpinyin.task.ContactImportTask;
import com.tencent.qqpinyin.task.DiffFetchTask;
import com.tencent.qqpinyin.task.ResourceDownloadTask;
import com.tencent.qqpinyin.task.SettingKeyCheckTask;
import com.tencent.qqpinyin.task.UpdateDetailsTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds at most one tracked operation at a time: starting a new one replaces the references in
 * workerThread, monitorThread, currentTask and progressDialog without stopping what they pointed
 * to.
 */
public class DictSettingsManager
{
    private Context context;
    /**
     * Thread running currentTask or, for importUserDict, the import itself; monitor loops treat a
     * null or interrupted value as cancellation.
     */
    private Thread workerThread;
    /**
     * Thread that polls currentTask and forwards its final message; not every operation starts
     * one.
     */
    private Thread monitorThread;
    /**
     * Dialog of the operation started most recently; handlers read this field when they run, not
     * the dialog that existed when they were created.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by showWaitDialog and set back to null on every dismissal, so the next call
     * builds a new one.
     */
    private WaitingDialog waitDialog;
    private SettingsManager settings;
    /**
     * Time the wait dialog was last shown, used by dismissWaitDialog to keep it up for at least
     * 400 ms.
     */
    private long waitStartTime;
    private boolean reloadOnResume;
    private IMDictItem selectedDictItem;
    private IMProxy imProxy;
    /**
     * Task of the most recent operation; the cancel paths mark it cancelled and importContacts
     * refuses to start while it is unfinished.
     */
    private BaseTask currentTask;

    private ContactCache contactCache;
    private Map<String, String[]> contactMap;
    private List<Map<String, String>> contactList;
    private ListView listView;
    private SimpleAdapter contactAdapter;
    /**
     * Guard against starting a second contact import; cleared by the import handler.
     */
    private boolean updatingContacts;
    /**
     * Reported by isRunning and cleared in the contact import handler.
     */
    private boolean running;
    private DictSummaryAdapter dictSummaryAdapter;

    public DictSettingsManager(Context context)
    {
        this.context = context;
        this.listView = null;
        this.dictSummaryAdapter = null;
        this.reloadOnResume = false;
        this.selectedDictItem = null;
        this.contactCache = null;
        this.contactMap = null;
        this.contactList = null;
        this.contactAdapter = null;
        // Both singletons are fetched once here and used for the whole life of this object.
        this.settings = SettingsManager.getInstance();
        this.imProxy = IMProxy.GetInstance();
    }

    public void setReloadOnResume(boolean flag)
    {
        this.reloadOnResume = flag;
    }

    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    public void setDictSummaryAdapter(DictSummaryAdapter dsa)
    {
        dictSummaryAdapter = dsa;
    }

    /**
     * Unlike the dialog's back key and cancel button, this does not mark currentTask cancelled or
     * cancel DictConfigClient; it only interrupts and forgets the threads and closes the dialog.
     * Nulling workerThread makes every monitor loop exit and skip its result, and nulling
     * progressDialog makes the handlers that test for null drop late messages.
     */
    public void cancelTasks()
    {
        if (workerThread != null)
        {
            workerThread.interrupt();
            workerThread = null;
        }
        if (monitorThread != null)
        {
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * With a non-null view the dialog is given that view's window token and the attached-dialog
     * window type, so it shows over the window holding the view; FLAG_ALT_FOCUSABLE_IM flips how
     * the dialog window interacts with the input method. With a null view the dialog keeps its
     * default window settings.
     */
    private void attachDialogToView(ProgressDialog dialog ,View view)
    {
        if (view != null)
        {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = view.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);        
        }
    }

    /**
     * Builds, but does not show, the dialog; callers call show() themselves and store the result
     * in the progressDialog field.
     */
    private ProgressDialog  createProgressDialog(String title,String msg, int style,
                                                        Context context, View view, final boolean cancel)
    {
        ProgressDialog progressDialog = new ProgressDialog(context)
        {

            // Every back press, whether or not a cancel button was requested, cancels the network
            // client, marks currentTask cancelled, interrupts both threads and dismisses the
            // dialog; the threads stay referenced, so the monitors see an interrupted thread
            // rather than null.
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    DictConfigClient.getInstance(DictSettingsManager.this.context.getApplicationContext()).cancel();
                    if (currentTask != null)
                        currentTask.setCancelled(true);
                    if (workerThread != null)
                        workerThread.interrupt();
                    if (monitorThread != null)
                        monitorThread.interrupt();
                    dismiss();
                }
                return false;
            }
        };
        progressDialog.setProgressStyle(style);
        // A maximum of 100 matches the handlers, which turn finishPercent into a percentage: 0.42
        // becomes setProgress(42).
        if (style == ProgressDialog.STYLE_HORIZONTAL)
        {
            progressDialog.setMax(100);
        }
        progressDialog.setTitle(title);
        progressDialog.setCanceledOnTouchOutside(false);
        if (msg != null)
        {
            progressDialog.setMessage(msg);
        }
        // The cancel button does the same as the back key except that it does not call dismiss()
        // itself.
        if (cancel)
        {
            progressDialog.setButton(this.context.getString(com.tencent.qqpinyin.R.string.cancel),
                    new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    DictConfigClient.getInstance(DictSettingsManager.this.context).cancel();
                                    if (currentTask != null)
                                        currentTask.setCancelled(true);
                                    if (workerThread != null)
                                        workerThread.interrupt();
                                    if (monitorThread != null)
                                        monitorThread.interrupt();
                                }
                            });
        }
        // Window attributes are set before the caller shows the dialog.
        attachDialogToView(progressDialog, view);
        return progressDialog;
    }
    /**
     * Parses the downloaded catalog with SettingKeyCheckTask; the task gets no handler, so its
     * result reaches the UI only through the monitor below. It always returns true, and it reuses
     * progressDialog, which is still the dialog from downloadCategoryDict at this point.
     */
    private boolean analyseCateCatalog(String filePath, final View view)
    {
        // what 1 means the catalog parsed and opens DictManagerMainActivity; what 2 deletes
        // cate_catalog.xml and reports the parse failure. Both close the shared progress dialog.
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    Intent localIntent = new Intent(context, DictManagerMainActivity.class);
                    context.startActivity(localIntent);
                    progressDialog.cancel();
                }
                else if (msg.what == 2)
                {
                    File cateCatelog = new File(FileUtils.getAppDataDir(context)
                            + "/cate_catalog.xml");
                    cateCatelog.delete();
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.alert),
                            context.getString(com.tencent.qqpinyin.R.string.analy_xml_fail),
                            1);
                    qaDialog.show();
                }
            }
        };
        // The loop ends once the task is null or finished, workerThread is null, or workerThread
        // is interrupted.
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                // wait until the task finishes or the worker is interrupted
                while (!(currentTask == null || currentTask.isFinished())&&workerThread!=null && !workerThread.isInterrupted());
                // A result is forwarded only when the operation was neither cleared by cancelTasks
                // nor interrupted by the dialog.
                if (workerThread != null && currentTask != null)
                {
                    if (!workerThread.isInterrupted())
                        handler.sendMessage(currentTask.getMessage());
                }
            }
        };
        // Replacing currentTask and workerThread here is what lets the dialog's cancel paths reach
        // this parse step.
        currentTask = new SettingKeyCheckTask(context, null, filePath );
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask1");
        workerThread.start();

        monitorThread = new Thread(r);
        monitorThread.setName("dictMgrTask");
        monitorThread.start();
        return true;
    }
    /**
     * The network is checked first, so no dialog or thread is started while offline.
     * CatalogUpdateTask posts progress (3) and its final message straight to the handler.
     */
    public void downloadCategoryDict(final View view)
    {
        if (!DictConfigClient.isNetworkAvailable(context))
        {
            QAlertDialog qaDialog = new QAlertDialog(context,
                    context.getString(com.tencent.qqpinyin.R.string.download_category_dict_title),
                    context.getString(com.tencent.qqpinyin.R.string.no_network_message),
                    1);
            qaDialog.show();
            return;
        }
        // The dialog gets a cancel button, and its spinner style still accepts the what 3 progress
        // updates below.
        progressDialog = createProgressDialog(context.getString(com.tencent.qqpinyin.R.string.download_category_dict_title),
                context.getString(com.tencent.qqpinyin.R.string.download_category_dict_wait_message),
                ProgressDialog.STYLE_SPINNER, context, view, true);
        progressDialog.show();
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // After cancelTasks has nulled the dialog, late messages from the task or monitor
                // are dropped here.
                if (progressDialog == null)
                {
                    return;
                }
                // Any code other than success (1) or progress (3), including 2, -1, -2, -3 and
                // unknown values, clears the dictionary path and deletes cate_catalog.xml, so a
                // failed or cancelled download does not leave that file behind.
                if (msg.what != 1 && msg.what != 3)
                {
                    settings.clearDictPath("");
                    File cateCatelog = new File(FileUtils.getAppDataDir(context)
                            + "/cate_catalog.xml");
                    cateCatelog.delete();
                }
                // The progress dialog stays open on success; analyseCateCatalog closes it when
                // parsing ends.
                if (msg.what == 1)
                {
                    // parse the downloaded catalog, then DictManagerMainActivity is started
                    analyseCateCatalog(FileUtils.getAppDataDir(context)
                            + "/cate_catalog.xml", view);                   
                }
                else if (msg.what == 2)
                {
                    // what 2 is the generic download failure; what -1 shows the no-network text
                    // instead.
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.download_category_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.download_category_dict_fail_message),
                            1);
                    qaDialog.show();
                }
                else if (msg.what == -1)
                {
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.download_category_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.no_network_message),
                            1);
                    qaDialog.show();
                }
                else if (msg.what == -2)
                {
                    // what -2 and -3 only close the dialog, with no alert.
                    progressDialog.cancel();
                }
                else if(msg.what == -3)
                {
                    progressDialog.cancel();
                }
                else if(msg.what == 3)
                {
                    // Progress arrives as a fraction between 0 and 1 under the key finishPercent.
                    Bundle b = msg.getData();
                    double finishPercent = b.getDouble("finishPercent");
                    progressDialog.setProgress((int)(finishPercent * 100));
                }
                super.handleMessage(msg);
            }
        };
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                while ((workerThread != null && !workerThread.isInterrupted())
                        &&!(currentTask == null || currentTask.isFinished()));
                // The task posts its own result.
                if (workerThread == null || currentTask == null)
                {
                    // Reached when cancelTasks nulled workerThread, for example; the what 2 then
                    // takes the failure branch, or is dropped if progressDialog was nulled as
                    // well.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        };
        // This task receives the handler and posts progress and its final result itself; the
        // monitor posts only the fallback failure above.
        currentTask = new CatalogUpdateTask(context, handler);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask2");
        workerThread.start();
        monitorThread = new Thread(r);
        monitorThread.setName("downLoadMgrRunnable");
        monitorThread.start();

    }

    /**
     * Second step after downloadDictPackage succeeds: applies the downloaded update using the
     * bundle from the download's success message. The spinner has no cancel button, though the
     * back key still interrupts it.
     */
    @SuppressWarnings("static-access")
    public void checkUpdateImport(final Bundle bundle, final View view, final IMContext imContext)
    {
        progressDialog = createProgressDialog(
                context.getString(com.tencent.qqpinyin.R.string.check_update_import_title),
                context.getString(com.tencent.qqpinyin.R.string.check_update_import_msg),
                ProgressDialog.STYLE_SPINNER, context, view, false);
        progressDialog.show();
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                String title = "";
                String message = "";
                // On what 1 no alert is shown; the dialog is simply closed at the end.
                if (msg.what == 1)
                {
                    Bundle b = msg.getData();
                    String str = b.getString("result");
                    title = context
                            .getString(com.tencent.qqpinyin.R.string.check_update_succ_title);
                    IMDict dict = new IMDict("", true, true, 3);
                }
                else if (msg.what == 2)
                {
                    title = context.getString(com.tencent.qqpinyin.R.string.check_update_fail_msg);
                    message = context.getString(com.tencent.qqpinyin.R.string.check_update_fail_msg);
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            message,title, 1);
                    qaDialog.setPareView(view);
                    qaDialog.show();

                }
                // The dialog is closed for every message, whatever its code.
                progressDialog.cancel();
            }
        };
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                while (!(workerThread==null ||workerThread.isInterrupted())&&!(currentTask == null || currentTask.isFinished()));
                if (workerThread != null && currentTask != null)
                {
                    if (!workerThread.isInterrupted())
                        handler.sendMessage(currentTask.getMessage());
                }
            }
        };
        currentTask = new UpdateDetailsTask(context, null, bundle);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask3");
        workerThread.start();
        monitorThread = new Thread(r);
        monitorThread.setName("dictMgrRunnable1");
        monitorThread.start();
    }

    /**
     * Downloads the update package found by updateDict; on success it chains into
     * checkUpdateImport.
     */
    @SuppressWarnings("static-access")
    public void downloadDictPackage(String guid, String version, final View view, final IMContext imContext)
    {
        Analytics.record(context, 2);
        // A horizontal bar with no message and no cancel button; only the back key stops it.
        progressDialog = createProgressDialog(context.getString(com.tencent.qqpinyin.R.string.download), null,
                ProgressDialog.STYLE_HORIZONTAL, context, view, false);
        progressDialog.show();
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {   
                    // The dialog must be closed before checkUpdateImport runs, because that call
                    // stores a new dialog in progressDialog and a later cancel() would close the
                    // new one instead.
                    progressDialog.cancel();
                    checkUpdateImport(msg.getData(), view,imContext);
                }
                else if (msg.what == 2)
                {                  
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.download_fail_message),
                            1);
                    qaDialog.setPareView(view);
                    qaDialog.show();
                }
                else if(msg.what==3){
                    // Progress comes straight from ConfigFetchTask through the handler it was
                    // given; the final 1 or 2 comes from the monitor.
                    Bundle b = msg.getData();
                    double finishPercent = b.getDouble("finishPercent");
                    progressDialog.setProgress((int)(finishPercent*100));
                }
            }
        };
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                while (!(workerThread == null || workerThread.isInterrupted()) && !(currentTask == null || currentTask.isFinished()));
                if(workerThread != null && currentTask != null)
                {
                    if (!workerThread.isInterrupted())
                        handler.sendMessage(currentTask.getMessage());
                }
            }
        };
        // The task is given the handler for progress updates, while its result is read with
        // getMessage() by the monitor.
        currentTask = new ConfigFetchTask(context, handler, guid,
                version);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask4");
        workerThread.start();
        monitorThread = new Thread(r);
        monitorThread.setName("dictMgrRunnable2");
        monitorThread.start();
    }

    @SuppressWarnings("static-access")
    public void updateDict(final View view, final IMContext imContext)
    {
        // Offline, only an alert is shown and no dialog or thread is started.
        if (!DictConfigClient.isNetworkAvailable(context))
        {
            QAlertDialog qaDialog = new QAlertDialog(context,
                    context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                    context.getString(com.tencent.qqpinyin.R.string.no_network_message),
                    1);
            qaDialog.show();
            return;
        }
        progressDialog = createProgressDialog(context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                context.getString(com.tencent.qqpinyin.R.string.update_dict_wait_message),
                ProgressDialog.STYLE_SPINNER, context, view, false);
        progressDialog.show();
        // The guid and version sent to the server are read from this IMDict and reused unchanged
        // by the confirmation button below.
        IMDict dict = new IMDict("", true, true, 3);
        final String guid = dict.guid;
        final String version = String.valueOf(dict.version);
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(final Message msg)
            {
                if (msg.what == 1)
                {
                    progressDialog.cancel();
                    Bundle b = msg.getData();
                    final int json_finalsize = b.getInt("DiffSize");
                    final String json_content = b.getString("Content");
                    // A positive DiffSize means an update exists: its size is shown and the user
                    // is asked to confirm the download.
                    if (json_finalsize > 0)
                    {
                        int finalSize = json_finalsize;
                        final char[] dw = {'B', 'K', 'M', 'G', 'T'};
                        int t = 0;
                        // Divides by 1024 with integer truncation while the value exceeds 1024,
                        // with t counting the steps: 3,500,000 becomes 3417 (t = 1) and then 3 (t
                        // = 2), shown as "3M". An int can reach at most t = 3, so the index stays
                        // within dw.
                        while (finalSize > 1024)
                        {
                            finalSize /= 1024;
                            t++;
                        }
                        String diffSizeStr = "";
                        // Example: 512 bytes gives 0.5 rounded to two decimals and the suffix K,
                        // so "0.5K"; exactly 1024 gives "1.0K", while 1025 falls through to "1K".
                        if (t == 0)
                        {
                            // sizes up to 1024 bytes are shown as a fraction of a kilobyte
                            float is = finalSize / 1024f;
                            is = (Math.round(is * 100)) / 100f;
                            diffSizeStr = "" +  is + dw[t + 1];
                        }
                        else
                        {
                            diffSizeStr = "" + finalSize + dw[t];
                        }
                        String message = context.getString(com.tencent.qqpinyin.R.string.update_dict_size_message);
                        String title = context.getString(com.tencent.qqpinyin.R.string.update_dict_title);                                         
                        message = String.format(message, diffSizeStr);
                        QAlertDialog qaDialog = new QAlertDialog(context, title, message,
                                2);
                        // Confirming starts downloadDictPackage; no negative button is set here.
                        qaDialog.setPositiveButton(context.getString(com.tencent.qqpinyin.R.string.ok),
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        downloadDictPackage(guid, version, view, imContext);

                                    }
                                });
                        qaDialog.show();

                    }
                    else if (json_content == null)
                    {                        
                        // A DiffSize of zero or less with null Content means no update; with
                        // non-null Content only the progress dialog is closed and nothing else is
                        // shown.
                        QAlertDialog qaDialog = new QAlertDialog(context,
                                context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                                context.getString(com.tencent.qqpinyin.R.string.update_dict_no_update),
                                1);
                        qaDialog.show();
                    }
                }
                else if (msg.what == 2)
                {
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.update_dict_fail_message),
                            1);
                    qaDialog.show();
                }
                else if (msg.what == 3)
                {
                    // Unlike the other operations, what 3 here is a failure, not progress, and
                    // shows the same alert as what 2.
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.update_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.update_dict_fail_message),
                            1);
                    qaDialog.show();
                }
            }
        };
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                while (!(workerThread==null ||workerThread.isInterrupted())&&!(currentTask == null || currentTask.isFinished()));
                if (workerThread != null && currentTask != null)
                {
                    if (!workerThread.isInterrupted())
                        handler.sendMessage(currentTask.getMessage());
                }
            }
        };
        // The task gets a null handler, so all its results arrive through the monitor's forwarded
        // message.
        currentTask = new DiffFetchTask(context, null, guid, version);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask5");
        workerThread.start();
        monitorThread = new Thread(r);
        monitorThread.setName("dictMgrRunnable2");
        monitorThread.start();
    }

    /**
     * No monitor thread is started: ResourceDownloadTask posts progress and results straight to
     * the handler. The bar has a cancel button, and cancelling nulls nothing, so later messages
     * still reach the handler.
     */
    @SuppressWarnings("static-access")
    /*
     * Downloads a dictionary file and imports it once the download has finished.
     */
    public void downloadDictFile(String path, final String fileName, final String dictName,
            final View view, final boolean isCell,final IMContext imContext)
    {
        progressDialog = createProgressDialog(
                context.getString(com.tencent.qqpinyin.R.string.download_dict_title),
                context.getString(com.tencent.qqpinyin.R.string.download_dict_wait_message),
                ProgressDialog.STYLE_HORIZONTAL, context, view, true);

        progressDialog.show();
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                if (progressDialog == null)
                {
                    return;
                }
                // On success the file saved at fileName is imported with userDict false, so
                // importDict uses the analysing-category and download strings for its dialogs.
                if (msg.what == 1)
                {
                    progressDialog.cancel();
                    importDict(fileName, dictName, false, view, isCell,imContext);
                    fileName.startsWith(FileUtils.getAppDataDir(context));

                }
                else if (msg.what == 2)
                {
                    progressDialog.cancel();
                    QAlertDialog qaDialog = new QAlertDialog(context,
                            context.getString(com.tencent.qqpinyin.R.string.download_dict_title),
                            context.getString(com.tencent.qqpinyin.R.string.download_dict_fail_message),
                            1);
                    qaDialog.setPareView(view);
                    qaDialog.show();
                }
                else if (msg.what == 3)
                {                 
                    Bundle b = msg.getData();
                    double finishPercent = b.getDouble("finishPercent");
                    progressDialog.setProgress((int)(finishPercent*100));
                }
                else if(msg.what == -3){
                    progressDialog.cancel();
                }
                super.handleMessage(msg);

            }
        };
        
        // monitorThread is left unchanged here, so it may still refer to the thread of an earlier
        // operation.
        currentTask = new ResourceDownloadTask(context, handler, path, fileName);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask6");
        workerThread.start();
    }

    /*
     * Imports a dictionary file and registers it as a cell dictionary (isCell) or as a
     * user dictionary.
     */
    @SuppressWarnings("static-access")
    public void importDict(String dictPath, final String dictName, final boolean userDict,
            final View view, final boolean isCell,final IMContext imContext)
    {
        final int waitMessage;
        final int title;
        final int successMessage;
        final int failMessage;

        // Only the dialog texts depend on userDict; the build task and the registration below are
        // the same either way.
        if (userDict)
        {
            waitMessage = com.tencent.qqpinyin.R.string.import_dict_wait_message;
            title = com.tencent.qqpinyin.R.string.import_dict_title;
            successMessage = com.tencent.qqpinyin.R.string.import_dict_success_message;
            failMessage = com.tencent.qqpinyin.R.string.import_dict_fail_message;
        }
        else
        {
            waitMessage = com.tencent.qqpinyin.R.string.analysing_cate_dict_message;
            title = com.tencent.qqpinyin.R.string.download_dict_title;
            successMessage = com.tencent.qqpinyin.R.string.download_dict_success_message;
            failMessage = com.tencent.qqpinyin.R.string.download_dict_fail_message;
        }
        final String path = dictPath;
        // A null path stops with an alert before any dialog or thread is created.
        if (path == null)
        {
            QAlertDialog qaDialog = new QAlertDialog(context,
                    context.getString(title),
                    context.getString(com.tencent.qqpinyin.R.string.file_path_error_message),
                    1);
            qaDialog.show();
            return;

        }
        progressDialog = createProgressDialog(context.getString(title),
                context.getString(waitMessage), ProgressDialog.STYLE_SPINNER, context, view, true);

        progressDialog.show();
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // The progress dialog is closed for every message before the result is reported.
                progressDialog.cancel();
                String rlt = null;
                if (msg.what == 1)
                {
                    // On success the file is registered under dictName with a type code that
                    // depends on isCell, and only cell dictionaries are also recorded in
                    // Analytics.
                    if (isCell)
                    {
                        settings.addDictFile(dictName,
                                3);
                        Analytics.record(context, 2);                    }
                    else
                    {
                        settings.addDictFile(dictName,
                                1);
                    }
                    rlt = context.getString(successMessage);
                }
                else
                {
                    rlt = context.getString(failMessage);
                }
                // The summary list is refreshed whether the import succeeded or failed.
                if (dictSummaryAdapter != null)
                {
                    dictSummaryAdapter.notifyDataSetChanged();
                }
                QAlertDialog qaDialog = new QAlertDialog(context, context.getString(title), rlt,
                        1);
                qaDialog.setPareView(view);
                qaDialog.show();
                super.handleMessage(msg);
            }
        };
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                while (!(workerThread==null ||workerThread.isInterrupted())&& !(currentTask == null || currentTask.isFinished()) );
                if (workerThread != null && currentTask != null)
                {
                    if (!workerThread.isInterrupted())
                        handler.sendMessage(currentTask.getMessage());
                }
            }
        };
        // A null handler, so the outcome arrives only through the monitor's forwarded
        // getMessage().
        currentTask = new CellDictBuildTask(context, null, path);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask7");
        workerThread.start();
        monitorThread = new Thread(r);
        monitorThread.setName("mgrRunnable");
        monitorThread.start();
    }

    /*
     * Imports a dictionary file on the calling thread and registers it on success;
     * returns the task's result code.
     */
    @SuppressWarnings("static-access")
    public int importDictSync(final String path, final String dictName, final boolean userDict,
            final View view, final boolean isCell,final IMContext imContext)
    {
        // Blocks the calling thread for the whole check and shows no dialog, so callers should not
        // run it on the main thread.
        final CellDictBuildTask task = new CellDictBuildTask(context, null, path);

        int result = task.checkCellDict();

        // 1 is the success code, the same value the asynchronous handler treats as success; any
        // other result is returned without registering anything.
        if (result == 1)
        {
            if (isCell)
            {
                settings.addDictFile(dictName,
                        3);
                Analytics.record(context, 2);                    }
            else
            {
                settings.addDictFile(dictName,
                        1);
            }
        }
        return result;
    }

    /**
     * The thread that imports the file as Chinese user words and then polls is stored in
     * workerThread, so cancelTasks interrupts it and nothing is posted. On ImeSetup, the state is
     * the count of words imported: -1 means no result yet and a positive state counts as success.
     */
    public void importUserDict(String filePath, Activity activity, final Handler callback)
    {
        // A null path shows a toast and returns before the wait dialog appears.
        if (filePath == null)
        {
            ToastUtil.getInstance(null).show(context.getString(com.tencent.qqpinyin.R.string.import_user_dict_file_fail_message), Toast.LENGTH_SHORT);
            return;
        }
        showWaitDialog(null, context.getString(com.tencent.qqpinyin.R.string.import_user_dict_wait_message));

        final Handler resultHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // The callback gets message 1 on both success and failure, before the wait dialog
                // is dismissed, which can block this handler for up to 400 ms.
                if (callback != null)
                    callback.sendEmptyMessage(1);
                dismissWaitDialog();
                int toastId = com.tencent.qqpinyin.R.string.import_user_dict_success_message;
                if (msg.what == 1)
                {
                    toastId = com.tencent.qqpinyin.R.string.import_user_dict_success_message;
                }
                else
                {
                    toastId = com.tencent.qqpinyin.R.string.import_user_dict_fail_message;
                }

                ToastUtil.getInstance(null).show(context.getString(toastId), Toast.LENGTH_SHORT);
                super.handleMessage(msg);
            }
        };
        final ImeSetup imeSetup = new ImeSetup(context);
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                // The import runs synchronously inside this thread; if it returns -1 the loop
                // below waits until the thread is cancelled.
                imeSetup.setState(new UserDict(context).importUserDict(filePath, true, 2));
                // wait for finish
                while (imeSetup.getState() == -1 && !(workerThread==null ||workerThread.isInterrupted()));

                // workerThread is null only after cancelTasks; no result is posted then.
                if (workerThread == null)
                {
                    return;
                }
                if (workerThread.isInterrupted())
                    return;

                Message msg = new Message();
                msg.arg1 = imeSetup.getState();
                // Example: a state of 57 words posts what 1 with arg1 57, while a state of 0 posts
                // what 2 and the failure toast.
                msg.what = (msg.arg1 > 0) ? 1 : 2;
                resultHandler.sendMessage(msg);
                // Resets the shared state so the ImeSetup object reads as having no result again.
                imeSetup.setState(-1);
            }
        };
        workerThread = new Thread(r);
        workerThread.setName("addUserDictTask");
        workerThread.start();
    }

    /**
     * Reuses an existing wait dialog, only replacing its message; each call restarts the 400 ms
     * minimum display time.
     */
    public void showWaitDialog(String title, String msg)
    {
        if (waitDialog == null)
        {
            waitDialog = WaitingDialog.createDialog(context);
            waitDialog.hideButtonBar(true);
        }
        waitDialog.setMessage(msg);
        waitStartTime = System.currentTimeMillis();
        waitDialog.show();
    }

    /**
     * Dismisses immediately if the dialog has been visible more than 400 ms; otherwise it sleeps
     * on the calling thread for the remainder. Example: shown at 1000 and dismissed at 1150, it
     * sleeps 250 ms.
     */
    public void dismissWaitDialog()
    {
        if (waitDialog != null)
        {
            long curTime = System.currentTimeMillis();
            if (curTime - waitStartTime > 400)
            {
                waitDialog.dismiss();
                waitDialog = null;
            }
            else
            {
                // keep the dialog visible for at least 400 ms
                try
                {
                    // An interrupted sleep is only logged; the dialog is still dismissed below.
                    Thread.sleep(400 - curTime + waitStartTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * Requires setListView to have been called and contactList to have been built by loadContacts
     * or resetContactList first.
     */
    public void bindContactAdapter()
    {
        contactAdapter = new SimpleAdapter(context, contactList,
                com.tencent.qqpinyin.R.layout.contact_mgr_dict_list, new String[]
                    { "contact_name" }, new int[]
                    { com.tencent.qqpinyin.R.id.contact_name });
        // Each row maps its single "contact_name" value to the contact_name view of the row
        // layout.
        listView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }

    public void resetContactList()
    {
        contactList = new ArrayList<Map<String, String>>();
    }

    /**
     * Reloads the contact cache from its file in the app data directory and rebuilds contactList
     * as sorted single-entry maps; the new list is shown only after bindContactAdapter builds a
     * new adapter.
     */
    public void loadContacts()
    {
        resetContactList();

        // The cache instance is shared through ContactCacheStore, so the load replaces what
        // importContacts' handler last saved into it.
        contactCache = ContactCacheStore.getInstance();
        contactCache.load(FileUtils.getAppDataDir(context)
                + context.getString(com.tencent.qqpinyin.R.string.contact_buffer_file));
        contactMap = contactCache.getEntries();

        ArrayList<String> nameList = new ArrayList<String>();
        // Names come from map keys, so there are no duplicates, and an empty cache gives an empty
        // list.
        Set<String> nameSet = contactMap.keySet();
        for (String name : nameSet)
        {
            nameList.add(name);
        }
        // 排序
        Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
        // Collator for the China locale sorts names by locale collation rules instead of raw
        // UTF-16 values.
        Collections.sort(nameList, comparator);

        for (int i = 0; i < nameList.size(); i++)
        {
            // A capacity of 1 fits the single key each row holds.
            Map<String, String> data = new HashMap<String, String>(1);
            data.put("contact_name", (String) nameList.get(i));
            contactList.add(data);
        }        
    }

    /**
     * Same as importContacts with no callback.
     */
    public void startContactImport()
    {
        importContacts(null);
    }
    
    /**
     * Builds the "latest update" label from today's date as year.month.day with no zero padding,
     * for example month 3 and day 5 give "3.5".
     */
    private String latestUpdateText()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 0 becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return context.getString(com.tencent.qqpinyin.R.string.latest_update) + year + "." + month + "." + day;
    }

    /**
     * Runs ContactImportTask, which posts progress and results straight to the handler; no dialog
     * is shown here, so a caller that wants feedback must call showWaitDialog first.
     */
    public void importContacts(final Handler callback)
    {
        // Any unfinished task from another operation blocks the import, since they share
        // currentTask and workerThread.
        if (currentTask != null && !currentTask.isFinished())
        {
            return;
        }

        // A second call while the flag is set returns quietly.
        if (updatingContacts)
        {
            return;
        }
        updatingContacts = true;
        
        // The message codes are read from arg1 as state, with arg2 as the number of words added to
        // the user dictionary.
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                String message = "";
                final int state = msg.arg1;
                final int userdictState = msg.arg2;

                String name = "";

                final String path = FileUtils.getAppDataDir(context);
                // The update time and the cache save below run for every message, progress
                // included.
                settings.setLastUpdateTime(SystemClock.uptimeMillis());
                // Without a wait dialog, no progress text or result toast is shown at all.
                if (waitDialog != null)
                {
                    switch (state)
                    {
                        // -1 shows the analysis step with the info string; -2 shows the contact
                        // currently being added, skipped when the name is empty.
                        case -1:
                        {
                            Bundle b = msg.getData();
                            String str = b.getString("info");
                            String info = context
                                    .getString(com.tencent.qqpinyin.R.string.import_contact_analyse);
                            message = info + ":" + str;
                            waitDialog.setMessage(message);
                            break;
                        }
                        case -2:
                        {
                            Bundle b = msg.getData();
                            name = b.getString("name");
                            if (name.length() != 0)
                            {
                                String info = context
                                        .getString(com.tencent.qqpinyin.R.string.import_contact_add);
                                message = info + ":" + name;
                                waitDialog.setMessage(message);
                            }
                            break;
                        }
                        default:
                        {
                            // 0 means nothing was imported; the toast explains why, depending on
                            // whether READ_CONTACTS is granted (always assumed granted below
                            // Android M).
                            if (state == 0)
                            {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                        || ( PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED)) {
                                    message = context.getString(com.tencent.qqpinyin.R.string.import_contact_empty);
                                    ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
                                } else {
                                    message = context.getString(com.tencent.qqpinyin.R.string.import_contact_empty_permission_denied);
                                    ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
                                }
                            }
                            else if (state > 0 && userdictState > 0)
                            {
                                // Success needs both counts positive, for example arg1 5 with arg2
                                // 3 reports 3, while arg1 5 with arg2 0 falls to the failure
                                // toast.
                                message = String
                                        .format(context
                                                .getString(com.tencent.qqpinyin.R.string.import_contact_successed),
                                                userdictState);
                                ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
                                if (callback != null)
                                    callback.sendEmptyMessage(1);
                            }
                            else
                            {
                                message = context.getString(com.tencent.qqpinyin.R.string.import_failed_message);
                                ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
                            }
                            // Only final results (0 or above) dismiss the wait dialog; progress
                            // messages leave it open.
                            dismissWaitDialog();
                            break;
                        }
                    }
                }
                // The cache is written back to the same file that loadContacts reads.
                ContactCacheStore.getInstance().save(
                        path
                                + context
                                        .getString(com.tencent.qqpinyin.R.string.contact_buffer_file));
                // Both flags are cleared on every message, progress updates included.
                updatingContacts = false;
                running = false;
                super.handleMessage(msg);
            }
        };
        // Storing the task in currentTask lets the guard at the top of this method and the cancel
        // paths see it.
        currentTask = new ContactImportTask(context, handler);
        workerThread = new Thread(currentTask);
        workerThread.setName("mBaseTask8");
        workerThread.start();
        // The label is set when the import starts, not when it finishes.
        SettingsManager.getInstance().setLatestUpdateText(latestUpdateText());
    }

    /**
     * Returns running, which starts false and is cleared by the contact import handler.
     */
    public boolean isRunning()
    {
        return running;
    }
}
