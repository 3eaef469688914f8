/*
 * A JUnit 3 test case whose test method and main both do nothing.
 */
package com.symeza.symeza.cn_zsdc_10298.test;

import junit.framework.TestCase;

public class JoinResultTest extends TestCase {

	public void testCheckResult() {
	}

	public static void main(String args[]) {
	}

}
