/*
 * Models a shadow as an int colour, x and y displacements and an equivocation value, each with a
 * getter and setter.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSShadow extends IQSSerialize {

	public int getColor();
	
	public float getDisplacementX();
	
	public float getDisplacementY();
	
	public float getEquivocation();
	
	public void setColor(int nColor);
	
	public void setDisplacementX(float render_x);
	
	public void setDisplacementY(float render_y);
	
	public void setEquivocation(float render_y);
}
