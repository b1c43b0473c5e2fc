/*
 * Holds a window of candidate words in three parallel lists: words, candidate items and display
 * words. A pluggable CandidateSource fills them, and a CandidateListener is told after each
 * change. headCount counts entries lying before the window, so a global position p maps to list
 * index p - headCount, and totalSize is headCount plus the window length. loadMore and
 * loadPrevious ask the source to extend the tail or the head, and a trailing null from the source
 * marks the end of results. setSource and load clear all state first.
 */
package com.tencent.qqpinyin.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 候选词列表
 * 支持候选词的前后翻动操作
 *
 */
public class CandidateList {

    /**
     * Receives the live lists themselves, not copies, after each source call.
     */
    public interface CandidateListener {
        void setCandidates(List<CharSequence> words, List<CandidateItem> candidateEntries);
    }

    /**
     * Each method edits the lists passed to it. loadMore adds addTail's return to headCount, so
     * that value counts entries dropped from the front of the window. loadPrevious subtracts
     * addHead's return.
     */
    public interface CandidateSource {
        int addHead(List<CharSequence> words, List<CandidateItem> candidateEntries, List<CharSequence> displayWords, int rearrangeRequest);
        int addTail(List<CharSequence> words, List<CandidateItem> candidateEntries, List<CharSequence> displayWords, int rearrangeRequest);
        int insert(List<CharSequence> wordBatch, List<CandidateItem> entryBatch, List<CharSequence> displayWordBatch, int index, int rearrangeRequest);
        int remove(List<CharSequence> displayWordOut, List<CandidateItem> entries, List<CharSequence> words, int from, int to);
    }

    private CandidateListener listener;

    private CandidateSource source;

    private int knownTotal = Integer.MAX_VALUE;
    /**
     * Global start positions of pages. resetOffsets leaves just [0], and ensureIndex treats its
     * size as the number of recorded pages.
     */
    public Vector<Integer> pageStarts = new Vector();
    public Vector<Float> pageWeights = new Vector();
    public boolean overflow = false;
    private boolean atEnd = false;//没有更多候选词
    public boolean filtered = false;
    public boolean locked = false;
    public boolean resetFlag = false;
    public List<CharSequence> words;    //后选词
    public List<CandidateItem>   candidates;   //扩展词
    public List<CharSequence> displayWords;

    public int pageSize;    //每次请求的候选词数量

    /**
     * pageSize is also the count requested from the source on every load.
     */
    public CandidateList(int pageSize) {
        this.pageSize = pageSize;

        words = new ArrayList<CharSequence>();
        candidates  = new ArrayList<CandidateItem>();
        displayWords = new ArrayList<CharSequence>();
        this.reset();
    }

    public CandidateList() {
        this(41);
    }

    public void setListener(CandidateListener listener) {
        this.listener = listener;
    }

    /**
     * reset must come first: clearAll sends the remove to the old source and then nulls the field,
     * which would otherwise wipe the new source.
     */
    public void setSource(CandidateSource source) {
        this.reset();

        this.source = source;
    }

    public void reset() {
        clearAll();
    }

    public boolean isEmpty() {
        return words.size() == 0;
    }

    /**
     * Lets the current source release the whole window, range 0 to words.size(), before the lists
     * are cleared. selectedIndex and anchorCount are not touched.
     */
    public void clearAll() {
        if (source != null) {
            source.remove(words, candidates, displayWords, 0, words.size());
            source = null;
        }

        words.clear();
        candidates.clear();
        displayWords.clear();
        knownTotal = Integer.MAX_VALUE;
        atEnd = false;
        locked = false;
        filtered = false;
        resetFlag = false;
        overflow = false;

        resetOffsets();
    }

    public void resetOffsets() {
        headCount = 0;
        pageStarts.clear();
        pageStarts.add(0);
        pageWeights.clear();
    }

    public int selectedIndex = -1;

    /**
     * totalSize recorded by the last moveTo. restorePosition loads back toward it.
     */
    private int anchorCount = 0;

    public int headCount;   //列表头部之前的候选词数量

    //载入给定的候选词
    public CandidateList load(List<CharSequence> newWords, List<CandidateItem>  newCandidates) {
        clearAll();
        words.addAll(newWords);
        if(newCandidates != null)
            candidates.addAll(newCandidates);
        displayWords.addAll(newWords);

        knownTotal = words.size();

        return this;
    }

    public int totalSize() {
        return words.size() + headCount;
    }

    //根据下标查询对应的后选词;
    public CharSequence getWord(int key) {
        // key is used directly as a displayWords index, with no headCount offset. An out-of-range
        // key gives "".
        if (key >= 0 && key < displayWords.size()) {
            return displayWords.get(key);
        }
        return "";
    }

    //根据下标查询对应的扩展词;
    public CharSequence getDescription(int key) {
        // Global position to item index, for example headCount 10 and key 12 give item 2. A
        // negative or too-large index gives "", and the accessors below return 0 in the same way.
        int index = key - headCount;

        if (index >= 0 && candidates != null && index < candidates.size()) {

            return candidates.get(index).text;
        }
        return "";
    }

    //根据下标查询对应的code;
    public Integer getCandidateCode(int key) {
        int index = key - headCount;

        if (index >= 0 && candidates != null && index < candidates.size()) {

            return candidates.get(index).code;
        }
        return 0;
    }

    public Integer getCandidateFlags(int key) {
        int index = key - headCount;

        if (index >= 0 && candidates != null && index < candidates.size()) {

            return candidates.get(index).flags;
        }
        return 0;
    }

    public Integer getCandidateExtra(int key) {
        int index = key - headCount;

        if (index >= 0 && candidates != null && index < candidates.size()) {

            return candidates.get(index).extra;
        }
        return 0;
    }


    //去掉末尾的null并判断是否已到末尾;
    private void dropNullTail() {
        int last = words.size() - 1;
        if (last >= 0 && words.get(last) != null) {
            atEnd = false;
        } else {
            atEnd = true;
        }
        if (last >= 0 && words.get(last) == null) {
            words.remove(last);
            if (last < candidates.size()) {
                candidates.remove(last);
            }
            knownTotal = totalSize();
        }

        last = displayWords.size() - 1;
        if (last >= 0 && displayWords.get(last) == null) {
            displayWords.remove(last);
        }
    }

    //根据请求数来添加候选词;
    private void fillFromSource() {
        if (source != null) {
            // Appends up to pageSize entries at the end. A total still below one page, for example
            // 30 with pageSize 41, means the source has nothing more, so atEnd is forced.
            source.insert(words, candidates, displayWords, words.size(), pageSize);
            dropNullTail();
            if (totalSize() < pageSize) {//没有更多候选词
                atEnd = true;
            }
            if (listener != null) {
                listener.setCandidates(words, candidates);
            }
        }
    }


    //确保index所在页的候选词已加载
    public boolean
    ensureIndex(int index) {
        if (index < 0) {
            return false;
        }
        if (pageStarts.size() <= index) {
            return false;
        }
        if (pageStarts.size() > index + 1) { //后面还有已记录的页，返回成功;
            return true;
        }

        if (totalSize() - pageStarts.elementAt(index) >= pageSize) {
            return true;
        }


        // 调用此处应该满足pageStarts.size() - 1 == index;
        fillFromSource();
        if (pageStarts.elementAt(index) >= totalSize()) {
            return false;
        }

        if (atEnd) {
            return true;
        }

        return true;
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    //加载候选词直到包含position;
    public void seekTo(int position) {
        if (position < 0) {
            return;
        }

        // Loads backward until headCount is at or below position or loadPrevious restores nothing.
        // Otherwise loads forward until position falls inside the window or the end is reached.
        if (position < headCount) {
            while (position < headCount && loadPrevious());
        }
        else if (position >= totalSize()) {
            while (position >= totalSize()) {
                loadMore();
                if (atEnd) {
                    break;
                }
            }
        }
    }

    //移动焦点
    public boolean moveTo(int position) {
        // Records the current total before any loading so restorePosition can return to it.
        // Forward loading stops once loadMore reports the end. A position already inside the
        // window returns true.
        anchorCount = totalSize();

        if (position < 0) {
            return false;
        }

        if (position < headCount) {
            while (position < headCount) {
                if (!loadPrevious()) {
                    break;
                }
            }
            return atEnd;
        }
        else if (position > totalSize()) {
            while (position > totalSize()) {
                if (loadMore()) {
                    break;
                }
            }
            return atEnd;
        }
        return true;
    }

    //恢复到moveTo之前的候选词数量;
    public boolean restorePosition() {
        // A positive offset loads forward until the anchor is reached or the end is hit. A
        // negative offset repeats loadPrevious until totalSize equals anchorCount.
        int offset = anchorCount - totalSize();
        if (offset > 0) {
            while (anchorCount > totalSize()) {
                if (loadMore()) {
                    break;
                }
            }
        } else if (offset < 0) {
            while (anchorCount != totalSize()) {
                loadPrevious();
            }
        }
        return true;
    }

    //在尾部请求更多候选词;
    public boolean loadMore() {
        int lastHeadCount = headCount;
        int lastWordSize = words.size();

        if (source != null) {
            headCount += source.addTail(words, candidates, displayWords, pageSize);
            dropNullTail();
            if (listener != null) {
                listener.setCandidates(words, candidates);
            }
        }

        // The end is reached only when neither headCount nor the word count changed. The return
        // value is atEnd, so true means nothing more arrived.
        if (lastHeadCount == headCount && words.size() == lastWordSize) {
            atEnd = true;
        }

        return atEnd;
    }

    //在头部请求更多候选词;
    public boolean loadPrevious() {
        int lastHeadCount = this.headCount;
        // Returns false at once when nothing lies before the window. Unlike loadMore, trailing
        // nulls are not stripped here.
        if (lastHeadCount <= 0) {
            return false;
        }


        if (source != null) {
            headCount -= source.addHead(words, candidates, displayWords, pageSize);
            if (listener != null) {
                listener.setCandidates(words, candidates);
            }
        }

        if (lastHeadCount != headCount) {
            atEnd = false;
        }

        // Returns true only when the source restored items at the head.
        return lastHeadCount != headCount;
    }
}
