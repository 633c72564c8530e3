/*
 * Prints a fixed ten-integer array, sorts it ascending in place by swapping adjacent out-of-order
 * pairs, then prints it again.
 */
package com.britefen.microllook;

public class Sorter 
{
	public static void sort(String[] args) 
	{
		int[] arr = {6, 55, 3, 9, 1, 99, 5, 7, 11, 2};
		int temp;
		
		for (int i = 0; i < (arr.length); i++)
			System.out.print(arr[i] + "; ");
			
		System.out.println();
		
		// Each full pass carries the largest remaining value to the end.
		for (int j = 0; j < (arr.length); j++)
			for (int i = 0; i < (arr.length - 1); i++)
				if (arr[i] > arr[i + 1])
				{
					temp = arr[i];
					arr[i] = arr[i + 1];
					arr[i + 1] = temp;
				}
		
		for (int i = 0; i < (arr.length); i++)
			System.out.print(arr[i] + "; ");
		
		
		
	}
	
}
