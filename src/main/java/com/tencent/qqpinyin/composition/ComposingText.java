/*
 * Mirrors a host's composing and committed text: updateComposing pulls fresh text into the
 * builders, keeps the prior composing text and refreshes the correction marks. The host is
 * attached with setHost; getCursorPosition, getOffset and toString call it without a null check,
 * so they need a host, while the other live readers fall back to 0 or false.
 */
package com.tencent.qqpinyin.composition;

import java.util.ArrayList;

/**
 * Holds a copy of the host's composing and committed text. isComposingFull, getCursorPosition,
 * getOffset, getSelectedLength and getComposingLength read live values from the host.
 */
public final class ComposingText
{
	/**
	 * updateText fills the given builders in place; getComposingCorrectMarkTypeAndPos fills both
	 * lists and returns the mark type.
	 */
	public static interface ComposingTextHost 
	{
		public abstract void updateText( StringBuilder composingText, StringBuilder commitText );
	    public abstract void setCursor( int cursor );
	    public abstract int getCursor();
	    public abstract int getOffset();
	    public abstract int getSelectedLength();
	    public abstract int getCommittedLength();
	    public abstract int getComposingLength();
	    public abstract boolean isComposingFull();
	    public abstract int getComposingCorrectMarkTypeAndPos ( ArrayList<Integer> markPositions, ArrayList<Integer> markTypes );
	}
	
	public boolean isComposingFull()
	{
		if ( host == null )
		{
			return false;
		}
		return host.isComposingFull();
	}
	
	public int getCommittedLength()
	{
		return committedLength;
	}

	public int getCursorPosition()
	{
		int cursor = host.getCursor();
		int length = host.getComposingLength();
		// Clamped to the composing length: with length 5, a cursor of 7 gives 5 and -1 gives 0.
		if ( cursor < 0 )
		{
			cursor = 0;
		}
		else if ( cursor > length )
		{
			cursor = length;
		}
		return cursor;
	}
	
	public int getOffset()
	{
		return host.getOffset();
	}
	
	public int correctMarkType;
	public StringBuilder composingText = new StringBuilder();
	public StringBuilder committedText = new StringBuilder();
	/**
	 * Composing text as it stood before the latest updateComposing.
	 */
	public StringBuilder previousComposing = new StringBuilder();
	public ArrayList<Integer> markPositions = new ArrayList<Integer>();
	public ArrayList<Integer> markTypes = new ArrayList<Integer>();
	
	public boolean isEmpty()
	{
		return composingText.length() == 0;
	}

	private ComposingTextHost host;
	/**
	 * Cached at updateComposing, so getCommittedLength returns the last pulled value, not a live
	 * one.
	 */
	private int committedLength;

	public void setHost( ComposingTextHost host )
	{
		this.host = host;
	}

	public void setCursor( int position )
	{
		if ( host != null )
		{
			host.setCursor( position );
		}
	}

	public ComposingText()
	{
	}

	public void reset()
	{
		committedLength = 0;
		composingText.setLength( 0 );
		committedText.setLength( 0 );
		previousComposing.setLength( 0 );
	}

	public final int getSelectedLength()
	{
		return host != null ? host.getSelectedLength() : 0;
	}
	
	public final int getComposingLength()
	{
		return host != null ? host.getComposingLength() : 0;
	}

	// 3: text kept, 2: text appeared, 1: text cleared, 0: no text
	public int updateComposing()
	{
		if ( host != null )
		{
			committedLength = host.getCommittedLength();
			// Snapshot is taken before updateText overwrites composingText, otherwise the old text
			// would be lost.
			previousComposing = new StringBuilder( composingText );
			int previousLength = composingText.length();
			host.updateText( composingText, committedText );
			// Emptied so the host fills the mark lists from scratch each update.
			markPositions.clear();
			markTypes.clear();
			correctMarkType = host.getComposingCorrectMarkTypeAndPos ( markPositions, markTypes ); 
			int length = composingText.length();			
			// Previous "ni" and now "nih" gives 3, previous empty and now "n" gives 2, previous
			// "n" and now empty gives 1.
			return length > 0 ? previousLength > 0 ? 3 : 2 : previousLength > 0 ? 1 : 0;
		}
		// Without a host nothing is pulled and state stays as it was.
		return 0;
	}
	
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		text.append( " ComposingText=" ).append( composingText );
		text.append( " CommittedText=" ).append( committedText );
		text.append( " CommittedLength=" ).append( committedLength );
		text.append( " Cursor=" ).append( getCursorPosition() );
		text.append( " Offset=" ).append( getOffset() );
		text.append( " isComposingFull=" ).append( isComposingFull() );
		text.append( " SelectedLength=" ).append( getSelectedLength() );
		text.append( " ComposingLength=" ).append( getComposingLength() );
		return text.toString();
	}
}
