/*
 * Converts between pixels and dips using ScreenSize.SCREENDENSITY, rounding to the nearest value
 * by adding 0.5 before the int cast.
 */
package com.torberia.assistant;

public class DensityConversion {

	public static int Px_TO_Dip(int pxs){		
		int dips=(int)(pxs/ScreenSize.SCREENDENSITY+0.5f);			
		return dips;
	}
	 public static int Dip_To_Px(int dips){
		 int pxs =(int) (dips*ScreenSize.SCREENDENSITY+0.5f);    
		 return pxs;
	 }	
}
