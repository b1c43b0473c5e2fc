/*
 * Runs one clipboard sync operation against the server and mirrors the result into the local
 * clipboard content provider. run asks the request builder for a query string, then picks the
 * endpoint and body by operation code (10 download, 0 upload, 1 delete, 2 update). On a zero
 * response status it applies the matching database change. Updates, deletes and inserts go to
 * applyBatch in batches of ten. Outcomes reach the handler as a message whose what is a status
 * code and whose obj is the operation, and a null query ends the run with no message at all.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.RemoteException;

import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public final class ClipSyncTask implements Runnable {
    private Handler handler = null;
    /**
     * The task's own copy of the caller's list, but the ClipItem objects inside are shared, so
     * setting uploaded in applyStatus or markAllUploaded also changes the caller's items.
     */
    private List<ClipItem> items = new ArrayList<ClipItem>();
    private int operation;
    private Context context;
    private ContentResolver resolver;
    private ClipSyncRequestBuilder helper;
    /**
     * Rows per applyBatch call; 23 items give (23 + 10 - 1) / 10 = 3 batches, covering indexes
     * 0-9, 10-19 and 20-22.
     */
    private static int BATCH_SIZE = 10;
    /**
     * Set only by applyCloudList, to the download response.
     */
    private ClipResponseParser response;

    public ClipSyncTask(Context context, Handler handler, List<ClipItem> items, int operation) {
        this.handler = handler;
        if (items != null) {
            this.items.addAll(items);
        }
        this.operation = operation;
        // Provider access uses the application context, while the request builder gets the context
        // exactly as passed in.
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
        helper = new ClipSyncRequestBuilder(context);
    }

    @Override
    public final void run() {
        String query = null;
        // With no items the builder's clips are left unset; a download still builds a query.
        if (items != null && !items.isEmpty()) {
           helper.setClips(items);
        }
        query = helper.buildRequestParams(operation);
        ClipResponseParser response = null;
        // A null query ends the run without sending any handler message.
        if (query != null) {
        	ConfigApiClient apiClient = ConfigApiClient.getInstance();
            if (operation == 10) {
            	//下载
                response = apiClient.fetchDownload("https://config.clipsync.example/input/clipboard/download?q=" + query);
            } else if (operation == 0) {
            	//上传
                HttpEntity entity = helper.buildUploadEntity();
                // A null body leaves response null, which is reported below as status 1.
                if (entity != null) {
                    response = apiClient.uploadFile("https://config.clipsync.example/input/clipboard/upload?q=" + query, entity);
                }
            } else if (operation == 1) {
            	//删除
                HttpEntity entity = helper.buildDeleteEntity();
                if (entity != null) {
                    response = apiClient.uploadFile("https://config.clipsync.example/input/clipboard/upload?q=" + query, entity);
                }
            } else if (operation == 2) {
                HttpEntity entity = helper.buildUpdateEntity();
                if (entity != null) {
                    response = apiClient.uploadFile("https://config.clipsync.example/input/clipboard/upload?q=" + query, entity);
                }
            }
            if (response != null) {
                int status = response.getStatus();
                // A non-zero status skips local changes, except that status 16 on an upload still
                // marks every item uploaded and reports 16; any other status is forwarded
                // unchanged.
                if (status != 0) {
                    if (status == 16 && operation == 0) {
                        markAllUploaded();
                    } else {
                        sendResult(status);
                    }
                    return;
                }
                // Only a zero status reaches this point; each database step sends its own result
                // message.
                switch (operation) {
                    case 0:
                    	//上传成功后，修改本地剪切板数据库数据
                        applyStatus(response, "local");
                        break;
                    case 2:
                    	//更新成功后，修改本地数据类型为cloud
                        applyStatus(response, "cloud");
                        break;
                    case 1:
                    	//删除成功后，删除本地数据
                        deleteItems();
                        break;
                    case 10:
                    	//下载云剪切板数据
                        applyCloudList(response);
                }
            } else {
                // A missing response, from a failed request or a null body, is reported as status
                // 1.
                sendResult(1);
            }
        }
    }

    private void sendResult(int status) {
        // what carries the status and obj the boxed operation code, so the receiver can tell which
        // request finished.
        handler.obtainMessage(status, operation).sendToTarget();
    }

    private void applyStatus(ClipResponseParser response, String type) {
        // An empty item list in the response counts as failure, even though the rows written come
        // from this task's own items.
        if (ListUtils.isEmpty(response.getItems())) {
            sendResult(1);
            return;
        }
        try {
            int count = items.size();
            int pageCount = (count + BATCH_SIZE - 1) / BATCH_SIZE;
            for (int i = 0; i < pageCount; i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int begin = i * BATCH_SIZE;
                int end = Math.min((i + 1) * BATCH_SIZE, count);
                List<ClipItem> page = items.subList(begin, end);
                for (ClipItem item : page) {
                    // Only uploads set the uploaded flag; updates rewrite the row with type cloud
                    // and leave the flag as it was.
                    if ("local".equals(type)) {
                        item.uploaded = true;
                    }
                    // Rows are matched by local id, and each stored column is rewritten from the
                    // item.
                    ContentValues values = ClipQueryHandler.buildContentValues(item.content, item.serverId, item.time, item.uploaded, type, item.stickTime);
                    String selection = "id = ?";
                    String[] selectionArgs = new String[]{String.valueOf(item.id)};
                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(ClipBoardProvider.CONTENT_URI)
                            .withSelection(selection, selectionArgs)
                            .withYieldAllowed(true)
                            .withValues(values)
                            .build();
                    operations.add(operation);
                }
                // Each batch is applied separately, so a failure in a later batch leaves earlier
                // batches written; either exception is reported as status 1.
                resolver.applyBatch("com.tencent.qqinput.clipboardprovider", operations);
            }
            sendResult(0);
        } catch (RemoteException e) {
            e.printStackTrace();
            sendResult(1);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            sendResult(1);
        }
    }

    private void markAllUploaded() {
        if (ListUtils.isEmpty(items)) {
            sendResult(1);
            return;
        }
        try {
            int count = items.size();
            int pageCount = (count + BATCH_SIZE - 1) / BATCH_SIZE;
            for (int i = 0; i < pageCount; i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int begin = i * BATCH_SIZE;
                int end = Math.min((i + 1) * BATCH_SIZE, count);
                List<ClipItem> page = items.subList(begin, end);
                for (ClipItem item : page) {
                    // An item with no row id stops the run with status 1; batches already applied
                    // stay written and 16 is never sent.
                    if (item.id == -1) {
                        sendResult(1);
                        return;
                    }
                    item.uploaded = true;
                    ContentValues values = ClipQueryHandler.buildContentValues(item.content, item.serverId, item.time, item.uploaded,"local", item.stickTime);
                    String where = "id = ?";
                    String[] whereArg = new String[]{String.valueOf(item.id)};
                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(ClipBoardProvider.CONTENT_URI)
                            .withSelection(where, whereArg)
                            .withValues(values)
                            .withYieldAllowed(true)
                            .build();
                    operations.add(operation);
                }
                resolver.applyBatch("com.tencent.qqinput.clipboardprovider", operations);
            }
            // Reports 16 instead of 0, passing the server's status on once the rows are marked.
            sendResult(16);
        } catch (RemoteException e) {
            e.printStackTrace();
            sendResult(1);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            sendResult(1);
        }
    }

    private void deleteItems() {
        if (ListUtils.isEmpty(items)) {
            sendResult(1);
            return;
        }
        try {
            int count = items.size();
            int pageCount = (count + BATCH_SIZE - 1) / BATCH_SIZE;
            for (int i = 0; i < pageCount; i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int begin = i * BATCH_SIZE;
                int end = Math.min((i + 1) * BATCH_SIZE, count);
                List<ClipItem> page = items.subList(begin, end);
                for (ClipItem item : page) {
                    // As in markAllUploaded, an item without a row id ends the run with status 1
                    // after any earlier batches.
                    if (item.id == -1) {
                        sendResult(1);
                        return;
                    }
                    String selection = "id = ?";
                    String[] selectionArgs = new String[]{String.valueOf(item.id)};
                    ContentProviderOperation operation = ContentProviderOperation.newDelete(ClipBoardProvider.CONTENT_URI)
                            .withSelection(selection, selectionArgs)
                            .withYieldAllowed(true)
                            .build();
                    operations.add(operation);
                }
                resolver.applyBatch("com.tencent.qqinput.clipboardprovider", operations);
            }
            sendResult(0);
        } catch (RemoteException e) {
            e.printStackTrace();
            sendResult(1);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            sendResult(1);
        }
    }

    /**
     * Replaces the local cloud rows with the downloaded list: every row of type cloud is deleted
     * first, outside any batch, and then each downloaded item is inserted.
     */
    private void applyCloudList(ClipResponseParser response) {
        this.response = response;
        String delete = "type = ?";
        String[] deleteArgs = new String[]{"cloud"};

        resolver.delete(ClipBoardProvider.CONTENT_URI, delete, deleteArgs);

        // Status 2 reports that nothing was downloaded; by this point the old cloud rows are
        // already deleted.
        if (this.response == null) {
            sendResult(2);
            return;
        }
        List<ClipItem> clips = response.getItems();
        if (ListUtils.isEmpty(clips)) {
            sendResult(2);
            return;
        }
        try {
            int count = clips.size();
            int pageCount = (count + BATCH_SIZE - 1) / BATCH_SIZE;
            for (int i = 0; i < pageCount; i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int begin = i * BATCH_SIZE;
                int end = Math.min((i + 1) * BATCH_SIZE, count);
                List<ClipItem> page = clips.subList(begin, end);
                for (ClipItem item : page) {
                    // uploaded is passed as true and type as cloud, whatever the downloaded item's
                    // own fields say.
                    ContentValues values = ClipQueryHandler.buildContentValues(item.content, item.serverId, item.time, true, "cloud", item.stickTime);
                    ContentProviderOperation operation = ContentProviderOperation.newInsert(ClipBoardProvider.CONTENT_URI)
                            .withYieldAllowed(true)
                            .withValues(values)
                            .build();
                    operations.add(operation);
                }
                resolver.applyBatch("com.tencent.qqinput.clipboardprovider", operations);
            }
            sendResult(0);
        } catch (RemoteException e) {
            e.printStackTrace();
            sendResult(1);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            sendResult(1);
        }
    }
}
