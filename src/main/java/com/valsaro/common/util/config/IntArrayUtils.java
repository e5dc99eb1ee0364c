/*
 * Small int helpers: a linear search that returns -1 when nothing is found, a varargs minimum, and
 * parsing of string arrays into ints.
 */
package com.valsaro.common.util.config;

public final class IntArrayUtils {
	
	public static int indexOf(int value, int[] array) {
		if(array==null ||array.length ==0) return -1;
        final int N = array.length;
        for (int i = 0; i < N; i++) {
            if (array[i] == value) {
                return i;
            }
        }
		
		return -1;
	}
	
	/**
	 * An empty argument list throws ArrayIndexOutOfBoundsException at array[0].
	 */
	public static int min(int ... array) {
		//get the minimal integer
		int whatIsTheMininmal =array[0];
		for (int i = 1; i < array.length; i++) {
			if(array[i]<whatIsTheMininmal) whatIsTheMininmal = array[i];				
		}
		
		return whatIsTheMininmal;
	}
	
	public static int[] parseIntArray(String[] strings) {
		if (strings != null) {
			final int N = strings.length;
			int[] arryInts = new int[N];
			for (int i = 0; i < N; i++) {
				try {
					// Integer.decode accepts forms such as "12", "0x1F", "#1F" and octal "010". At
					// the first bad string the loop stops, leaving that entry and all later ones
					// 0.
					arryInts[i] = Integer.decode(strings[i]);
				} catch (NumberFormatException e) {
					break;
				}
			}
			return arryInts;
		}
		return null;
	}
}
