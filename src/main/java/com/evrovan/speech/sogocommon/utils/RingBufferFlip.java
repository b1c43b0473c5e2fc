/*
 * Keeps shorts in a fixed array as a FIFO, using writePos, readPos and the flipped flag to tell
 * full from empty without a count. When flipped is false, readable data lies in [readPos,
 * writePos); when true, it runs from readPos to the array end and then from 0 to writePos. Writers
 * advance writePos and set flipped when they wrap; readers advance readPos and clear it when they
 * wrap. The fields are public and unsynchronized, so callers share this state directly.
 */
package com.evrovan.speech.sogocommon.utils;

/**@ingroup RingBufferFlip
 *@details
 *FIFO环形缓冲区
 */
public class RingBufferFlip {
	public short[] elements = null;
    public int capacity = 0;
    public int writePos = 0;
    public int readPos = 0;
	/**
	 * 写指针是否已转过一圈，默认false；为false时读写指针在同一圈内
	 */
	public boolean flipped = false;

	public RingBufferFlip(int capacity){
		this.capacity = capacity;
		elements = new short[capacity];
	}

	/**重置缓冲区
	 */
	public void reset(){
		writePos = 0;
		readPos = 0;
		flipped = false;
	}

	/**获取缓冲区有效数据的大小
     * @return
     *		返回当前可获取有效数据的大小
	 */
    public int available(){
    	// Example with capacity 8, readPos 5, writePos 2 and flipped set: 8 - 5 + 2 = 5 values can
    	// be read, and remainingCapacity gives 5 - 2 = 3.
    	return !flipped ? writePos-readPos : capacity - readPos + writePos;
    }

    /**获取缓冲区剩余的大小
     * @return
     *		返回当前缓冲区可写的大小
     */
    public int remainingCapacity(){
    	return !flipped?capacity-writePos:readPos-writePos;
    }

    /**向缓冲区内写入一个数据
     * @param t
     *		向缓冲区内写入的数据
     * @return
     *		是否有效写入
     */
    public boolean put(short t){
    	if(!flipped){
			// Wrapping happens on the next write after the end is reached, so writePos can equal
			// capacity while flipped is still false.
			if(writePos == capacity){// 写到末尾，转回开头
				writePos = 0;
				flipped = true;
				if(writePos < readPos){// 写指针还没追上读指针
	    			elements[writePos++] = t;
	    			return true;
	    		}
	    		return false;
			}else{// 开始写，或者正常往后写的时候
	    		elements[writePos++] = t;
	    		return true;
	    	}
	    }else{// 写指针转过一圈后
    		if(writePos < readPos){// 写指针还没追上读指针
    			elements[writePos++] = t;
    			return true;
    		}
    		return false;
	    }
    }

    /**向缓冲区内写入指定长度的数据
     * @param src
     *		源数据
     * @param len
     *		要写入的数据长度
     * @return
     *		实际写入的数据长度
     */
    public int put(short[] src, int len){
    	if(!flipped){// 读写指针一直往后走
    		int count = 0;
    		
    		// The whole batch fits before the array end, so no wrap is needed.
    		if(len <= (capacity-writePos)){
    			while(count < len){
    				elements[writePos++] = src[count++];
	    		}
    			return count;
	    	}else{
	    		while(writePos < capacity){
	    			elements[writePos++] = src[count++];
	    		}
	    		// Example with capacity 8, writePos 6, readPos 3 and len 4: two values go into
	    		// slots 6 and 7, then writePos wraps and min(3, 2) = 2 more are copied, returning
	    		// 4 with writePos at 2.
	    		writePos = 0;
	    		flipped = true;// 写指针转到头了
	    		
	    		for (int i = Math.min(readPos, len-count); writePos < i;) {
					elements[writePos++] = src[count++];
				}
	    		return count;
	    	}
	    }else{// 写指针已翻过头
	    	int count = 0;
	    	// Copying stops at readPos so unread data is kept, and the return can be less than
	    	// len.
	    	for (int i = Math.min(readPos, writePos+len); writePos < i;) {
				elements[writePos++] = src[count++];
			}
	    	return count;
	    }
    }

    /**从缓冲区内读出一个数据
     * @return
     *		如果有数据，返回数据对象，否则返回null
     */
    public Object take(){
    	if(!flipped){// 读写指针在同一圈内
    		if(readPos < writePos){// 有数据
    			// The short is boxed because the return type is Object, which lets null signal an
    			// empty buffer.
    			return elements[readPos++];
    		}else{// 没数据
    			return null;
    		}
    	}else{// 写指针已翻过头
    		if(readPos == capacity){// 读到末尾，转回开头
    			readPos = 0;
    			flipped = false;
    			if(readPos < writePos){// 有数据
    				return elements[readPos++];
    			}else{// 没数据
        			return null;
        		}
    		}else{// 正常读的时候
    			 return elements[readPos++];
    		}
    	}
    }

    /**从缓冲区内读出指定长度的数据
     * @param dst
     *		目标缓冲区
     * @param len
     *		目标读出的数据长度
     * @return
     *		实际读取的数据长度
     */
    public int take(short[] dst, int len){
    	if(!flipped){// 读写指针一直往后走
    		int count = 0;
    		for (int i = Math.min(writePos, readPos + len); readPos < i;) {
    			dst[count++] = elements[readPos++];
    		}
    		return count;
	    }else{// 写指针翻过来一次
	    	int count = 0;
	    		
    		if(len <= (capacity-readPos)){
    			while(count < len){
    				dst[count++] = elements[readPos++];
	    		}
    			return count;
	    	}else{
	    		// Reads to the array end, wraps readPos and clears flipped, then reads from slot 0
	    		// up to min(writePos, len minus what was already read).
	    		while(readPos < capacity){
	    			dst[count++] = elements[readPos++];
	    		}
	    		readPos = 0;
	    		flipped = false;// 读指针转到头了
	    		
	    		for (int i = Math.min(writePos, len-count); readPos < i;) {
	    			dst[count++] = elements[readPos++];
				}
	    		return count;
	    	}
	    }
    }
	
}
