/*
 * Describes one tab's slice of expressions, from nStart to nEnd inclusive in sequence order.
 */
package com.tencent.qqpinyin.expression;

public class ExpTabInfo {
	public int nStart = 0;  // 开始的表情的顺序号
	public int nEnd = 0;  // 结束表情的顺序号
	public int nSeq = 0;  // tab的顺序
	public int nSum = 0;  // 该tab显示的表情的总数
	
	public ExpTabInfo(int pSeq) {
		nSeq = pSeq;
	}
	
	public ExpTabInfo(int pSeq, int pSum) {
		nSeq = pSeq;
		nSum = pSum;
	}
	
	public ExpTabInfo(int pSeq, int pStart, int pSum) {
		nSeq = pSeq;
		nSum = pSum;
		nStart = pStart;
		// The end is inclusive: start 10 with sum 5 gives 14, and sum 0 gives 9, an empty range.
		nEnd = nStart + nSum - 1;
	}
	
	/**
	 * Uses the current nSum, so set the total first.
	 */
	public void setStart(int pStart) {
		nStart = pStart;
		nEnd = nStart + nSum - 1;
	}
}
