/*
 * Package-visible static table of nine identical int entries.
 */
package com.rallanix.shangman;

public class Array {
	// 图片资源索引数组
	static int[] gridviewimg = { 2130837680,
			2130837680, 2130837680,
			2130837680, 2130837680,
			2130837680, 2130837680,
			2130837680, 2130837680};  
}
