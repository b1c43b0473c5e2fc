/*
 * Plain record of one candidate's numbers and text; CandidateList reads its wordId and rank by
 * position.
 */
package com.tencent.qqpinyin.composition;

public final class CandidateInfo
{
	public int rank;
	public int weight;
	public int length;
	public int count;
	public int wordId;
	public int index;
	public int type;
	public int flags;
	public CharSequence text;

	public CandidateInfo()
	{
		rank = 0;
		weight = 0;
		length = 0;
		wordId = 0;
		type = 0;
		flags = 0;
	}
}
