/*
 * Keeps a process-wide registry of requests grouped by tag, so callers can cancel, observe or
 * detach them as a group. addRequest starts a request and files it under its tag, and
 * AsyncRequestTask removes the tag when a task finishes or is cancelled. Cancelling and detaching
 * also remove the tag before acting on the requests filed under it.
 */
package com.tencent.qqpinyin.skinstore.http;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestManager {

    /**
     * Maps each tag to its requests in the order they were added. A tag is always removed together
     * with its whole list, never one request at a time.
     */
    private HashMap<String, ArrayList<Request>> requestsByTag;

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RequestManager() {
        this.requestsByTag = new HashMap<String, ArrayList<Request>>();
    }

    public <T> void addRequest(Request<T> request) {

        // A null tag is a valid HashMap key, so untagged requests all share one list.
        request.execute();
        if (!requestsByTag.containsKey(request.tag)) {
            ArrayList<Request> requests = new ArrayList<Request>();
            requestsByTag.put(request.tag, requests);
        }
        if (requestsByTag != null && requestsByTag.get(request.tag) != null && request != null) {
            requestsByTag.get(request.tag).add(request);
        }

    }

    public <T> void cancelByTag(String tag) {
    	cancelByTagAndInterrupt(tag, false);
    }
    
    public <T> void cancelByTagAndInterrupt(String tag, boolean interrupt)
    {
        if (tag == null || "".equals(tag.trim())) {
            return;
        }

        if (requestsByTag.containsKey(tag)) {
            ArrayList<Request> requests = requestsByTag.remove(tag);
            for (Request request : requests){
            	// Requests already marked canceled are skipped; interrupt is passed on to each
            	// cancel call.
            	if (tag.equals(request.tag) && !request.canceled && tag.equals(request.tag)) {
                    request.cancel(interrupt);
            	}
            }
        }
    }

    public boolean hasTag(String tag) {
        return requestsByTag.containsKey(tag);
    }

    <T> void removeTag(String tag) {
        // Called when any task under the tag finishes, so it drops the whole list. Requests still
        // running under the same tag can then no longer be cancelled or observed by tag.
        if (tag == null || "".equals(tag.trim())) {
            return;
        }

        if (requestsByTag.containsKey(tag)) {
            requestsByTag.remove(tag);
        }
    }

    /**
     * Removes the tag and strips every observer from the AbstractResponseHandler callbacks under
     * it, without cancelling the requests.
     */
    public <T> void detachObservers(String tag) {
        if (tag == null || "".equals(tag.trim())) {
            return;
        }

        if (requestsByTag.containsKey(tag)) {
            ArrayList<Request> requests = requestsByTag.remove(tag);
            for (Request request : requests){
                if (tag.equals(request.tag) && (request.callback instanceof AbstractResponseHandler)) {
                    ((AbstractResponseHandler)request.callback).deleteObservers();
                }
            }
        }
    }

    /**
     * Lets the observer follow the progress and the outcome (ProgressStates) of the requests
     * running under the tag whose callbacks are AbstractResponseHandlers.
     */
    public void addObserver(String tag, java.util.Observer observer) {
        ArrayList<Request> requests = requestsByTag.get(tag);
        if (requests == null) {
            return;
        }
        for (Request request : requests) {
            if (request.callback instanceof AbstractResponseHandler) {
                ((AbstractResponseHandler) request.callback).addObserver(observer);
            }
        }
    }

    private static final class InstanceHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }
}
