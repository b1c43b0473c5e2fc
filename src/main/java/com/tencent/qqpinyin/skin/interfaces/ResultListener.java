/*
 * Receives a list of CharSequence candidates together with an int flag.
 */
package com.tencent.qqpinyin.skin.interfaces;

import java.util.List;

public interface ResultListener {
    public void setCandidateList(List<CharSequence> list,int flag);
}
