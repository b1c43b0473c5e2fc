/*
 * Keeps a paged window of candidate texts, their infos and display strings, filled on demand from
 * a CandidateSource and pushed to the CandidateListener after each load. headOffset counts items
 * before the window, so an absolute position is list index plus headOffset and getTotalCount is
 * size plus headOffset. fillCandidates asks for the first page, loadNext and loadPrevious ask the
 * source to extend the tail or restore the head, and trimNullTail treats a trailing null as the
 * end marker. moveTo saves the total so restoreOffset can later page back to it.
 */
package com.tencent.qqpinyin.composition;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class CandidateList
{
	public static interface CandidateSource
	{
		/**
		 * Each method edits the three lists in place; loadNext adds what addTail returns to
		 * headOffset, loadPrevious subtracts what addHead returns, and the results of insert and
		 * remove are not read here.
		 */
		public abstract int addHead( List<CharSequence> candidates, List<CandidateInfo> infos, List<CharSequence> displays, int count );
		public abstract int addTail( List<CharSequence> candidates, List<CandidateInfo> infos, List<CharSequence> displays, int count );
		public abstract int insert( List<CharSequence> candidates, List<CandidateInfo> infos, List<CharSequence> displays, int idx, int count );
		public abstract int remove( List<CharSequence> candidates, List<CandidateInfo> infos, List<CharSequence> displays, int idx, int count );
	}
	
	public static interface CandidateListener
	{
		public abstract void setCandidates( List<CharSequence> candidates, List<CandidateInfo> infos );
	}

	private CandidateSource source;
	private CandidateListener listener;
	/**
	 * Set when the last text was null, a load changed nothing, or the first fill gave less than a
	 * page.
	 */
	private boolean endReached;
	private int maxCount = Integer.MAX_VALUE;
	private int savedTotal = 0;
	public int headOffset;
	/**
	 * Number of items requested from the source in each call.
	 */
	public int pageSize = 41;
	
	/**
	 * resetOffsets leaves this holding just 0; fillCandidates only requests data while it holds
	 * one entry.
	 */
	public Vector<Integer> pageStarts = new Vector<Integer>();
	public Vector<Float> scores = new Vector<Float>();
	public List<CharSequence> candidateTexts = new ArrayList<CharSequence>();
	public List<CandidateInfo> candidateInfos = new ArrayList<CandidateInfo>();
	public List<CharSequence> displayTexts = new ArrayList<CharSequence>();
	public boolean locked;
	public boolean frozen;
	public boolean pinned;
	public boolean dirty = false;
	public int selectedIndex = -1;

	public CandidateList( byte flags )
	{
		clear();
	}

	public CandidateList()
	{
		this( (byte) 0 );
	}

	public final void setListener( CandidateListener listener )
	{
		this.listener = listener;
	}

	public final void setSource( CandidateSource source )
	{
		// Clearing first lets the old source take back its items through remove before it is
		// replaced.
		clear();
		this.source = source;
	}

	public final void reset()
	{
		clear();
	}

	public final boolean isEmpty()
	{
		return candidateTexts.size() == 0;
	}
	
	public final void clear()
	{
		if ( source != null )
		{
			// Runs before the lists are emptied, so the source still sees every item it supplied.
			source.remove( candidateTexts, candidateInfos, displayTexts, 0, candidateTexts.size() );
			source = null;
		}
		candidateTexts.clear();
		candidateInfos.clear();
		displayTexts.clear();
		maxCount = Integer.MAX_VALUE;
		endReached = false;
		frozen = false;
		locked = false;
		pinned = false;
		dirty = false;
		resetOffsets();
	}

	public final void resetOffsets()
	{
		headOffset = 0;
		pageStarts.clear();
		pageStarts.add( 0 );
		scores.clear();
	}
	
	//无数据源的一次性加入
	public final CandidateList addCandidates( List<CharSequence> texts )
	{
		clear();
		candidateTexts.addAll( texts );
		displayTexts.addAll( texts );
		maxCount = candidateTexts.size();
		return this;
	}

	public final CharSequence getCandidateText( int position )
	{
		// Indexes displayTexts directly without subtracting headOffset; out-of-range positions
		// give an empty string.
		if ( position >= 0 && position < displayTexts.size() )
		{
			return displayTexts.get( position );
		}
		return "";
	}
	
	public final Integer getCandidateId( int position )
	{
		// Position is absolute; with headOffset 41, position 45 reads infos index 4. Out of range
		// gives 0.
		position -= headOffset;
		if ( position >= 0 && candidateInfos != null && position < candidateInfos.size() )
		{
			return candidateInfos.get( position ).wordId;
		}
		return 0;
	}
	
	public final Integer getCandidateScore( int position )
	{
		position -= headOffset;
		if ( position >= 0 && candidateInfos != null && position < candidateInfos.size() )
		{
			return candidateInfos.get( position ).rank;
		}
		return 0;
	}
	
	private void trimNullTail()
	{
		// endReached becomes true when the list is empty or its last text is null; only that one
		// trailing null is dropped, with its info if present.
		int pos = candidateTexts.size() - 1;
		if ( pos >= 0 && candidateTexts.get( pos ) != null )
		{
			endReached = false;
		}
		else
		{
			endReached = true;
		}
		if ( pos >= 0 && candidateTexts.get( pos ) == null )
		{
			candidateTexts.remove( pos );
			if ( pos < candidateInfos.size() )
			{
				candidateInfos.remove( pos );
			}
			maxCount = getTotalCount();
		}
		
		String sizeMessage = "Before remove null QQlist size:" + displayTexts.size();
		
		// Display texts are checked on their own, since their last entry may differ from the
		// texts' last entry.
		pos = displayTexts.size() -1 ;
		if ( pos >= 0 && displayTexts.get( pos ) == null )
		{
			displayTexts.remove( pos );
		}
	}
	public final boolean fillCandidates()
	{
		// Loads nothing when a later page start exists or a full page already follows the first
		// start; with pageSize 41, total 50 and start 0, 50 is at least 41, so it returns true.
		if ( pageStarts.size() <= 0 )
		{
			return false;
		}
		else if ( pageStarts.size() > 1 )
		{
			return true;
		}
		else if ( getTotalCount() - pageStarts.elementAt( 0 ) >= pageSize )
		{
			return true;
		}
		else
		{
			if ( source != null )
			{
				// Appends up to pageSize items at the current end of the list.
				source.insert( candidateTexts, candidateInfos, displayTexts, candidateTexts.size(), pageSize );
				
				trimNullTail();
				if ( getTotalCount() < pageSize )
				{
					endReached = true;
				}
				if ( listener != null )
				{
					listener.setCandidates( candidateTexts, candidateInfos );
				}
			}
			// False only when the first page start lies at or past the total; otherwise true
			// whether or not the end was reached.
			return pageStarts.elementAt( 0 ) >= getTotalCount() ? false : endReached ? true : true;
		}
	}
	
	public final int getTotalCount()
	{
		return candidateTexts.size() + headOffset;
	}

	public final boolean isEndReached()
	{
		return endReached;
	}

	/**
	 * Negative positions are ignored; positions before the head page back until covered or nothing
	 * is restored, positions past the end page forward.
	 */
	public final void ensureVisible( int position )
	{
		if ( position < 0 )
		{
			return;
		}
		if ( position < headOffset )
		{
			while ( position < headOffset )
			{
				if ( !loadPrevious() )
				{
					break;
				}
			}
			return;
		}
		else if ( position >= getTotalCount() )
		{
			// Checks first, then loads; the loop keeps going while loadNext reports the end was
			// not reached.
			do
			{
				if ( position < getTotalCount() )
				{
					return;
				}
			}
			while ( !loadNext() );
			return;
		}
	}

	public final boolean moveTo( int position )
	{
		// Recorded before any paging so restoreOffset can return to this total.
		savedTotal = getTotalCount();
		if ( position < 0 )
		{
			return false;
		}
		else if ( position < headOffset )
		{
			while ( position < headOffset )
			{
				if ( !loadPrevious() )
				{
					break;
				}
			}
		}
		else if ( position > getTotalCount() )
		{
			while ( position > getTotalCount() )
			{
				// Stops as soon as loadNext reports the end, even if position is still beyond the
				// total.
				if ( loadNext() )
				{
					break;
				}
			}
		}
		else
		{
			// Reached when headOffset is at most position and position is at most the total, so
			// position equal to the total counts as inside.
			return true;
		}
		return endReached;
	}

	public final boolean restoreOffset() 
	{
		// Positive means the total shrank since moveTo, so load forward; negative pages backward,
		// and that loop ends only once the totals match.
		int changedCount = savedTotal - getTotalCount();
		if ( changedCount > 0 ) 
		{
			while ( savedTotal > getTotalCount() ) 
			{
				if ( loadNext() )
				{
					break;
				}
			}
		} 
		else if ( changedCount < 0 ) 
		{
			while ( savedTotal != getTotalCount() ) 
			{
				loadPrevious();
			}
		}
		return true;
	}

	public final boolean loadNext()
	{
		int count = 0;
		int offset = headOffset;
		int size = candidateTexts.size();

		if ( source != null )
		{
			count = source.addTail( candidateTexts, candidateInfos, displayTexts, pageSize );
			headOffset += count;

			trimNullTail();
			if ( listener != null )
			{
				listener.setCandidates( candidateTexts, candidateInfos );
			}
		}
		
		// For example, headOffset 0 and 41 items before, with addTail returning 0 and adding
		// nothing: the end is marked reached.
		if ( offset == headOffset && candidateTexts.size() == size )
		{
			endReached = true;
		}
		return endReached;
	}

	/**
	 * Returns true only if addHead restored items at the head. endReached is cleared only if the
	 * offset moved.
	 */
	private boolean loadPrevious()
	{
		// With nothing before the head there is nothing to restore, so the source is not called.
		if ( headOffset > 0 )
		{
			int offset = headOffset;
			if ( source != null )
			{
				headOffset -= source.addHead( candidateTexts, candidateInfos, displayTexts, pageSize );
				if ( listener != null )
				{
					listener.setCandidates( candidateTexts, candidateInfos );
				}
			}
			if ( offset != headOffset )
			{
				endReached = false;
			}
			return offset != headOffset;
		}
		else
		{
			return false;
		}
	}
}
