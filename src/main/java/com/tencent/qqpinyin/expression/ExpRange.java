/*
 * Describes a run of items at a position; end is the inclusive last index, start + count − 1, so
 * start 10 with count 5 gives end 14, and count 0 gives end = start − 1.
 */
package com.tencent.qqpinyin.expression;

/**
 * 表情范围：位置、起始和结束下标及数量
 */
public final class ExpRange {
	
	
	
	public int position;
	public int start = 0;
	public int end = 0;
	public int count = 0;
	
	public ExpRange(int position, int start, int count){
		this.position = position;
		this.count = count;
		this.start = start;
		this.end = this.start + this.count - 1;
	}
}
