/*
 * Keeps a bounded history of touch points that land on a keyboard key and decides from it whether
 * a point is effective. AddKeyAction stores position, action code and time relative to the first
 * accepted point, skipping points where GetBtnIndex returns -1. GetLastEffectivePoint reads the
 * same array and m_PtNum. SetKeyboard must be called before AddKeyAction, which dereferences the
 * keyboard.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Point;
import android.os.SystemClock;

import com.tencent.qqpinyin.data.RKeyboard;

public class KeySequenceHandler
{
	private class KeyNode
	{
		public int xPos;
		public int yPos;
		public long nTimeElapse;
		public int nKeyAction;
		public KeyNode(int x, int y, long nTime, int nAction)
		{
			xPos = x;
			yPos = y;
			nTimeElapse = nTime;
			nKeyAction = nAction;
		}
	}
	
	private KeyNode[] m_KeySequence;
	private int m_PtNum;
	private RKeyboard m_rKeyboard;
	private long m_baseTime = 0;
	
	private static int m_sTimeIntervalThreshold = 250;
	private static int m_sTimeDuration = 80;
	private static int m_sCorrespondingPoints = 8;
	private static int m_sCachePointNum = 15;

	public KeySequenceHandler()
	{
		this.Reset();
	}
		
	public void SetKeyboard(RKeyboard rKeyboard)
	{
		m_rKeyboard = rKeyboard;
	}
	
	public void Reset()
	{
		if( m_KeySequence == null)
		{
			// Nodes are allocated once; later resets only set the count to 0 and overwrite nodes
			// in place.
			m_KeySequence = new KeyNode[m_sCachePointNum];
			for (int i = 0; i < m_sCachePointNum; i++)
			{
				m_KeySequence[i] = new KeyNode(0, 0, 0, 3);
			}
		}
		m_PtNum = 0;
	}

	public void AddKeyAction(int x, int y, int nAction)
	{
		if( m_KeySequence != null && -1 != m_rKeyboard.GetBtnIndex(x, y))
		{
			if( m_PtNum == 0)
			{
				// Base time comes from the first accepted point, so node 0 has an elapsed time
				// near 0.
				m_baseTime = SystemClock.elapsedRealtime();
			}
			KeyNode node;
			if( m_PtNum < m_sCachePointNum)
			{
				node = m_KeySequence[m_PtNum];
			}
			else
			{
				// Cache is full: keep the first node, drop the second and reuse it as the newest slot
				KeyNode recycled = m_KeySequence[1];
				for( int i = 1; i < m_sCachePointNum - 1; i++)
				{
					m_KeySequence[i] = m_KeySequence[i + 1];
				}
				m_KeySequence[m_sCachePointNum - 1] = recycled;
				node = m_KeySequence[m_sCachePointNum - 1];
			}
			node.xPos = x;
			node.yPos = y;
			node.nTimeElapse = SystemClock.elapsedRealtime() - m_baseTime;
			node.nKeyAction = nAction;
			// Once full the count stays at 15, so the newest node is always at index 14.
			if( m_PtNum < m_sCachePointNum)
			{
				m_PtNum++;
			}
		}
	}

	public Point GetLastEffectivePoint()
	{
		int nItemCount = m_PtNum;
		if( nItemCount == 0)
		{
			return null;
		}
		KeyNode LastNode = m_KeySequence[nItemCount - 1];
		KeyNode FirstNode = m_KeySequence[0];

		if( LastNode.nKeyAction != 1)
		{
			return null;
		}

		// Example: first node at 0 ms and last at 60 ms gives null, since 60 is not above 80.
		if( LastNode.nTimeElapse - FirstNode.nTimeElapse <= m_sTimeDuration)
		{
			return null;
		}
		
		if( nItemCount == 1)
		{
			return new Point(LastNode.xPos, LastNode.yPos);
		}
		else
		{
			KeyNode PreNode = m_KeySequence[nItemCount - 2];
			// When the preceding node has action code 0, the first node's point is returned
			// instead.
			if( PreNode.nKeyAction == 0)
			{
				return new Point(FirstNode.xPos, FirstNode.yPos);
			}
			int nLasyKeyPos = m_rKeyboard.GetBtnIndex(LastNode.xPos, LastNode.yPos);
			KeyNode node;
			int nNodePos;
			// Walks back from the second-to-last node; the first node on a different key decides:
			// more than 250 ms older than the last gives the last point, otherwise null.
			for( int i = nItemCount - 2; i >= 0; i--)
			{
				node = m_KeySequence[i];
				nNodePos = m_rKeyboard.GetBtnIndex(node.xPos, node.yPos);
				if( nNodePos != nLasyKeyPos)
				{
					if( LastNode.nTimeElapse - node.nTimeElapse > m_sTimeIntervalThreshold)
					{
						return new Point(LastNode.xPos, LastNode.yPos);
					}
					else
					{
						return null;
					}
				}
				// Example: with 12 nodes all on one key, the walk reaches i=3 and returns node 3's
				// point.
				if( i < nItemCount - m_sCorrespondingPoints)
				{
					return new Point(node.xPos, node.yPos);
				}
			}
			// Reached when every earlier node shares the last node's key without crossing that
			// bound.
			return new Point(LastNode.xPos, LastNode.yPos);
		}
	}
}
