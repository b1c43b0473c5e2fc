/*
 * Produces lower-case, capitalized and upper-case copies of a source list of texts, building each
 * cached list on request only while it is empty. The copies are StringBuilders taken from an
 * ObjectPool, and setSource hands every cached list to recycleStrings before switching to the new
 * source. Any case number other than 1, 2 or 3 returns the source list itself.
 */
package com.tencent.qqpinyin.composition;

import android.util.Log;

import com.tencent.qqpinyin.util.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public final class LatinCapitalizer 
{
	private List<CharSequence> sourceTexts;
	private List<CharSequence> capitalizedTexts;
	private List<CharSequence> lowerCaseTexts;
	private List<CharSequence> upperCaseTexts;
	private ObjectPool stringPool;

	public LatinCapitalizer( ObjectPool stringPool ) 
	{
		// A null pool is only logged; setSource and getCasedTexts use the pool and need it
		// non-null.
		if ( stringPool == null ) 
		{
			Log.e( "LatinCapitalizer", "Invalid String pool!" );
		}
		this.stringPool = stringPool;
		this.upperCaseTexts = new ArrayList<CharSequence>();
		this.capitalizedTexts = new ArrayList<CharSequence>();
		this.lowerCaseTexts = new ArrayList<CharSequence>();
	}
	
	public final void setSource( List<CharSequence> texts ) 
	{
		stringPool.recycleStrings( upperCaseTexts );
		stringPool.recycleStrings( capitalizedTexts );
		stringPool.recycleStrings( lowerCaseTexts );
		sourceTexts = texts;
	}
	
	/**
	 * Case 1 lower-cases, 2 upper-cases only the first letter after lower-casing, 3 upper-cases;
	 * "hELLo" gives "hello", "Hello" and "HELLO".
	 */
	public final List<CharSequence> getCasedTexts( int capital ) 
	{
		List<CharSequence> texts;
		switch ( capital ) 
		{
		case 1:
			if ( lowerCaseTexts.size() == 0 ) 
			{
				List<CharSequence> srcTexts = sourceTexts;
				texts = lowerCaseTexts;
				stringPool.recycleStrings( texts );
				for ( CharSequence text : srcTexts ) 
				{
					StringBuilder stringBuilder = stringPool.obtainStringBuilder();
					text = text.toString().toLowerCase();
					// Pooled builders may carry old content, so each is emptied before the copy is
					// appended.
					stringBuilder.setLength( 0 );
					stringBuilder.append( text );
					texts.add( stringBuilder );
				}
			}
			texts = lowerCaseTexts;
			break;
		case 2:
			if ( capitalizedTexts.size() == 0 ) 
			{
				List<CharSequence> srcTexts = sourceTexts;
				texts = capitalizedTexts;
				stringPool.recycleStrings( texts );
				for ( CharSequence text : srcTexts ) 
				{
					StringBuilder stringBuilder = stringPool.obtainStringBuilder();
					text = text.toString().toLowerCase();
					stringBuilder.setLength( 0 );
					stringBuilder.append( text );
					// Reads charAt(0), so each source text must be non-empty here.
					stringBuilder.setCharAt( 0, Character.toUpperCase( text.charAt( 0 ) ) );
					texts.add( stringBuilder );
				}
			}
			texts = capitalizedTexts;
			break;
		case 3:
			if ( upperCaseTexts.size() == 0 ) 
			{
				List<CharSequence> srcTexts = sourceTexts;
				texts = upperCaseTexts;
				stringPool.recycleStrings( texts );
				for ( CharSequence text : srcTexts ) 
				{
					StringBuilder stringBuilder = stringPool.obtainStringBuilder();
					text = text.toString().toUpperCase();
					stringBuilder.setLength( 0 );
					stringBuilder.append( text );
					texts.add( stringBuilder );
				}
			}
			texts = upperCaseTexts;
			break;
		default:
			texts = sourceTexts;
		}
		return texts;
	}
}
