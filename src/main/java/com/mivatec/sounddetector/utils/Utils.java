/*
 * Static helpers that map the running device's manufacturer and model strings to an integer, join
 * a string array, add ten based on the last digit, and clamp a value to a range. Each method is
 * independent and keeps no state.
 */
package com.mivatec.sounddetector.utils;

import android.os.Build;

public class Utils {
	
	// Returns a device-specific value chosen by manufacturer and model, 6 by default.
	public static int getDeviceValue(){
		
		// Branches are tested top to bottom and the first match wins. If nothing matches, the
		// default stays.
		int value = 6;
		
		final String manufacturer 		= Build.MANUFACTURER;
		final String model 				= Build.MODEL;
	
		// All tests are case-sensitive substring checks, so "samsung" must appear in lowercase in
		// the manufacturer. A GT-I9305 is excluded from the GT-I930 test, so it falls through and
		// gets 17.
		if(manufacturer.contains("samsung") && (model.contains("SCH-I545")
		|| model.contains("SAMSUNG-SGH-") || model.contains("SGH-M919")
		|| model.contains("SPH-L720") || model.contains("GT-I905")
		|| model.contains("GT-I950") || model.contains("SGH-I337M")
		|| model.contains("SCH-I535") || model.contains("SGH-T999")
		|| model.contains("SPH-L710") || model.contains("SGH-I747")
		|| (model.contains("GT-I930") && !model.contains("GT-I9305")) || model.contains("SHV-E210")
		|| model.contains("SCH-R530") || model.contains("SHV-E250")
		|| model.contains("GT-N710") || model.contains("SGH-I317")
		|| model.contains("SCH-I605") || model.contains("SHV-E250")
		|| model.contains("SGH-T889") || model.contains("SPH-L900")
		|| model.contains("GT-N7000") || model.contains("SGH-I717")
		|| model.contains("SHV-E160"))){
									
			
			value = 15;
			
		}else if(manufacturer.contains("samsung") && (model.contains("SGH-T989")
		|| model.contains("SPH-D710") || model.contains("GT-I9100")
		|| model.contains("GT-I9210") || model.contains("GT-I9305"))){
			
			value = 17;
			
		}else if(manufacturer.contains("samsung") && (model.contains("SM-G920F")							
		|| model.contains("SM-G920I") || model.contains("SM-G920T") 
		|| model.contains("SM-G925F") || model.contains("SM-G925I"))){
				
			value = 7;
			
		}else if(manufacturer.contains("samsung") && (model.contains("SM-G900A")
		|| model.contains("SM-G900F") || model.contains("SM-G900H")
		|| model.contains("SM-G900I") || model.contains("SM-G900R4")
		|| model.contains("SM-G900T") || model.contains("SM-G900V")
		|| model.contains("SM-G900P") || model.contains("SM-G900RZWAUSC")
		|| model.contains("SM-G900W8") || model.contains("SM-G900FD"))){
			
			value = 9;
						
		}else if(manufacturer.contains("samsung") && (model.contains("GT-S7390G"))){
			
			value = 12;
		
		}else if(manufacturer.contains("LG") && (model.contains("LG-D320n"))){
			
			value = 6;
			
		}else if(manufacturer.contains("samsung") && (model.contains("Nexus"))){
			
			value = 11;
			
		}else if(manufacturer.contains("LG") && (model.contains("Nexus"))){
			
			value = 13;		
						
		}else if(model.contains("ONE TOUCH")){
			
			value = 8;		
						
		}else if(model.contains("LG-E510")){
			
			value = 11;		
		}
		
		return value;  
		
	}
	
	public static String getString(String[] array){
	
		// Joins the elements in array order with no separator. An empty array gives "", and a null
		// element is appended as the text "null".
		String mString = "";
		
		for (String string : array) {
			
			mString += string;
			
		}
		
		return mString;
		
	}
	
	// Adds 10 when the last digit is 5 or more.
	public static int getRoundedVal(int val){
		
		int iVal = val;
		int rVal = 0;
		
		// For 47 the remainder is 7, so 57 is returned, while 43 stays 43. A negative val gives a
		// zero or negative remainder, so nothing is added.
		rVal = val%10;
		
		if(rVal >= 5){
			
			iVal += 10;
			
		}
		
		return iVal;		
		
	}
	
	public static int clamp(int val, int max, int min) {
		
        // The max argument comes before min. clamp(15, 10, 0) gives 10 and clamp(-3, 10, 0) gives
        // 0. If min exceeds max, the result is always max.
        return Math.min(Math.max(val, min), max);
    
	}

}
