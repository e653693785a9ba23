/*
 * Holds the 24 swipe-button image resource ids in numbered order, so a 0-based index from 0 to 23
 * picks image 01 to 24. final fixes only the array reference, not its entries.
 */
package com.valrovex.slideunlock;

/**
 * Resource for batch handling 
 */
public class ResoureForAll {
	public final static int[] slideID = {
    	R.mipmap.ic_swipe_button_01,
    	R.mipmap.ic_swipe_button_02,
    	R.mipmap.ic_swipe_button_03,
    	R.mipmap.ic_swipe_button_04,
    	R.mipmap.ic_swipe_button_05,
    	R.mipmap.ic_swipe_button_06,
    	R.mipmap.ic_swipe_button_07,
    	R.mipmap.ic_swipe_button_08,
    	R.mipmap.ic_swipe_button_09,
    	R.mipmap.ic_swipe_button_10,
    	R.mipmap.ic_swipe_button_11,
    	R.mipmap.ic_swipe_button_12,
    	R.mipmap.ic_swipe_button_13,
    	R.mipmap.ic_swipe_button_14,
    	R.mipmap.ic_swipe_button_15,
    	R.mipmap.ic_swipe_button_16,
    	R.mipmap.ic_swipe_button_17,
    	R.mipmap.ic_swipe_button_18,
    	R.mipmap.ic_swipe_button_19,
    	R.mipmap.ic_swipe_button_20,
    	R.mipmap.ic_swipe_button_21,
    	R.mipmap.ic_swipe_button_22,
    	R.mipmap.ic_swipe_button_23,
    	R.mipmap.ic_swipe_button_24
    };
}
